/*
 * Passes the reply to a copy or move request into the LiveData it holds. A response posts its
 * body, which may be null. A failure is logged through DriveSearchApiCaller and becomes a response
 * with the error text, CopyMoveData(1,0) and code 202.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CopyMoveRequestCallback constructor(val data: MutableLiveData<ApiResponse<CopyMoveData>>) :
    Callback<ApiResponse<CopyMoveData>> {
    override fun onResponse(call: Call<ApiResponse<CopyMoveData>>,
                            response: Response<ApiResponse<CopyMoveData>>
    ) {
        AppLogger.error("AppNetwork", "Response: " + response + " *** " + response.body())
        // Null reaches observers when the HTTP status is not 2xx, because Retrofit leaves body()
        // empty then.
        data.value = response.body()
    }

    override fun onFailure(call: Call<ApiResponse<CopyMoveData>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        data.value = ApiResponse(t.localizedMessage, CopyMoveData(1,0), 202)
    }
}
