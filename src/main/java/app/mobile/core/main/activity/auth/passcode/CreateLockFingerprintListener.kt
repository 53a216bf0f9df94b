package app.mobile.core.main.activity.auth.passcode

import android.app.Activity
import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.passcode.CreateLockActivity

/**
 * Handles the user's answer to the fingerprint screen lock prompt in [CreateLockActivity].
 *
 * @property activity The activity calling the class
 * @property resultValue The value to be sent as result.
 */
class CreateLockFingerprintListener(val activity: CreateLockActivity, val resultValue: Boolean) :
    ActionHandler {

    /**
     * Method to perform user specified action in fingerprint screen lock
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        // 1001 is the user accepting fingerprint and 1002 is the user declining it. Any other
        // value is ignored.
        when (action) {
            1001 -> {
                // 2 stores fingerprint as the lock type
                AppPreferences.setFingerprintUse(activity.baseContext, 2)
                // Stored together with lock type 2, so both preferences agree that fingerprint is
                // on.
                AppPreferences.setFingerprintAccepted(activity, true)
                ToastHelper.showToast(activity, R.string.fingerprint_auth_enabled)
                // fromLogin is checked first, so if both flags are set only the update check runs.
                // If neither is set, the activity stays open.
                when {
                    activity.fromLogin -> activity.checkForUpdate(false)
                    activity.fromToggleOrFingerprint -> {
                        // EXTRA_TEXT carries resultValue back to the caller.
                        activity.setResult(Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_TEXT, resultValue))
                        activity.finish()
                    }
                }
            }
            1002 -> {
                // Declining clears the accepted flag, so passcode (type 1) becomes the only lock.
                AppPreferences.setFingerprintAccepted(activity, false)
                // 1 stores passcode as the lock type
                AppPreferences.setFingerprintUse(activity.baseContext, 1)
                val string = activity.getString(R.string.create_screen_lock_success)
                ToastHelper.showToast(activity, string)
                when {
                    activity.fromLogin -> activity.checkForUpdate(false)
                    activity.fromToggleOrFingerprint -> {
                        activity.setResult(Activity.RESULT_OK, Intent().putExtra(Intent.EXTRA_TEXT, resultValue))
                        activity.finish()
                    }
                }
            }
        }
    }

}
