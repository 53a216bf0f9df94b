/*
 * Connects passcode callbacks to logging and login. Three callbacks only write their flag to the
 * error log under BaseIntroActivity.TAG. onPasscodeInput saves the SSO agent's token and serial
 * id, together with the received app token, in SessionStore before it starts an SSO login.
 * onPasscodeChange logs the id and logs in with the given credentials.
 */
package app.drive.common.listeners

import app.auth.LoginManager
import app.auth.SessionStore
import e.g.a.a.g.passcode.PasscodeListener
import app.ui.helper.SsoAgentManager
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.BaseIntroActivity

class ConnectionListener : PasscodeListener {

    override fun onPasscodeEnabled(reconnecting: Boolean) {
        AppLogger.error(BaseIntroActivity.TAG, "onDisconnected : $reconnecting")
    }

    override fun onPasscodeRequired(lock: Boolean) {
        AppLogger.error(BaseIntroActivity.TAG, "onConnected : $lock")
    }

    override fun onPasscodeVisible(locked: Boolean) {
        AppLogger.error(BaseIntroActivity.TAG, "onLockPwReset : $locked")

    }

    override fun onPasscodeInput(appToken: String) {
        AppLogger.error(
            BaseIntroActivity.TAG, "onTokenReceived"
                    + ", deviceId : " + SsoAgentManager.getSerialId()
        )
        SessionStore.updateSession(
            SsoAgentManager.getToken(), SsoAgentManager.getSerialId(), appToken
        )
        LoginManager.loginWithSso()
    }

    override fun onPasscodeChange(id: String, pw: String) {
        // Only the id is logged; the password goes straight to LoginManager.
        AppLogger.error(BaseIntroActivity.TAG, "onLoginInfoReceived : $id")
        LoginManager.loginWithCredentials(id, pw)
    }
}
