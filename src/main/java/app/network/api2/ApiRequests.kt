/*
 * Wraps the app's REST calls in small helpers that each build a Retrofit call and pass it to
 * enqueueCall, which runs it asynchronously through ApiCallback. ApiCallback reads the result code
 * of an ApiResponse body. For session-ending codes it signs the user out and moves the current
 * BaseActivity instead of informing the caller. Other responses go to the caller's
 * ResultCallback.onResponse, and transport failures go to onFailure. Shared state touched includes
 * TokenHolder, SessionStore, AppPreferences and BaseApplication.currentActivity.
 */
package app.network.api2

import android.app.Application
import android.content.pm.PackageManager
import android.text.TextUtils
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.auth.SessionStore
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppTenant
import com.lansabex.brity.drive.data.common.DomainModel
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import com.lansabex.brity.drive.data.common.TokenStatus
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.upload.UpdateDataModel
import com.lansabex.brity.drive.network.base.EfssRestApi
import com.lansabex.brity.drive.network.model.NetworkResult
import e.g.a.a.g.callback.ResultCallback
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

object ApiRequests {

    /**
     * Sends the installed version name, the fixed application type and the signed-in user's tenant
     * id, which may be null, to the update endpoint.
     */
    fun checkForUpdate(apiServiceCallback: ResultCallback) {
        val baseApplication: Application = BaseApplication.getInstance()
        var packageVersionName = ""
        try {
            // TextUtils.isEmpty(null) is true, so this always picks the application's own package
            // name.
            val packageName: String? = if (TextUtils.isEmpty(null))
                baseApplication.getPackageName()
            else
                null
            packageVersionName = baseApplication.getPackageManager().getPackageInfo(packageName!!, 0).versionName
        } catch (ce: PackageManager.NameNotFoundException) {
            // If the lookup fails, packageVersionName stays empty and the request is still sent.
            AppLogger.warnWithThrowable("e", "Could not get package name: ", ce)
        }
        val applicationType = "202"
        val call = ApiClientFactory.createApi().updateMobileApp(applicationType, packageVersionName, TokenHolder.getUser()?.tenantId)
        enqueueCall(call, apiServiceCallback)
    }

    fun fetchDomains(apiServiceCallback: ResultCallback) {
        val call = ApiClientFactory.createApi().getDomainList()
        enqueueCall(call, apiServiceCallback)
    }

    fun logout(apiServiceCallback: ResultCallback) {
        var call = ApiClientFactory.createApi().logout()
        enqueueCall(call, apiServiceCallback);
    }

    /**
     * The body carries the single flag changeDevice set to true.
     */
    fun changeDevice(apiServiceCallback: ResultCallback) {
        var hashMap = HashMap<String, Boolean>()
        hashMap["changeDevice"] = true
        var call = ApiClientFactory.createApi().changeDevice(hashMap)
        enqueueCall(call, apiServiceCallback);
    }

    fun fetchCopyLinkData(request: List<CopyLinkRequestModel>, apiServiceCallback: ResultCallback) {
        var call = ApiClientFactory.createApi().getCopyLinkData(request)
        enqueueCall(call, apiServiceCallback)
    }

    fun fetchCompanyNames(userId: String, apiServiceCallback: ResultCallback) {
        var call = ApiClientFactory.createApi().getCompanyNames(userId)
        enqueueCall(call, apiServiceCallback)
    }

    fun uploadFile(physicalId: String, sessionId: String, requestBody: RequestBody, uploadRangeHeader: String, hmac: String, size: String, xFileSizeHeader: String, apiServiceCallback: ResultCallback?, tuid: String, secret: String?) {
        var retrofit: Retrofit = ApiClientFactory.buildUploadRetrofit(tuid, secret)
        var api: EfssRestApi = retrofit.create(EfssRestApi::class.java)
        var call = api.uploadFileToServer(physicalId, sessionId, requestBody, "application/octet-stream", uploadRangeHeader, hmac, "*/*", size, xFileSizeHeader)
        enqueueCall(call, apiServiceCallback)
    }

    /**
     * A null call is ignored, so neither callback method fires; a null apiServiceCallback lets the
     * call run with its result dropped.
     */
    fun <T> enqueueCall(call: Call<T>?, apiServiceCallback: ResultCallback?) {
        call?.enqueue(
                ApiCallback(apiServiceCallback)
        )
    }

    class ApiCallback<T>(private val callback: ResultCallback?) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            AppLogger.info("AppNetwork", "Response: $response *** ${response.body()}")
            // If the body is null or not an ApiResponse, this string becomes "null" and goes to
            // fromResultCode like any other code.
            when (NetworkResult.fromResultCode((response.body() as? ApiResponse<*>)?.resultCode.toString())) {
                NetworkResult.AUTH_TOKEN_EXPIRED -> {
                    // For an expired token it clears the user and the saved token and goes to the
                    // intro screen, but only when the foreground activity is a BaseActivity;
                    // callback is not invoked.
                    TokenHolder.logout()
                    val currentActivity = BaseApplication.currentActivity
                    if (currentActivity is BaseActivity) {
                        AppPreferences.saveToken(currentActivity, null)
                        currentActivity.goToIntroOnSessionExpired()
                    }
                }
                // These codes clear the stored session and go to login, leave the AppPreferences
                // token untouched, and also skip callback.
                NetworkResult.AUTH_NO_AUTHORITY, NetworkResult.AUTH_INVALID_TOKEN -> {
                    TokenHolder.logout()
                    SessionStore.clearSession()
                    val currentActivity = BaseApplication.currentActivity
                    if (currentActivity is BaseActivity) {
                        currentActivity.navigateToLogin()
                    }
                }
                else -> callback?.onResponse(response.body())
            }
        }

        /**
         * Shows a slow-connection toast only when the message contains "failed to connect" in any
         * letter case and an activity is current; t is forwarded to callback either way.
         */
        override fun onFailure(call: Call<T>, t: Throwable) {
            val url = call.request().url
            val failureMessage = t.localizedMessage
            AppLogger.info("AppNetwork", "Api url: " + url)
            if (failureMessage != null) {
                AppLogger.info("AppNetwork", "Failure: $failureMessage")
                if (failureMessage.contains("failed to connect", true)) {
                    val currentActivity = BaseApplication.currentActivity
                    if (currentActivity != null) {
                        val message = currentActivity.getString(R.string.slow_internet_connection)
                        ToastHelper.showToast(currentActivity, message)
                    }
                }
            }
            callback?.onFailure(t)
        }
    }
}
