/*
 * Maps numeric action codes from the login flow to responses: 1001 runs the activity's
 * device-limit action, 1002 logs out and clears the stored session, and any other code is ignored.
 */
package app.drive.login.listeners

import com.lansabex.brity.drive.activity.auth.login.BaseLoginActivity

import app.auth.SessionStore
import app.auth.TokenHolder
import e.g.a.a.g.callback.ActionHandler

class LoginActionHandler(private val activity: BaseLoginActivity) : ActionHandler {
    override fun performAction(action: Int) {
        when (action) {
            1001 -> activity.getDeviceLimitAction().run()
            1002 -> {
                TokenHolder.logout()
                SessionStore.clearSession()
            }
        }
    }
}
