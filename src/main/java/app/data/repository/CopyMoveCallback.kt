/*
 * Passes the result of a copy or move request into the LiveData given at construction. A received
 * response posts its body as is. A transport failure is logged and replaced by a response with
 * code 202 and CopyMoveData(1,0).
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CopyMoveCallback constructor(val data: MutableLiveData<ApiResponse<CopyMoveData>>) :
    Callback<ApiResponse<CopyMoveData>> {
    override fun onResponse(call: Call<ApiResponse<CopyMoveData>>,
                            response: Response<ApiResponse<CopyMoveData>>
    ) {
        AppLogger.error("AppNetwork", "Response: " + response + " *** " + response.body())
        // Retrofit fills body() only for 2xx statuses, so any other status posts null.
        data.value = response.body()
    }

    override fun onFailure(call: Call<ApiResponse<CopyMoveData>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        data.value = ApiResponse(t.localizedMessage, CopyMoveData(1,0), 202)
    }
}
