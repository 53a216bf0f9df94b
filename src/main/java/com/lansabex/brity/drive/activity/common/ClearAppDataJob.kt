package com.lansabex.brity.drive.activity.common

import android.text.TextUtils
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.session.SessionTimer
import app.auth.TokenHolder.logout as clearAuthToken
import app.auth.SessionStore.clearSession as clearSessionData
import app.auth.SessionStore
import app.ui.helper.SsoAgentManager
import app.ui.helper.KnoxLogger.logFile as ssoLogFile
import app.upload.progress.AppLogger as LogUtils
import app.upload.progress.deleteRecursively as deleteDirectory
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs as SecurePreferences
import com.lansabex.brity.drive.utils.transfer.TransferManager

/**
 * run is called on the IO dispatcher and blocks until every step has finished.
 */
class ClearAppDataJob(private val context: BaseActivity) {

    fun run() {
        with(context) {
            try {
                val cacheDir = cacheDir
                deleteDirectory(cacheDir)
            } catch (e: Exception) {
                LogUtils.info("", "${e.printStackTrace()}")
            }

            //stop SSO agent
            if (SsoAgentManager.isAgentConnected() && !TextUtils.isEmpty(SessionStore.getId())) {
                SsoAgentManager.agent?.let {
                    try {
                        LogUtils.debug("SSOAgentManager", "requestLogoutAll()")
                        it.requestLogoutAll()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            clearAuthToken()

            AppPreferences.setUser(this@with, null)
            clearSessionData()
            val sessionTimer = SessionTimer.instance
            // The timer is stopped and its remaining time set to 0, so no session-expiry action
            // fires after sign-out.
            sessionTimer.isStopped = true
            sessionTimer.respiteTimer.setRemainingTime(0L)
            AppPreferences.setNpsPopupSaveTime(BaseApplication.getBApp(), 0)
            AppPreferences.setIsAppFirstLoaded(this@with, true)
            if (AppPreferences.securePreferences == null) {
                AppPreferences.securePreferences = SecurePreferences(this@with, "Pref1", 0, true)
            }
            // The flag is reset so the next user sees the prompt again.
            AppPreferences.securePreferences!!.putBoolean("never_see_again", false)

            ssoLogFile?.delete()

            clearCacheFiles()
            TransferManager.stopTransfers(this@with)
            d.z.a.a()

            //clear upload file
            SuperBaseActivity.uploadFileList.postValue(null)
            BaseActivity.pendingUploadFiles.clear()
            TransferManager.transferService?.cancelAll()
            profileViewModel?.deleteAllTransfers()

            AppPreferences.setGlobalSideMenuItemClick(BaseApplication.getBApp(), false)
            AppPreferences.setToken(this@with, null)
        }
    }
}
