package app.mobile.core.main.activity.auth.passcode

import android.app.Activity
import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity

/**
 * Opens the dashboard from [PassCodeActivity] on action 1002.
 *
 * @property activity The activity calling the class
 */
class PassCodeDashboardListener(private val activity: PassCodeActivity) : ActionHandler {

    /**
     * Method to perform user specified action in Biometrics report
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        // Only 1002 is handled, so other actions keep the user on the passcode screen.
        when (action) {
            1002 -> {
                // Type 1 keeps passcode as the lock before the result is set.
                AppPreferences.setFingerprintUse(activity.baseContext, 1)
                activity.setResult(Activity.RESULT_OK, activity.intent)
                val intent = Intent(activity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Clearing the task means Back from the dashboard cannot reopen the passcode flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
