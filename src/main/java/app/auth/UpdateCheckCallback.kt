/*
 * Handles the update check that login() makes on the cached-token path and passes the outcome to
 * LoginManager.loginCallback. When an update is needed, the download URL and latest build version
 * are saved and "00002" is reported; otherwise the server's result code is passed on. Failures go
 * through notifyFailure.
 */
package app.auth

import e.g.a.a.g.callback.ResultCallback
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.upload.UpdateDataModel
import com.lansabex.brity.drive.network.model.NetworkModel

class UpdateCheckCallback : ResultCallback {
    override fun onResponse(response: Any?) {
        // A null response ends here without any report.
        val apiResponse = response as ApiResponse<UpdateDataModel>? ?: return
        val model: NetworkModel<AppData> = NetworkModel()
        val updateData = apiResponse.data
        if (updateData != null && updateData.isNeedUpdate) {
            // The update info is saved before the callback fires, so the receiver can read it from
            // AppPreferences.
            AppPreferences.setAppUpdateUrl(BaseApplication.getAppContext(), updateData.appDownloadUrl)
            AppPreferences.setAppLatestBuildVersion(BaseApplication.getAppContext(), updateData.lastestBuildAppVersion)
            model.resultCode = "00002"
        } else {
            model.resultCode = apiResponse.resultCode.toString()
        }
        model.data = updateData
        LoginManager.loginCallback?.onNetworkResult(model)
    }

    override fun onFailure(t: Throwable) {
        LoginManager.notifyFailure(t.localizedMessage)
    }
}
