/*
 * Keeps the signed-in user's session and passcode settings in one in-memory PreferenceData and
 * writes them to AppPreferences. Loading starts on a thread-pool task when the object is first
 * used. setPreferenceData swaps in new data and notifies registered java.util.Observer instances;
 * until then, prefs is a default PreferenceData and firstLoad stays true. Most setters change
 * memory only and need persist, reached through savePreferences, to reach disk. setUseLetter and
 * setPassCodeFailedCount instead write their keys at once.
 */
package app.auth

import android.os.AsyncTask
import app.security.storage.AppPreferences
import app.ui.helper.PreferenceLoader
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.policy.PreferenceData
import java.util.Observable
import java.util.Observer

/**
 * session manger.
 */
object SessionStore : Observable() {
    @JvmField
    var firstLoad: Boolean = true

    @JvmField
    var prefs = PreferenceData()

    /**
     * Runs on first access to SessionStore. The loader runs off the calling thread, so reads made
     * right afterwards may still see the defaults.
     */
    init {
        PreferenceLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @JvmStatic
    fun registerObserver(observer: Observer) {
        addObserver(observer)
    }

    @JvmStatic
    fun unregisterObserver(observer: Observer) {
        deleteObserver(observer)
    }

    @JvmStatic
    fun getId(): String? {
        return prefs.id
    }

    @JvmStatic
    fun getPwd(): String? {
        return prefs.pwd
    }

    @JvmStatic
    fun getUseLetter(): Boolean {
        return prefs.useLetter
    }

    @JvmStatic
    fun getPassCodeFailedCount(): Int {
        return prefs.passCodeFailedCount
    }

    @JvmStatic
    fun getSsoDeviceId(): String? {
        return prefs.ssoDeviceId
    }

    @JvmStatic
    fun getSsoTokenData(): String? {
        return prefs.ssoTokenData
    }

    /**
     * Null arguments keep the current values, so a caller can update a single field.
     */
    @JvmStatic
    fun updateSession(id: String?, ssoDeviceId: String?, ssoTokenData: String?) {
        id?.let { prefs.id = it }
        ssoDeviceId?.let { prefs.ssoDeviceId = it }
        ssoTokenData?.let { prefs.ssoTokenData = it }
    }

    @JvmStatic
    fun setCredentials(id: String, pwd: String) {
        prefs.id = id
        prefs.pwd = pwd
    }

    @JvmStatic
    fun setLoginInfo(id: String, pwd: String, tenantId: String, tokenData: String, deviceId: String) {
        // Empty strings keep the current values; for example, an empty pwd leaves the stored
        // password as it is.
        if (id.isNotEmpty()) {
            prefs.id = id
        }
        if (pwd.isNotEmpty()) {
            prefs.pwd = pwd
        }
        if (tenantId.isNotEmpty()) {
            prefs.tenantId = tenantId
        }
        if (deviceId.isNotEmpty()) {
            prefs.ssoDeviceId = deviceId
        }
        if (tokenData.isNotEmpty()) {
            prefs.ssoTokenData = tokenData
        }
    }

    /**
     * Save member variable to disk.
     */
    @JvmStatic
    fun persist() {
        val applicationContext = BaseApplication.getContext()

        // A null passcode is passed on as well, which clears the stored one.
        prefs.passCode?.let {
            AppPreferences.setAppPasscode(applicationContext, it)
        } ?: run {
            AppPreferences.setAppPasscode(applicationContext, null)
        }

        val id = prefs.id
        AppPreferences.getMainPrefs(applicationContext).put("user_id", id)

        // The password goes to the cache preferences, not the main ones. A null is written, while
        // an empty string or "null" in any casing is skipped, leaving the old stored value in
        // place.
        prefs.pwd.let { password ->
            if (password == null || (password.isNotEmpty() && "null".equals(password, true).not())) {
                AppPreferences.getCachePrefs(applicationContext).put("user_password", password)
            }
        }

        val ssoDeviceId = prefs.ssoDeviceId
        AppPreferences.getMainPrefs(applicationContext).put("sso_device_id", ssoDeviceId)

        val ssoTokenData = prefs.ssoTokenData
        AppPreferences.getMainPrefs(applicationContext).put("sso_token_data", ssoTokenData)

        val token = prefs.token
        AppPreferences.getMainPrefs(applicationContext).put("token_json_data", token)
    }

    /** The passcode type: true for letters and digits, false for digits only. */
    var passCodeType: Boolean
        get() = getUseLetter()
        set(value) = setUseLetter(value)

    /**
     * setPassCodeFailedCount and setUseLetter write their keys right away. The final persist runs
     * on the calling thread, so the cleared values are on disk before the method returns.
     */
    @JvmStatic
    fun clearSession() {
        prefs.id = null
        prefs.pwd = null

        prefs.token = null
        prefs.passCode = null

        setPassCodeFailedCount(0)
        setUseLetter(false)

        prefs.sessionUserId = null
        prefs.deviceId = null
        prefs.ssoDeviceId = null
        prefs.ssoTokenData = null

        savePreferences(false)
    }

    /**
     * With async true, persist runs on a new plain thread and the caller does not wait for it.
     */
    fun savePreferences(async: Boolean) {
        val saveTask = Runnable {
            persist()
        }

        if (async) {
            Thread(saveTask).start()
        } else {
            saveTask.run()
        }
    }

    /**
     * Set user letter.
     *
     * @param useLetter whether the passcode uses letters
     */
    @JvmStatic
    fun setUseLetter(useLetter: Boolean) {
        prefs.useLetter = useLetter

        val applicationContext = BaseApplication.getContext()
        AppPreferences.getMainPrefs(applicationContext).put("passcode_lock_type", useLetter)
    }

    /**
     * Set preferences and notify observers.
     *
     * @param data
     */
    @JvmStatic
    fun setPreferenceData(data: PreferenceData) {
        // Replaces the whole object, so references still held to the old prefs see no later
        // changes.
        prefs = data

        firstLoad = false
        // setChanged must come first, since Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged()
        notifyObservers()
    }

    /**
     * Set passcode.
     *
     * @param passCode
     */
    @JvmStatic
    fun setPassCode(passCode: String?) {
        prefs.passCode = passCode
        // Saved on a background thread, so the passcode reaches disk only after that persist
        // finishes.
        savePreferences(true)
    }

    /**
     * Set passcode failed count.
     *
     * @param failedCount passcode failed count
     */
    @JvmStatic
    fun setPassCodeFailedCount(failedCount: Int) {
        prefs.passCodeFailedCount = failedCount

        val applicationContext = BaseApplication.getContext()
        AppPreferences.getMainPrefs(applicationContext).put("passcode_failed_count", failedCount)
    }
}
