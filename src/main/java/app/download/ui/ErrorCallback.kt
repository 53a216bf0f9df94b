/*
 * ApiErrorCallback for ManageRequestFragment2. Dismissing shows a generic error toast, and
 * retrying reloads the manage request list through loadManageRequests.
 */
package app.download.ui

import app.callback.ApiErrorCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R

class ErrorCallback(val parentFragment: ManageRequestFragment2)
    : ApiErrorCallback {
    override fun dismiss() {
        // Show toast message to show error message
        ToastHelper.showToast(
            parentFragment.activity,
            parentFragment.getString(R.string.something_went_wrong),
        )
    }

    override fun retry() {
        //Refresh list
        parentFragment.loadManageRequests()
    }
}
