/*
 * Reacts to the two buttons of an account-status prompt for one activity. Cancelling asks the
 * activity to log out. Confirming either opens a sign-out alert wired to SignOutDialogListener, or
 * shows the given message and clears app data at once.
 */
package app.drive.common.listeners

import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.network.model.NetworkResult

class AccountStatusCallback(
    private val accountId: String, private val activity: BaseActivity, private val message: String
)  : ActionCallback {
    override fun onCancel() {
         activity.requestLogout()
    }
     override fun onConfirm() {
        // The accountId string itself is mapped through fromResultCode, and only NON_EXIST_ID
        // takes the alert branch.
        if (NetworkResult.fromResultCode(accountId) == NetworkResult.NON_EXIST_ID) {
            activity.showAlertDialog(
                null,
                activity.getString(R.string.user_does_not_exists),
                activity.getString(R.string.signout_title),
                activity.getString(R.string.cancel),
                SignOutDialogListener(activity)
            )
        } else {
            ToastHelper.showToast(activity, message)
            activity.clearAppDataAfterSignOut()
        }
    }
}
