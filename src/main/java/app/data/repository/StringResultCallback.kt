/*
 * Posts a string-typed API reply into the held LiveData. A response body is posted as is. A
 * failure is logged through DriveSearchApiCaller.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StringResultCallback constructor(val data: MutableLiveData<ApiResponse<String>>) :
    Callback<ApiResponse<String>> {
    override fun onResponse(call: Call<ApiResponse<String>>,
                            response: Response<ApiResponse<String>>
    ) {
        AppLogger.error("AppNetwork", "Response: " + response + " *** " + response.body())
        data.value = response.body()
    }

    override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        // The literal "Error" becomes the data and 202 the code, so observers must check the code
        // and not just null.
        data.value = ApiResponse(t.localizedMessage, "Error", 202)
    }
}
