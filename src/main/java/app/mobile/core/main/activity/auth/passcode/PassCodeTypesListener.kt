package app.mobile.core.main.activity.auth.passcode

import android.content.Intent
import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity

/**
 * Opens [PassCodeTypesActivity] for a result on action 1001.
 *
 * @property activity The activity calling the class
 */
class PassCodeTypesListener(val activity: PassCodeTypesActivity) : ActionHandler {

    /**
     * Method to perform action when pass code lock created
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        when (action) {
            1001 -> {
                // fromLogin false and EXTRA_TEXT true tell the new screen it was opened from
                // inside the app.
                val intent = Intent(activity, PassCodeTypesActivity::class.java).putExtra("fromLogin", false)
                    .putExtra(Intent.EXTRA_TEXT, true)
                // The result arrives with request code 11, which the caller must match.
                activity.startActivityForResult(intent, 11)
            }
        }
    }
}
