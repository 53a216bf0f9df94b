/*
 * Clears app data on the activity only for action type 1002; any other action type does nothing.
 */
package app.drive.common.listeners

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.activity.common.BaseActivity

class SignOutDialogListener (
    private val activity: BaseActivity
) : ActionHandler {

    override fun performAction(actionType: Int) {
        if (actionType == 1002)
            activity.clearAppDataAfterSignOut()
    }

}
