package app.mobile.core.main.activity.auth.passcode

import android.app.Activity
import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity

/**
 * Handles the user's answer to the fingerprint dialog in [PassCodeActivity].
 *
 * @property activity The activity calling the class
 */
class PassCodeFingerprintListener(val activity: PassCodeActivity) : ActionHandler {

    /**
     * Method to perform user specified action in fingerprint dialog
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        when (action) {
            1001 -> {
                // Type 1 keeps passcode as the lock before the dashboard opens.
                AppPreferences.setFingerprintUse(activity.baseContext, 1)
                activity.setResult(Activity.RESULT_OK, activity.intent)
                val intent = Intent(activity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // NEW_TASK with CLEAR_TASK removes the passcode screens, so Back from the
                // dashboard cannot return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("fromFingerprint", true)
                activity.startActivity(intent)
                activity.finish()
                // Settings are started after the dashboard, so they open over it and leaving them
                // lands on the dashboard.
                activity.startActivity(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
            }
            1002 -> {
                activity.createLockIntent()
                // finishAffinity closes this screen and the activities below it in the task after
                // the lock screen starts.
                activity.finishAffinity()
            }
        }
    }

}
