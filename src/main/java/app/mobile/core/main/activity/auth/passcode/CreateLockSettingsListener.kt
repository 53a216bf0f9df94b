package app.mobile.core.main.activity.auth.passcode

import android.app.Activity
import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.passcode.CreateLockActivity

/**
 * Handles the user's answer to the prompt for opening the device security settings
 * in [CreateLockActivity].
 *
 * @property activity The activity calling the class
 * @property resultValue The value to be sent as result.
 */
class CreateLockSettingsListener(val activity: CreateLockActivity, val resultValue: Boolean) : ActionHandler {

    /**
     * Method to perform user specified action in device screen lock
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        // 1001 opens the device security settings and 1002 skips them. Other values do nothing.
        when (action) {
            1001 -> {
                // Saved before leaving, because the answer is only delivered later with
                // lockRequestCode. The activity must keep this value until that result arrives.
                activity.pendingResultValue = resultValue
                activity.startActivityForResult(
                    Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS),
                    activity.lockRequestCode
                )
            }
            1002 -> {
                if (activity.fromLogin) {
                    val string = activity.getString(R.string.create_screen_lock_success)
                    ToastHelper.showToast(activity, string)
                    // Login continues to the fingerprint offer. The toggle flow returns at once
                    // with resultValue.
                    CreateLockActivity.showFingerprintAuth(activity, false)
                } else if (activity.fromToggleOrFingerprint) {
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_TEXT, resultValue))
                    activity.finish()
                }
            }
        }
    }

}
