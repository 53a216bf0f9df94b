package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.network.model.NetworkResult
import app.security.storage.AppPreferences
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseApiCaller {

    /** The callers reach each caller object as `X.instance`. */
    val instance: BaseApiCaller get() = this

    companion object {
        /** The plain caller, for requests that need no caller of their own. */
        val instance: BaseApiCaller by lazy { PlainApiCaller() }
    }

    /**
     * Generic enqueue method that handles API calls with LiveData response
     */
    fun <T> enqueue(
        callApiResponse: Call<out ApiResponse<*>?>?,
        data: MutableLiveData<ApiResponse<T>>
    ) {
        // The API declares its answers nullable; Gson fills the body the LiveData carries.
        @Suppress("UNCHECKED_CAST")
        // Retrofit on Android delivers these callbacks on the main thread, which is what lets both
        // branches assign data.value directly instead of posting.
        (callApiResponse as Call<ApiResponse<T>>).enqueue(object : Callback<ApiResponse<T>> {
            override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) {
                logFailure(call.request().url, t.localizedMessage)
                // Failures reach observers as a response carrying the error message, no payload
                // and code 202, so observers must handle a null payload.
                data.value = ApiResponse(t.localizedMessage, null, 202)
            }

            override fun onResponse(
                call: Call<ApiResponse<T>>,
                response: Response<ApiResponse<T>>
            ) {
                AppLogger.error("AppNetwork", "Response: $response *** ${response.body()}")
                val currentActivity = BaseApplication.getCurrentActivity()

                // codeValue is a string, so it is parsed before comparing. A missing body compares
                // unequal and falls through, so null is posted to observers.
                if (response.body()?.resultCode == NetworkResult.AUTH_TOKEN_EXPIRED.codeValue.toInt()) {
                    // Expired token: clear it and let the dashboard handle the session end
                    if (currentActivity is DashboardActivity) {
                        // With the dashboard in front, it ends the session. From any other screen
                        // the token is cleared and the response is posted to observers.
                        AppPreferences.saveToken(
                            currentActivity,
                            null
                        )
                        currentActivity.goToIntroOnSessionExpired()
                    } else {
                        currentActivity?.let { AppPreferences.saveToken(it, null) }
                        data.value = response.body()
                    }
                } else {
                    data.value = response.body()
                }
            }
        })
    }

    /**
     * Logs API call failure and shows a toast for connection errors
     */
    fun logFailure(url: HttpUrl, message: String?) {
        AppLogger.error("AppNetwork", "Api url: $url")

        // A null message logs only the URL and never shows a toast.
        message?.let {
            AppLogger.error("AppNetwork", "Failure: $it")
            // Only connection failures, matched case-insensitively, show the slow-connection
            // toast. Timeouts and other errors are just logged.
            if (it.contains("failed to connect", ignoreCase = true)) {

                val currentActivity = BaseApplication.getCurrentActivity()
                currentActivity?.let { activity ->
                    val fast = activity.getString(R.string.slow_internet_connection)

                    ToastHelper.showToast(
                        activity,
                        fast
                    )
                }
            }
        }
    }
}
