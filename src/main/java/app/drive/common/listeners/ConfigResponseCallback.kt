/*
 * Reads three upload chunk settings from a successful config response and stores them on
 * BaseApplication. A null response, a result code other than 200 or a configs value that is not a
 * map leaves them untouched, and failures are ignored.
 */
package app.drive.common.listeners

import e.g.a.a.g.callback.ResultCallback
import com.google.gson.internal.LinkedTreeMap
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse

class ConfigResponseCallback : ResultCallback {
    override fun onResponse(o: Any?) {
        val apiResponse = o as ApiResponse<*>?
        if (apiResponse != null && apiResponse.resultCode == 200) {
            val obj = (apiResponse.data as LinkedTreeMap<String, Any>)["configs"]
            if (obj is LinkedTreeMap<*, *>) {
                // Gson keeps untyped JSON numbers as Double. A missing key makes this non-null
                // cast throw, and any settings after it are then skipped.
                var uploadChunkSize = obj["EFL_DRV_UPLOAD_CHUNK_SIZE"] as Double
                BaseApplication.setUploadChunkSize(uploadChunkSize)
                uploadChunkSize = obj["EFL_DRV_UPLOAD_CHUNK_COUNT"] as Double
                BaseApplication.uploadChunkCount = uploadChunkSize
                uploadChunkSize = obj["EFL_DRV_UPLOAD_CHUNK_MIN_SIZE"] as Double
                BaseApplication.setUploadChunkMinSize(uploadChunkSize)
            }
        }
    }

    override fun onFailure(t: Throwable) {

    }
}
