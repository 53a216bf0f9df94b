/*
 * Puts a copy or move status reply into the held LiveData. A response posts its body unchanged. A
 * failed call is logged and replaced by a response with code 202 whose data is CopyMoveData(1,0),
 * so the data is not null.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CopyMoveStatusCallback constructor(val data: MutableLiveData<ApiResponse<CopyMoveData>>) :
    Callback<ApiResponse<CopyMoveData>> {
    override fun onResponse(call: Call<ApiResponse<CopyMoveData>>,
                            response: Response<ApiResponse<CopyMoveData>>
    ) {
        AppLogger.error("AppNetwork", "Response: " + response + " *** " + response.body())
        // A non-2xx status gives a null body, which is posted as is.
        data.value = response.body()
    }

    override fun onFailure(call: Call<ApiResponse<CopyMoveData>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        data.value = ApiResponse(t.localizedMessage, CopyMoveData(1,0), 202)
    }
}
