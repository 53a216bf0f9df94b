/*
 * Relays a user-list request's result into the supplied LiveData. A failed call is logged, and a
 * slow-connection toast is shown when the error text contains "failed to connect" and an activity
 * is current. The holder then gets an ApiResponse of the message, an empty list and code 202. A
 * completed call hands the parsed body straight through.
 */
package app.data.repository

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.User
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserListCallbackAlt(private val result: MutableLiveData<ApiResponse<ArrayList<User>>>) : Callback<ApiResponse<ArrayList<User>>> {
    override fun onFailure(call: Call<ApiResponse<ArrayList<User>>>, t: Throwable) {
        val url = call.request().url
        val message = t.localizedMessage
        AppLogger.error("AppNetwork","Api url: $url")
        if (message != null) {
            AppLogger.error("AppNetwork","Failure: $message")
            // The case-insensitive check also matches capitalised variants; a null current
            // activity skips only the toast.
            if (message.contains("failed to connect", true)) {
                val context: Activity? = BaseApplication.getCurrentActivity()
                if (context != null) {
                    val errorMsg = context.getString(R.string.slow_internet_connection)
                    ToastHelper.showToast(context, errorMsg)
                }
            }
        }
        // This post runs whether or not a message exists, so a failure never leaves the holder
        // empty.
        result.value = ApiResponse(t.localizedMessage, ArrayList<User>(), 202)
    }

    override fun onResponse(
        call: Call<ApiResponse<ArrayList<User>>>,
        response: Response<ApiResponse<ArrayList<User>>>
    ) {
        AppLogger.error("AppNetwork","Response: $response *** ${response.body()}")
        // For unsuccessful HTTP codes Retrofit gives a null body(), which is posted unchanged;
        // observers must handle null.
        result.value = response.body()
    }
}
