/*
 * Uploads a log payload held in memory to the server in pieces of at most 2 MiB, one after
 * another, on an IntentService worker. onHandleIntent reads the parcelable request and calls
 * uploadInChunks, which moves the byte range forward and hands it to uploadChunk. Each successful
 * response calls uploadInChunks again, so the mutable request object carries the range state from
 * chunk to chunk. A toast on the current activity reports the final success or any failure.
 */
package com.lansabex.brity.drive.service.base

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.os.Parcelable
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.upload.UploadRequestData
import e.g.a.a.g.callback.ResultCallback
import app.network.api2.ApiRequests
import app.network.api.ApiClientFactory
import app.auth.TokenHolder
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

@Suppress("DEPRECATION")
class UploadLogService : IntentService(SERVICE_NAME) {


    private fun uploadChunk(request: UploadRequestData) {

        if (ApiClientFactory.instance.isNetworkAvailable(0)) {

            // The body is a copy of bytes from startRange inclusive to endRange exclusive, so
            // endRange must not exceed the array length.
            val requestBody = RequestBody.create(
                "application/octet-stream".toMediaTypeOrNull(),
                request.imageByteArray.copyOfRange(request.startRange, request.endRange)
            )
            val auth = TokenHolder.token?.auth
            // Without network, or without a token that has a tuid, nothing is sent and no toast is
            // shown.
            if (TokenHolder.token != null && auth != null && auth.tuid != null) {

                ApiRequests.uploadFile(
                    request.physicalId,
                    request.sessionId,
                    requestBody,
                    request.startRange.toString() + "_" + request.endRange.toString(),
                    request.hmac,
                    request.totalSize.toString(),
                    request.totalSize.toString(),
                    object : ResultCallback {

                        override fun onResponse(result: Any?) {
                            val response: ApiResponse<*>? = result as ApiResponse<*>?
                            if (response != null) {
                                if (response.resultCode == 200) {
                                    // restSize 0 marks the range just sent as the last one; any
                                    // other value asks for the next chunk.
                                    if (request.restSize == 0) {
                                        //This is last message
                                        showToast(getString(R.string.sending_log_success))
                                    } else {
                                        uploadInChunks(request)
                                    }
                                } else {
                                    // failed to sending logs
                                    showToast(getString(R.string.sending_log_failed))
                                }

                            } else {
                                showToast(getString(R.string.sending_log_failed))
                            }
                        }

                        override fun onFailure(t: Throwable) {
                            // failed to sending logs
                            showToast(getString(R.string.sending_log_failed))
                        }
                    },
                    (TokenHolder.token?.auth)!!.tuid, null

                )

            }
        }
    }

    /**
     * Each call advances the range by 2 MiB from the previous endRange and folds any tail of 2 MiB
     * or less into the same request. For example, if endRange starts at 0 and totalSize is 5 MiB,
     * the first call sends 0 to 2 MiB with restSize 3 MiB. The second sends from 2 MiB, sees
     * restSize 1 MiB, stretches endRange to 5 MiB and sets restSize to 0, so its response ends the
     * upload.
     */
    fun uploadInChunks(request: UploadRequestData) {
        //send next chunk
        if (request.totalSize <= 2 * 1024 * 1024) {
            AppLogger.error("UploadLogService", "restsize is " + request.restSize)
            request.endRange = request.totalSize
            uploadChunk(request)
        } else {
            request.startRange = request.endRange
            request.endRange = request.endRange + 2 * 1024 * 1024
            request.restSize = request.totalSize - request.endRange
            if (request.restSize > 2 * 1024 * 1024) {
                AppLogger.error("UploadLogService", "restsize is " + request.restSize)
                uploadChunk(request)
            } else {
                //Last message
                AppLogger.error("UploadLogService", "rest size is " + request.restSize)
                request.endRange = request.totalSize
                request.restSize = 0
                uploadChunk(request)
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                ACTION_SEND_LOG -> {
                    // The extra is required; if it is missing or of a different type, this line
                    // throws.
                    val requestData: UploadRequestData = intent.getParcelableExtra<Parcelable>(EXTRA_UPLOAD_REQUEST)!! as UploadRequestData
                    AppLogger.error("UploadLogService", "Log service started")
                    uploadInChunks(requestData)
                }
            }
        }
    }

    private fun showToast(message: String) {
        val activity: Activity? = BaseApplication.currentActivity
        activity?.let {
            ToastHelper.showToast(it, message)

        }

    }

    companion object {

        private const val SERVICE_NAME = "UploadLogService"
        private const val ACTION_SEND_LOG = "com.lansabex.brity.drive.dashboard.more.action.FOO"
        private const val EXTRA_UPLOAD_REQUEST = "com.lansabex.brity.drive.dashboard.more.extra.PARAM1"
    }


}
