package app.mobile.core.main.activity.auth.passcode

import android.app.Activity
import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity

/**
 * Handles the user's answer to the fingerprint setup prompt in [PassCodeActivity].
 *
 * @property activity The activity calling the class
 */
class PassCodeSettingsListener(val activity: PassCodeActivity) : ActionHandler {

    /**
     * Method to perform user specified action in Biometrics setup prompt
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        when (action) {
            1001 -> {
                // This activity stays open, so the user comes back to the prompt after leaving
                // settings.
                activity.startActivity(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
            }
            1002 -> {
                // Skipping setup keeps passcode (type 1) as the lock. The user then goes to the
                // dashboard in a cleared task.
                AppPreferences.setFingerprintUse(activity.baseContext, 1)
                activity.setResult(Activity.RESULT_OK, activity.intent)
                val intent = Intent(activity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
