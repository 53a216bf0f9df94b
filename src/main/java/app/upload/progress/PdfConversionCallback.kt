/*
 * Runs the same convert-then-open flow for a drive file, identified by objId and onpstId, but
 * polls every 3 seconds and reports failures to dismissProgressBar as short code strings.
 * RConst.scrollOffset serves as a shared attempt counter. Each CONVERTING answer raises it, and
 * each outcome that stops polling sets it back to 0.
 */
package app.upload.progress

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.drive.ViewerFile
import com.lansabex.docviewer.model.OnOpenListener
import com.lansabex.docviewer.model.PdfContentInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PdfConversionCallback(
    private val dismissProgressBar: (String) -> Unit,
    private val listener: PdfContentInfo.OnReadChunkDataListener,
    private val name: String,
    private val objtId: String,
    private val onpstId: String,
    private val openListener: OnOpenListener,
) : Callback<ApiResponse<ViewerFile>> {

    companion object {
        fun requestPdfConversion(
            objId: String,
            name: String,
            onpstId: String,
            listener: PdfContentInfo.OnReadChunkDataListener, openListener: OnOpenListener,
            dismissProgressBar: (String) -> Unit,
        ) {
            ApiClientFactory.createApi()
                .convertPdfFile(objId, "", onpstId)
                .enqueue(
                    PdfConversionCallback(
                        dismissProgressBar,
                        listener,
                        name,
                        objId,
                        onpstId,
                        openListener
                    )
                )
        }
    }

    override fun onFailure(call: Call<ApiResponse<ViewerFile>>, t: Throwable) {
        AppLogger.error("AppNetwork", "Api url: ${call.request().url}")
        AppLogger.error("AppNetwork", "Failure: ${t.localizedMessage}")
        // A network failure ends polling, so the shared counter is cleared before "007" is
        // reported.
        RConst.scrollOffset = 0
        dismissProgressBar("007")
    }

    override fun onResponse(
        call: Call<ApiResponse<ViewerFile>>,
        response: Response<ApiResponse<ViewerFile>>
    ) {
        AppLogger.error("AppNetwork", "Response: $response *** ${response.body()}")
        // Any answer other than CONVERTING, including a null body or null data, stops polling
        // here, so the counter resets before the branches run.
        if (response.body()?.data?.viewerType != "CONVERTING") RConst.scrollOffset = 0
        response.body()?.run {
            val listener = this@PdfConversionCallback.listener
            // Inside run and apply these locals win over same-named receiver members, so the
            // document name is the caller's name argument.
            val name = this@PdfConversionCallback.name
            val objtId = this@PdfConversionCallback.objtId
            val onpstId = this@PdfConversionCallback.onpstId
            val openListener = this@PdfConversionCallback.openListener
            val dismissProgressBar = this@PdfConversionCallback.dismissProgressBar
            // A null data field reports "005", and so does a null body.
            data?.apply {
                when (viewerType) {
                    "PDF" -> {
                        val size = size.toLong()
                        // objtId needs the same 16-character minimum for the substring below; the
                        // bundle here carries no link URL and points at the plain viewer-data
                        // path.
                        PdfContentInfo.createStreamPDFInfo(
                            objtId, name, size, Bundle().apply {
                                putString("DOWNLOAD_PATH", "/drive/v1/viewer/viewer-data")
                                putString("objtId", objtId)
                                putString("ONPST_ID", onpstId)
                            },
                            objtId.substring(0, 16).toByteArray(),
                            listener
                        ).open(
                            openListener
                        )
                    }
                    "CONVERTING" -> {
                        AppLogger.error("CommonUtil", "still converting")
                        // Counts CONVERTING answers: the first sets it to 1, and the hundredth
                        // stops with "006", after 99 re-requests spaced 3000 ms apart, which is
                        // about 297 seconds plus request time.
                        RConst.scrollOffset++
                        if (RConst.scrollOffset == 100) {
                            RConst.scrollOffset = 0
                            dismissProgressBar("006")
                        } else {
                            // Posted on the main looper; each retry builds a new callback with the
                            // same inputs.
                            Handler(Looper.getMainLooper()).postDelayed({
                                requestPdfConversion(
                                    objtId,
                                    name,
                                    onpstId,
                                    listener,
                                    openListener,
                                    dismissProgressBar
                                )
                            }, 3000)
                        }

                    }
                    "ERROR" -> {
                        dismissProgressBar("003")
                    }
                    "ETC" -> {
                        dismissProgressBar("004")
                    }
                    else -> {
                        // Any other viewerType, including null, gets the same code as ETC.
                        dismissProgressBar("004")
                    }
                }
            } ?: dismissProgressBar("005")
        } ?: dismissProgressBar("005")
    }
}
