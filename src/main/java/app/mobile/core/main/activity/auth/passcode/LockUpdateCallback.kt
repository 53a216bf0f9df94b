package app.mobile.core.main.activity.auth.passcode

import android.view.View
import android.widget.RelativeLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ResultCallback
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.auth.passcode.LockActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.upload.UpdateDataModel

/**
 * Callback listener for the update check of [LockActivity].
 *
 * @property activity The activity calling the class
 *
 */
class LockUpdateCallback(val activity: LockActivity) : ResultCallback {

    /**
     * Method to perform action when the update api call failed. User directly
     * routed to Dashboard if update api call failed.
     *
     * @param t: Throwable
     */
    override fun onFailure(t: Throwable) {
        // The progress overlay is hidden before leaving, so a failed check never leaves the
        // spinner showing.
        activity.findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
        LockActivity.routeToDashboard(activity)
    }

    /**
     * Method to perform action when the update api call succeeded. User directly
     * routed  to Dashboard if there is not update.
     * If there is update available, corresponding update dialog is shown to user
     *
     * @param response: Object
     */
    override fun onResponse(response: Any?) {
        // A null response passes this nullable cast and falls through to the dashboard route
        // below.
        val updateDataModelResponse: ApiResponse<UpdateDataModel>? = response as ApiResponse<UpdateDataModel>?
        val updateDataModel: UpdateDataModel? = updateDataModelResponse?.data as UpdateDataModel?
        updateDataModel?.let {
            if (updateDataModel.isNeedUpdate) {
                // The download URL and latest build version are stored before the dialog opens, so
                // the dialog and later screens can read them from preferences.
                AppPreferences.setAppUpdateUrl(activity, updateDataModel.appDownloadUrl)
                AppPreferences.setAppLatestBuildVersion(activity, updateDataModel.lastestBuildAppVersion)
                activity.showAppUpdateDialog(activity)
                activity.findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
            } else {
                LockActivity.routeToDashboard(activity)
            }
        } ?: run {
            // A null response, or a response without data, goes to the dashboard just as when no
            // update is needed.
            LockActivity.routeToDashboard(activity)
        }
    }
}
