/*
 * Loads stored passcode, login, SSO and token settings into a PreferenceData on a background
 * thread, then hands it to SessionStore on the main thread. As a singleton AsyncTask it can be
 * executed only once per process, since AsyncTask rejects a second execute on the same instance.
 */
package app.ui.helper

import android.os.AsyncTask
import app.auth.SessionStore
import app.auth.TokenHolder
import app.security.storage.AppPreferences
import com.google.gson.Gson
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.data.policy.PreferenceData

object PreferenceLoader : AsyncTask<Void, Void, PreferenceData>() {

    override fun doInBackground(vararg voids: Void?): PreferenceData {
        val context = BaseApplication.instance
        val data = PreferenceData()

        // passcode setting
        data.passCode = AppPreferences.getAppPasscode(context)
        data.passCodeFailedCount = AppPreferences.getPassCodeFailedCount(context)
        data.useLetter = AppPreferences.isUseLetter(context)

        // login setting
        data.id = AppPreferences.getUserId(context)
        data.pwd = AppPreferences.getUserPassword(context)
        data.ssoDeviceId = AppPreferences.getSsoDeviceId(context)
        data.ssoTokenData = AppPreferences.getSsoTokenData(context)
        val tokenData = AppPreferences.getTokenData(context)

        // load token data and set user and device informations
        if (tokenData != null && data.token != null) {
            // The stored token JSON is parsed with Gson. Its user login id overrides the id read
            // above, and it supplies the session user and device ids.
            val token = Gson().fromJson(tokenData, Token::class.java)
            token?.let { token ->
                data.id = token.user.userLoginId
                data.sessionUserId = token.user.userId
                data.deviceId = token.device?.deviceId
            }
            // TokenHolder gets the parsed token as produced by Gson.
            TokenHolder.setToken(token)
        }
        // The raw JSON string is stored whether or not parsing ran.
        data.token = tokenData

        return data
    }

    override fun onPostExecute(preferenceData: PreferenceData) {
        // Runs on the main thread after doInBackground returns.
        SessionStore.setPreferenceData(preferenceData)
    }
}
