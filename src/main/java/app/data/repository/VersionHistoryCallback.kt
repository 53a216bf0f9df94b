/*
 * Turns a version-history reply into a plain list for the held LiveData, unwrapping the
 * ApiResponse. Result code 200 posts the list. Any other code, a missing body or a transport
 * failure posts whatever data a newly built response with a null payload carries.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.drive.DriveItemVersionHistory
import app.upload.progress.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VersionHistoryCallback constructor(val data: MutableLiveData<List<DriveItemVersionHistory>>
) : Callback<ApiResponse<ArrayList<DriveItemVersionHistory>>> {
    override fun onResponse(call: Call<ApiResponse<ArrayList<DriveItemVersionHistory>>>,
                            response: Response<ApiResponse<ArrayList<DriveItemVersionHistory>>>
    ) {
        AppLogger.error("AppNetwork", "Response: $response *** ${response.body()}")

        // Only 200 counts as success. A non-2xx HTTP status has a null body and falls to the else
        // branch.
        if (response.body()?.resultCode == 200) {
            // A success without data posts an empty list, so observers can tell it apart from a
            // failure.
            data.value = response.body()?.data ?: emptyList()
        } else {
            // A null body posts null; otherwise the data of a response built with null, keeping
            // only the server's code.
            data.value = response.body()?.let {
                ApiResponse("Failed", null, it.resultCode)
            }?.data
        }
    }

    override fun onFailure(call: Call<ApiResponse<ArrayList<DriveItemVersionHistory>>>, t: Throwable) {
        DriveSearchApiCaller.logFailure(call.request().url, t.localizedMessage)
        // Built like the failure branch above, but with 202 as the code.
        data.value = ApiResponse<ArrayList<DriveItemVersionHistory>>("Failed", null, 202).data
    }
}
