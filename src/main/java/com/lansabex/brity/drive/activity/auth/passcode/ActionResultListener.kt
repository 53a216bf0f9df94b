/*
 * Routes a dialog action back to PassCodeActivity: action id 1001 runs its restartAppRunnable, and
 * every other id is ignored.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import e.g.a.a.g.callback.ActionHandler

class ActionResultListener(val activity: PassCodeActivity) : ActionHandler {

    override fun performAction(actionId: Int) {
        when (actionId) {
            1001 -> {
                activity.restartAppRunnable.run()
            }
        }
    }
}
