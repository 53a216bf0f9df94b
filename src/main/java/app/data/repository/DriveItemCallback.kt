/*
 * Delivers a single DriveItem reply into the held LiveData. The response body is posted directly.
 * A transport failure is logged and posted as a response with code 202.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriveItemCallback constructor(val data: MutableLiveData<ApiResponse<DriveItem>>) :
    Callback<ApiResponse<DriveItem>> {
    override fun onResponse(call: Call<ApiResponse<DriveItem>>,
                            response: Response<ApiResponse<DriveItem>>
    ) {
        AppLogger.error("AppNetwork", "Response: " + response + " *** " + response.body())
        data.value = response.body()
    }

    override fun onFailure(call: Call<ApiResponse<DriveItem>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        // The data is DriveItem("") rather than null, with the error text as the message.
        data.value = ApiResponse(t.localizedMessage, DriveItem(""), 202)
    }
}
