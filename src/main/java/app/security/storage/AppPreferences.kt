/*
 * Stores and reads the app's settings in three SharedPrefs files that are created on first use:
 * "Pref1" holds most settings, user data and the token, "Pref2" holds the user password and app
 * passcode, and "Pref4" holds the lock-screen timer, the screen-lock switch, the fingerprint
 * choice and the generic int and string-list values. Every accessor goes through getMainPrefs,
 * getCachePrefs or getLockPrefs. Each of these builds its file once and keeps it in a shared
 * field, which the alias properties also read and replace. The token, the timer and string lists
 * are stored as Gson JSON strings. Methods without a Context parameter reach the files through
 * BaseApplication.getInstance().
 */
package app.security.storage

import android.content.Context
import app.upload.progress.AppLogger
import com.google.gson.Gson
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.TimerSettings
import com.lansabex.brity.drive.data.common.SearchFilter
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.data.common.User

/**
 * Manages all shared preferences operations.
 */
object AppPreferences {
    /**
     * Shared holder for the "Pref1" object. It stays null until the first getMainPrefs call. The
     * prefs, pref1, securePreferences and instance properties all read and write this same field.
     */
    var mainPrefs: SharedPrefs? = null
    /**
     * Shared holder for the "Pref2" object, created by getCachePrefs and also reached through
     * pref2.
     */
    var cachePrefs: SharedPrefs? = null
    /**
     * Created by getLockPrefs as "Pref4" and also reached through the preferences property.
     */
    var lockPrefs: SharedPrefs? = null // lock screen preferences

    // The names the callers use for the three preference files.
    var prefs: SharedPrefs?
        get() = mainPrefs
        set(value) { mainPrefs = value }
    /**
     * Assigning any alias replaces the shared field, so later getMainPrefs calls return the
     * assigned object instead of building a new one.
     */
    var pref1: SharedPrefs?
        get() = mainPrefs
        set(value) { mainPrefs = value }
    var securePreferences: SharedPrefs?
        get() = mainPrefs
        set(value) { mainPrefs = value }
    var instance: SharedPrefs?
        get() = mainPrefs
        set(value) { mainPrefs = value }
    var pref2: SharedPrefs?
        get() = cachePrefs
        set(value) { cachePrefs = value }
    var preferences: SharedPrefs?
        get() = lockPrefs
        set(value) { lockPrefs = value }

    /**
     * Returns the same object as getMainPrefs, so context may be null once "Pref1" exists.
     */
    fun getPreferences(context: Context?): SharedPrefs = getMainPrefs(context)

    fun getInstance(context: Context?): SharedPrefs = getMainPrefs(context)

    fun putString(context: Context, key: String, value: String?) = saveString(context, key, value)

    /**
     * Goes through getPrefValue, which passes "" as the default, whereas getUserId passes null.
     */
    fun getString(context: Context, key: String): String? = getPrefValue(context, key)

    /**
     * Writes to the main file, while saveInt writes to the lock file.
     */
    fun setBoolean(context: Context, key: String, value: Boolean) = getMainPrefs(context).putBoolean(key, value)

    fun setBooleanValue(context: Context, key: String, value: Boolean) = setBoolean(context, key, value)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        getMainPrefs(context).getBoolean(key, defaultValue)

    fun getBooleanValue(context: Context, key: String, defaultValue: Boolean): Boolean =
        getBoolean(context, key, defaultValue)

    /** Transfers run on any network unless the user set Wi-Fi only (the default). */
    fun getAppWifiSettings(context: Context): Boolean = getBoolean(context, "app_wifi_settings", true)

    fun setToken(context: Context, token: Token?) = saveToken(context, token)

    /**
     * Only the user's id is kept, under "user_id". A null user passes a null id to put.
     */
    fun setUser(context: Context, user: User?) = getMainPrefs(context).put("user_id", user?.userId)

    fun getUserId(context: Context): String? = getMainPrefs(context).getString("user_id", null)

    /**
     * The password is read from the cache file "Pref2", not from the main file.
     */
    fun getUserPassword(context: Context): String? = getCachePrefs(context).getString("user_password", null)

    fun getSsoDeviceId(context: Context): String? = getMainPrefs(context).getString("sso_device_id", null)

    fun getSsoTokenData(context: Context): String? = getMainPrefs(context).getString("sso_token_data", null)

    fun getTokenData(context: Context): String? = getMainPrefs(context).getString("token_json_data", null)

    /**
     * The lock type is stored as a boolean under "passcode_lock_type" and reads false when it was
     * never set.
     */
    fun isUseLetter(context: Context): Boolean = getMainPrefs(context).getBoolean("passcode_lock_type", false)

    fun getPassCodeFailedCount(context: Context): Int = getMainPrefs(context).getInt("passcode_failed_count", 0)

    /**
     * The time is stored as a decimal string, so a reader must parse it back to a Long.
     */
    fun setNpsPopupSaveTime(context: Context, time: Long) = getMainPrefs(context).put("nps_popup_save_time", time.toString())

    fun setIsAppFirstLoaded(context: Context, loaded: Boolean) = getMainPrefs(context).put("app_first_loaded", loaded)

    fun setGlobalSideMenuItemClick(context: Context, clicked: Boolean) =
        getMainPrefs(context).put("global_side_menu_item_click", clicked)

    /**
     * The key is spelled "tenent_id", and getTenantId reads the same spelling, so both must change
     * together.
     */
    fun setTenantId(tenantId: String?) {
        getMainPrefs(BaseApplication.getInstance()).putString("tenent_id", tenantId)
    }

    fun setWatermarkTime(timestampMillis: String?) {
        getMainPrefs(BaseApplication.getInstance()).putString("is_watermark_time", timestampMillis)
    }

    /**
     * Returns "" when no tenant was saved.
     */
    fun getTenantId(): String? {
        return getMainPrefs(BaseApplication.getInstance()).getString("tenent_id", "")
    }

    /**
     * The flag is kept as a string and defaults to "0". setFlcmAvailable writes the same key.
     */
    fun getFlcmAvailable(): String? {
        return getMainPrefs(BaseApplication.getInstance()).getString("flcm_available", "0")
    }

    fun setFlcmAvailable(flcmAvailable: String?) {
        getMainPrefs(BaseApplication.getInstance()).putString("flcm_available", flcmAvailable)
    }

    /**
     * Builds "Pref2" on the first call, which needs a non-null context because the !! throws
     * otherwise. Later calls return the stored instance and ignore context.
     */
    fun getCachePrefs(context: Context?): SharedPrefs {
        if (AppPreferences.cachePrefs == null) AppPreferences.cachePrefs = SharedPrefs(
            context!!,
            "Pref2",
            1,
            true
        )
        return AppPreferences.cachePrefs!!
    }

    /**
     * The passcode lives in the cache file, and getAppPasscode reads it from there.
     */
    fun setAppPasscode(context: Context, passcode: String?) {
        getCachePrefs(context).putString("app_passcode", passcode)
    }

    /**
     * Rebuilds the filter from the ten keys that saveSearchFilter writes. Some stored key names
     * differ from the field names: modifyStartDate is stored as "modStartDate" and
     * selectedLocationID as "locationID". The date fields default to null and the text fields to
     * "". A new object is returned even when nothing was saved.
     */
    fun getSearchFilter(context: Context): SearchFilter? {
        val mainPrefs = getMainPrefs(context)
        val searchFilter = SearchFilter()
        searchFilter.expireStartDate = mainPrefs.getString("expireStartDate", null)
        searchFilter.expireEndDate = mainPrefs.getString("expireEndDate", null)
        searchFilter.modifyStartDate = mainPrefs.getString("modStartDate", null)
        searchFilter.modifyEndDate = mainPrefs.getString("modEndDate", null)
        searchFilter.tagToSearch = (mainPrefs.getString("tagToSearch", "")!!)
        searchFilter.keywordToSearch = (mainPrefs.getString("keywordToSearch", "")!!)
        searchFilter.owner = (mainPrefs.getString("owner", "")!!)
        searchFilter.editor = (mainPrefs.getString("editor", "")!!)
        searchFilter.selectedLocationID = (mainPrefs.getString("locationID", "")!!)
        searchFilter.selectedLocationName = (mainPrefs.getString("locationName", "")!!)
        return searchFilter
    }

    /**
     * Defaults to "accuracy" when no sort order was saved.
     */
    fun getSortBy(context: Context): String? {
        return getMainPrefs(context).getString("sortby", "accuracy")
    }

    fun setSortBy(context: Context?, sortBy: String?) {
        getMainPrefs(context).putString("sortby", sortBy)
    }

    /**
     * Defaults to "Theme_Light". This key is separate from "theme_option", which getThemeOption
     * reads.
     */
    fun getTheme(context: Context): String? {
        return getMainPrefs(context).getString("theme", "Theme_Light")
    }

    /**
     * Loads the saved timer from "Pref4" and moves it forward to now without saving it. Example: a
     * saved start of 1,000 and remaining of 5,000, read at 3,000, gives elapsed 2,000, remaining
     * 3,000 and start 3,000. With nothing saved the start is 0, so elapsed equals the whole clock
     * value and remaining is clamped to 0.
     */
    fun getTimerSettings(context: Context): TimerSettings {
        val timerString = getLockPrefs(context).getString("timer_settings", null)
        val timer: TimerSettings
        if (timerString != null) timer = Gson().fromJson(
            timerString,
            TimerSettings::class.java
        ) else timer = TimerSettings(0L, 0L, "", "", "")

        // The stored start only changes when saveTimerSettings runs, so each unsaved read
        // subtracts just the time since that stored start, never twice.
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - timer.startTimeMillis
        timer.remaningTimeMillis = timer.remaningTimeMillis-elapsedTime
        // The remaining time now counts from currentTime, so saving this timer back keeps it right.
        timer.startTimeMillis = currentTime
        // Clamps the value so an expired timer reports 0 instead of a negative time.
        if(timer.remaningTimeMillis<=0){
            timer.remaningTimeMillis=0
        }
        return timer


    }

    /**
     * Defaults to 0 when no data type was saved.
     */
    fun getDataType(context: Context): Int {
        return getMainPrefs(context).getInt("datatype", 0)
    }

    /**
     * Builds "Pref1" once, which needs a non-null context on that first call. After that, context
     * may be null.
     */
    fun getMainPrefs(context: Context?): SharedPrefs {
        if (AppPreferences.mainPrefs == null) AppPreferences.mainPrefs = SharedPrefs(
            context!!,
            "Pref1",
            0,
            true
        )
        return AppPreferences.mainPrefs!!
    }

    /** Sort index saved for the to-be-expired list ("sortToBeExpired"), -1 when none is saved. */
    fun getMainSorToBeExpiredIndex(context: Context): Int = getMainPrefs(context).getInt("sortToBeExpired", -1)

    /** Sort index saved for the non-compliance list ("sortNonComp"), -1 when none is saved. */
    fun getMainSorNonComIndex(context: Context): Int = getMainPrefs(context).getInt("sortNonComp", -1)

    /**
     * Read from the lock file, and defaults to true so the screen lock is on until it is turned
     * off.
     */
    fun isScreenLockSetting(context: Context): Boolean {
        return getLockPrefs(context).getBoolean("screen_lock_setting", true)
    }

    /**
     * The download flag is a string and defaults to "N".
     */
    fun getDownloadStatus(): String? {
        return getMainPrefs(BaseApplication.getInstance()).getString("download", "N")
    }

    /**
     * The size is kept as a string and defaults to "0".
     */
    fun getMaxDownloadSize(): String? {
        return getMainPrefs(BaseApplication.getInstance()).getString("max_download_size", "0")
    }

    fun setGcmRegistrationSuccess(context: Context, success: Boolean) {
        getMainPrefs(context).putBoolean("gcm_registration_is_success", success)
    }

    fun setPasswordSet(context: Context, isSet: Boolean) {
        getMainPrefs(context).putBoolean("is_password_set", isSet)
    }

    /**
     * Returns null when no passcode was set.
     */
    fun getAppPasscode(context: Context): String? {
        return getCachePrefs(context).getString("app_passcode", null)
    }

    fun setVerified2Auth(context: Context, isVerified: Boolean) {
        getMainPrefs(context).putBoolean("verified_2auth", isVerified)
    }


    /**
     * Builds "Pref4" once. As with the other two getters, only the first call needs a non-null
     * context.
     */
    fun getLockPrefs(context: Context?): SharedPrefs {
        if (AppPreferences.lockPrefs == null) AppPreferences.lockPrefs = SharedPrefs(
            context!!,
            "Pref4",
            3,
            true
        )
        return AppPreferences.lockPrefs!!
    }

    /**
     * Read from the lock file, and defaults to 0.
     */
    fun getFingerprintUse(context: Context): Int {
        return getLockPrefs(context).getInt("fingerprint_use", 0)
    }

    /**
     * Falls back to "device_theme_mode" both when the key is absent and when getString returns
     * null, so the result is never null.
     */
    fun getThemeOption(context: Context): String {
        return getMainPrefs(context).getString("theme_option", "device_theme_mode") ?: "device_theme_mode"
    }

    fun setPreviousFilterApplied(context: Context, isApplied: Boolean) {
        getMainPrefs(context).putBoolean("isPreviousFilterApplied", isApplied)
    }

    fun setScreenLockSetting(context: Context, isOn: Boolean) {
        getLockPrefs(context).putBoolean("screen_lock_setting", isOn)
    }

    fun setDataType(context: Context, dataType: Int) {
        getMainPrefs(context).putInt("datatype", dataType)
    }


    fun setKeywordToSearch(context: Context, keyword: String?) {
        getMainPrefs(context).putString("keywordToSearch", keyword)
    }

    fun setAppUpdateUrl(context: Context, url: String?) {
        getMainPrefs(context).putString("app_update_url", url)
    }

    fun setAppLatestBuildVersion(context: Context, version: String?) {
        getMainPrefs(context).putString("app_latest_build_version", version)
    }

    /**
     * Pairs with getThemeOption. This key is separate from the "theme" key used by setTheme.
     */
    fun setThemeOption(context: Context, theme: String) {
        getMainPrefs(context).putString("theme_option", theme)
    }

    /**
     * Writes the ten keys that getSearchFilter reads. setKeywordToSearch updates just one of them.
     */
    fun saveSearchFilter(context: Context, search: SearchFilter) {
        val mainPrefs = getMainPrefs(context)
        mainPrefs.putString("expireStartDate", search.expireStartDate)
        mainPrefs.putString("expireEndDate", search.expireEndDate)
        mainPrefs.putString("modStartDate", search.modifyStartDate)
        mainPrefs.putString("modEndDate", search.modifyEndDate)
        mainPrefs.putString("tagToSearch", search.tagToSearch)
        mainPrefs.putString("keywordToSearch", search.keywordToSearch)
        mainPrefs.putString("owner", search.owner)
        mainPrefs.putString("editor", search.editor)
        mainPrefs.putString("locationID", search.selectedLocationID)
        mainPrefs.putString("locationName", search.selectedLocationName)
    }

    fun setFingerprintUse(context: Context, use: Int) {
        getLockPrefs(context).putInt("fingerprint_use", use)
    }

    fun setFingerprintAccepted(context: Context, isAccepted: Boolean) {
        getMainPrefs(context).putBoolean("fingerprint_accepted", isAccepted)
    }

    /**
     * Passes "" as the default, so a key that was never saved is not reported as null.
     */
    fun getPrefValue(context: Context, key: String): String? {
        return getMainPrefs(context).getString(key, "")
    }

    fun setTheme(context: Context, theme: String) {
        getMainPrefs(context).putString("theme", theme)
    }

    fun saveString(context: Context, key: String, value: String?) {
        getMainPrefs(context).putString(key, value)
    }

    /**
     * Stores the timer as JSON in the lock file, where getTimerSettings reads it.
     */
    fun saveTimerSettings(context: Context, timer: TimerSettings) {
        getLockPrefs(context).putString("timer_settings", Gson().toJson(timer))
    }

    /**
     * Stores the list as a JSON array under the caller's key in the lock file.
     */
    fun saveStringList(context: Context, mutableList: MutableList<String>, key: String) {
        val json = Gson().toJson(mutableList)
        getLockPrefs(context).putString(key, json)
    }

    /**
     * saveInt and getInt use the lock file, unlike setBoolean and getBoolean, which use the main
     * file. A key saved through one pair is not seen by the other.
     */
    fun saveInt(context: Context, key: String, value: Int) {
        getLockPrefs(context).putInt(key, value)
    }

    fun getInt(context: Context, key: String, defaultValue: Int = 0): Int {
        return getLockPrefs(context).getInt(key, defaultValue)
    }

    /**
     * Serialises the token with Gson. A null token becomes the JSON text "null", which getToken
     * reads back as null.
     */
    fun saveToken(context: Context, token: Token?) {
        val tag = getMainPrefs(context)
        try {
            val json = Gson().toJson(token)
            // Writes through the SharedPrefs object's own editor and commits synchronously rather
            // than calling its putString. The commit result is not checked.
            tag.editor = tag.preferences!!.edit()
            tag.editor!!.putString("appToken", json)
            tag.editor!!.commit()
        } catch (e: Exception) {
            // Any failure, including a null preferences field, is only logged, so the caller
            // cannot tell that the token was not stored.
            AppLogger.error("", "" + e)
        }
    }

    /**
     * A missing key yields "", which Gson parses to null. Malformed JSON is caught and logged, and
     * also gives null.
     */
    fun getToken(context: Context): Token? {
        val tag = getMainPrefs(context)
        var token: Token? = null
        try {
            token = Gson().fromJson<Token>(
                tag.preferences!!.getString("appToken", ""),
                Token::class.java
            )
        } catch (e: Exception) {
            AppLogger.error(
                "", "" + e
            )
        }

        return token
    }


}
