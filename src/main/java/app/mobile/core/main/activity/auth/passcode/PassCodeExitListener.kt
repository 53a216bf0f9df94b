package app.mobile.core.main.activity.auth.passcode

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity

/**
 * Handles the user's answer in [PassCodeActivity]; only action 1002 does anything.
 *
 * @property activity The activity calling the class
 */
class PassCodeExitListener(val activity: PassCodeActivity) : ActionHandler {

    /**
     * Method to perform user specified action in pass code
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        // Only 1002 is handled, so 1001 or any other action leaves the passcode screen as it is.
        when (action) {
            1002 -> {
                activity.createLockIntent()
            }
        }
    }

}
