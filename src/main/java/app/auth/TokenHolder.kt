/*
 * Holds the current Token in memory, and user is read through it. setToken clears the tokenExpired
 * flag and logout sets it again.
 */
package app.auth

import app.device.identity.restartApp
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.data.common.User

/**
 * Singleton token holder.
 */
object TokenHolder {
    @JvmField
    var tokenExpired = true

    @JvmField
    var token: Token? = null

    @JvmStatic
    val user: User?
        get() = token?.user

    // The forms the callers use for [token] and [user].
    fun getToken(): Token? = token

    /**
     * Named userOf on the JVM because the user property already produces getUser().
     */
    @JvmName("userOf")
    fun getUser(): User? = user

    /**
     * Set session.
     *
     * @param token
     */
    @JvmStatic
    fun setToken(token: Token?) {
        this.token = token
        tokenExpired = false

        // A token whose user has no userId restarts the app instead of keeping a partial session;
        // a null token does not.
        if (token != null && token.user.userId.isNullOrEmpty()) {
            AppLogger.error("Login Module", "session is null!!!! token cannot completely initiated.. kill application")

            // restart application.
            restartApp()
        }
    }

    /**
     * Log out.
     */
    @JvmStatic
    fun logout() {
        setToken(null)
        // Set after setToken, which itself clears the flag, so logout ends with tokenExpired true.
        tokenExpired = true

        SessionStore.prefs.token = null
        SessionStore.prefs.ssoDeviceId = null
        SessionStore.prefs.ssoTokenData = null
        SessionStore.savePreferences(true)
    }
}
