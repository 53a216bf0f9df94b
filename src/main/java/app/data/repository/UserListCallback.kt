/*
 * A Retrofit callback that turns the outcome of a user-list request into a value on the LiveData
 * it was given. On failure it logs the URL and message, and when the message mentions a failed
 * connection it toasts a slow-connection notice to the current activity. It then posts an
 * ApiResponse with code 202 and an empty list. On success it posts the response body as is.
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

class UserListCallback(private val result: MutableLiveData<ApiResponse<ArrayList<User>>>) : Callback<ApiResponse<ArrayList<User>>> {
    override fun onFailure(call: Call<ApiResponse<ArrayList<User>>>, t: Throwable) {
        val url = call.request().url
        val message = t.localizedMessage
        AppLogger.error("AppNetwork","Api url: $url")
        if (message != null) {
            AppLogger.error("AppNetwork","Failure: $message")
            // The match ignores case, so "Failed to connect" also triggers the toast; if no
            // activity is current, only the logging happens.
            if (message.contains("failed to connect", true)) {
                val context: Activity? = BaseApplication.getCurrentActivity()
                if (context != null) {
                    val errorMsg = context.getString(R.string.slow_internet_connection)
                    ToastHelper.showToast(context, errorMsg)
                }
            }
        }
        // Observers get a value on every failure, even when the message is null: the message, an
        // empty list and code 202.
        result.value = ApiResponse(t.localizedMessage, ArrayList<User>(), 202)
    }

    override fun onResponse(call: Call<ApiResponse<ArrayList<User>>>, response: Response<ApiResponse<ArrayList<User>>>) {
        AppLogger.error("AppNetwork","Response: $response *** ${response.body()}")
        // Retrofit returns a null body() for non-2xx HTTP responses, so observers can receive null
        // here rather than an ApiResponse.
        result.value = response.body()
    }
}
