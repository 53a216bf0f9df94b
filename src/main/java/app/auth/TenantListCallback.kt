/*
 * Handles the tenant-list reply during SSO login and chooses what LoginManager does next. A 200
 * reply with tenants picks the first tenant. An empty or missing list falls back to an SSO token
 * request or a fresh login. Any other result code, or a failure, falls back to login.
 */
package app.auth

import e.g.a.a.g.callback.ResultCallback
import app.security.storage.AppPreferences
import app.ui.helper.SsoAgentManager
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppTenant

internal class TenantListCallback : ResultCallback {

    /**
     * A null response is ignored and nothing further happens.
     */
    override fun onResponse(response: Any?) {
        (response as ApiResponse<*>?)?.let { apiResponse ->
            if (apiResponse.resultCode == 200) {
                val dataList = apiResponse.data as ArrayList<*>?
                val size = dataList?.size ?: 0
                if (size == 0) {
                    if (SsoAgentManager.isAgentConnected()) {
                        SsoAgentManager.requestToken()
                    } else {
                        LoginManager.instance.requestLogin()
                    }
                } else {
                    // select default index = 0
                    val dataLists = apiResponse.data as ArrayList<AppTenant>
                    AppLogger.debug("ssoLogin", "company list $dataLists")
                    // The first tenant's id is stored both in preferences and in the login params,
                    // so it is in place before onConfirm continues the login.
                    AppPreferences.setTenantId(dataLists[0].tenantId)
                    LoginManager.instance.params["tenantId"] = dataLists[0].tenantId
                    LoginManager.instance.onConfirm()
                }
            } else {
                LoginManager.instance.requestLogin()
            }
        }
    }

    override fun onFailure(t: Throwable) {
        AppLogger.debug("ssoLogin", "company list error: ${t.localizedMessage}")
        LoginManager.instance.requestLogin()
    }
}
