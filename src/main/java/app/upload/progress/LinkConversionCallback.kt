/*
 * Asks the server to convert a linked file for viewing and acts on the verdict in viewerType. A
 * ready PDF is opened as a streamed document, a pending conversion is asked for again after 500
 * ms, and any other outcome ends with a message handed to dismissProgressBar.
 * requestLinkConversion enqueues the call with a new callback carrying all the inputs, so each
 * poll repeats the same request with the same arguments. Polling goes on for as long as the server
 * keeps answering CONVERTING.
 */
package app.upload.progress

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.drive.ViewerFile
import com.lansabex.docviewer.model.OnOpenListener
import com.lansabex.docviewer.model.PdfContentInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LinkConversionCallback(
    private val dismissProgressBar: (String) -> Unit,
    private val listener: PdfContentInfo.OnReadChunkDataListener,
    private val objtId: String,
    private val incomLinkUrl: String,
    private val openListener: OnOpenListener,
) : Callback<ApiResponse<ViewerFile>> {

    companion object {
        fun requestLinkConversion(
            objId: String,
            linkUrl: String,
            listener: PdfContentInfo.OnReadChunkDataListener, openListener: OnOpenListener,
            dismissProgressBar: (String) -> Unit,
        ) {
            ApiClientFactory.createApi()
                .convertLinkFile(objId, linkUrl)
                .enqueue(
                    LinkConversionCallback(
                        dismissProgressBar,
                        listener,
                        objId,
                        linkUrl,
                        openListener
                    )
                )
        }
    }

    override fun onFailure(call: Call<ApiResponse<ViewerFile>>, t: Throwable) {
        AppLogger.error("AppNetwork", "Api url: ${call.request().url}")
        AppLogger.error("AppNetwork", "Failure: ${t.localizedMessage}")
        // With no current activity the message string can't be resolved, so dismissProgressBar is
        // not called at all.
        BaseApplication.currentActivity?.let {
            dismissProgressBar(it.getString(R.string.file_conversion_failed_message))
        }
    }

    override fun onResponse(
        call: Call<ApiResponse<ViewerFile>>,
        response: Response<ApiResponse<ViewerFile>>
    ) {
        AppLogger.error("AppNetwork", "Response: $response *** ${response.body()}")
        // Retrofit returns a null body for unsuccessful HTTP responses, and that case falls
        // through to the outer elvis below.
        response.body()?.run {
            // These locals take priority over same-named members of the ApiResponse and ViewerFile
            // receivers, so the callback's own values are used inside run and apply.
            val listener = this@LinkConversionCallback.listener
            val objtId = this@LinkConversionCallback.objtId
            val incomLinkUrl = this@LinkConversionCallback.incomLinkUrl
            val openListener = this@LinkConversionCallback.openListener
            val dismissProgressBar = this@LinkConversionCallback.dismissProgressBar
            data?.apply {
                when (viewerType) {
                    "PDF" -> {
                        val name = objtNm
                        // The size on the right is still ViewerFile's property, because a local is
                        // not in scope within its own initializer; the same holds for onpstId on
                        // the next line.
                        val size = size.toLong()
                        val onpstId = onpstId
                        // objtId must hold at least 16 characters, or substring throws
                        // StringIndexOutOfBoundsException inside this callback; its first 16
                        // characters are encoded as the byte-array argument.
                        PdfContentInfo.createStreamPDFInfo(
                            objtId, name, size, Bundle().apply {
                                putString(
                                    "DOWNLOAD_PATH",
                                    "/drive/v1/viewer/incomelink-viewer-data"
                                )
                                putString("objtId", objtId)
                                putString("ONPST_ID", onpstId)
                                putString("INCOM_LINK_URL", incomLinkUrl)
                            },
                            objtId.substring(0, 16).toByteArray(),
                            listener
                        ).open(
                            openListener
                        )
                    }
                    "CONVERTING" -> {
                        AppLogger.error("CommonUtil", "still converting")
                        // Each retry builds a fresh callback with the same inputs and is posted on
                        // the main looper, so retries come every half second plus request time.
                        Handler(Looper.getMainLooper()).postDelayed({
                            requestLinkConversion(
                                objtId,
                                incomLinkUrl,
                                listener,
                                openListener,
                                dismissProgressBar
                            )
                        }, 500)
                    }
                    "ERROR" -> {
                        BaseApplication.currentActivity?.let {
                            dismissProgressBar(it.getString(R.string.file_conversion_failed_message))
                        }
                    }
                    "ETC" -> {
                        BaseApplication.currentActivity?.let {
                            dismissProgressBar(it.getString(R.string.file_viewer_unsupported_message))
                        }
                    }
                    else -> {
                        // Reached for any other viewerType, including null.
                        BaseApplication.currentActivity?.let {
                            dismissProgressBar(it.getString(R.string.unsupported_file_extension_by_viewer))
                        }
                    }
                }
            } ?: dismissProgressBar("This file is deleted or you have no access.")
        } ?: BaseApplication.currentActivity?.let {
            // Only a null body reaches here, because run's result is never null: apply returns the
            // ViewerFile, and the inner elvis returns Unit.
            dismissProgressBar(it.getString(R.string.file_conversion_failed_message))
        }
    }
}
