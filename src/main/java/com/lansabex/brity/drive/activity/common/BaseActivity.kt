package com.lansabex.brity.drive.activity.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Priority
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.viewer.FileViewActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.app.RConst
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import com.lansabex.brity.drive.common.screen.ProgressActivity
import com.lansabex.brity.drive.config.AppConfig
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.policy.SysConfigData
import com.lansabex.brity.drive.data.upload.UploadFileModel
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler as ErrorCodeHandler
import app.network.api.getHmac as generateHmac
import com.lansabex.brity.drive.network.model.NetworkResult
import app.network.api2.ApiRequests as AuthRepository
import com.lansabex.brity.drive.service.WatermarkService
import com.lansabex.brity.drive.session.SessionTimer
import app.auth.TokenHolder.token as authToken
import app.auth.TokenHolder.logout as clearAuthToken
import app.auth.SessionStore.clearSession as clearSessionData
import app.ui.helper.SsoAgentManager
import app.ui.toast.ToastHelper.showToast
import app.drive.ui.dialog.CommonDialogFragment
import app.drive.common.listeners.AccountStatusCallback
import app.drive.common.listeners.ConfigResponseCallback
import app.drive.common.listeners.UploadProgressListener
import com.lansabex.brity.drive.utils.app.closeAllActivities
import app.upload.progress.AppLogger as LogUtils
import app.upload.progress.PdfConversionCallback as PdfConvertCallback
import app.upload.progress.calculateUploadProgress as getTransferProgress
import app.upload.progress.buildUploadSummary as getTransferTitle
import app.upload.progress.updateNotificationProgress as showTransferNotification
import app.media.files.UiUtils
import app.security.storage.AppPreferences
import app.security.storage.CipherUtil as CryptoUtils
import app.security.storage.SharedPrefs as SecurePreferences
import app.upload.util.SecurityChecker
import com.lansabex.brity.drive.utils.transfer.TransferManager
import app.ui.viewmodel.ProfileViewModel
import app.ui.viewmodel.UserViewModel
import com.lansabex.brity.drive.work.cleanup.prepareSignOut
import com.lansabex.docviewer.model.ContentInfo
import com.lansabex.docviewer.model.OnOpenListener
import com.lansabex.docviewer.model.PdfContentInfo
import com.lansabex.docviewer.util.Const
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Abstract, so each screen subclasses it. The companion's lists and the BaseApplication fields
 * written here are shared by every screen, while the wait dialog, its counter and the view models
 * belong to one instance.
 */
@Suppress("DEPRECATION")
abstract class BaseActivity : SuperBaseActivity() {

    /**
     * Window flags, orientation and the stored theme are applied before super.onCreate, so they
     * are in place when the base class sets up the activity.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Tablets keep any orientation but get a status bar in colorPrimary;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect.
        if (resources.getBoolean(R.bool.isTablet)) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }

        // Phones are locked to portrait.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        mContext = this
        // Saved so onResume can tell whether the theme preference changed while this screen was in
        // the background.
        currentTheme = AppPreferences.getTheme(this)
        LogUtils.info("BaseActivity", "onCreate() currentTheme = $currentTheme")
        checkDeviceTheme()
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        applyFontScale(configuration, 1.0f)
        // viewUserDataModel is lateinit. It has to be set here, before loadUploadConfig below
        // observes it, and requestLogout checks isInitialized before using it.
        this.viewUserDataModel = ViewModelProvider(this).get(UserViewModel::class.java)
        this.profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        // Config is loaded only while a token exists and sysConfigLoadState is still -1.
        // onSysConfigResponse sets it to 1 on success, so activities created later skip the
        // reload.
        if (authToken != null &&
            BaseApplication.sysConfigLoadState == -1
        ) {
            loadUploadConfig()
        }
        // FLAG_SECURE keeps window content out of screenshots and non-secure displays for every
        // screen that extends this class.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Build.getSerial throws SecurityException on API 26+ without phone-state permission. The
        // catch keeps onCreate running, and deviceModel is still set because it is assigned
        // before getSerial.
        try {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.O) {
                AppConfig.deviceModel = Build.MODEL
                AppConfig.setDeviceSerial(Build.getSerial())
            } else {
                if (sdkInt >= Build.VERSION_CODES.O) {
                    AppConfig.setDeviceSerial(Build.getSerial())
                } else {
                    // Before API 26 the serial is read from the Build.SERIAL field instead of
                    // getSerial.
                    AppConfig.setDeviceSerial(Build.SERIAL)
                }
                AppConfig.deviceModel = Build.MODEL
            }
        } catch (e : Exception) { e.printStackTrace() }

        // Every emission of the repository's uploads list, while this activity's lifecycle is
        // active, goes to onUploadListChanged.
        profileViewModel?.repository?.uploads?.observe(this) { value -> onUploadListChanged(value) }
    }

    /**
     * isPaused stops onUserInteraction from refreshing the session timer while this screen is not
     * in front; advancedHandler is paused here and resumed in onResume.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
        advancedHandler.pause()
        // WatermarkService is stopped whenever any screen pauses.
        stopService(Intent(this, WatermarkService::class.java))
    }

    override fun onResume() {
        super.onResume()
        var activity : BaseActivity = this
        isPaused = false
        advancedHandler.resume()
        // When RConst.debugFlag is set and SecurityChecker.isDebuggable() returns true, every
        // activity is closed and this one finished.
        if (RConst.debugFlag && SecurityChecker.isDebuggable()) {
            closeAllActivities()
            activity.finish()
        }
        // Only the dashboard reacts to a theme change. If the stored theme differs from the one
        // captured in onCreate, for example after the user switched to dark mode on another
        // screen, it clears SuperBaseActivity.isInitialized and relaunches itself with its own
        // intent and no transition. The new theme is then applied in onCreate.
        if (activity is DashboardActivity && currentTheme != AppPreferences.getTheme(activity)) {
            SuperBaseActivity.isInitialized = false
            val intent = activity.intent
            activity.overridePendingTransition(0, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.finish()
            activity.overridePendingTransition(0, 0)
            startActivity(intent)
        }
        // The overlay permission is checked on every resume, except when the top activity is the
        // login screen.
        if (topActivity !is LoginActivity)
            checkOverlayPermission()
    }

    /**
     * Each touch or key event on a resumed screen other than ProgressActivity pushes back the
     * session respite time.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (this !is ProgressActivity && !isPaused) {
            SessionTimer.instance.updateRespiteTime()
        }
    }

    /**
     * Every finish runs without a closing animation.
     */
    override fun finish() {
        overridePendingTransition(0, 0)
        super.finish()
    }

    /**
     * Handles the repository's transfer list. While any entry is still in status 2 the
     * notification is refreshed; otherwise it is removed, and an empty list also removes it. The
     * in-memory lists are only seeded: pendingUploadFiles takes the download entries only while it
     * is empty, and uploadFileList takes the upload entries only while it is null or empty. Later
     * emissions therefore never overwrite entries that downloadFile and its callbacks keep
     * current. Example: a list holding one download in status 4 removes the notification and, if
     * pendingUploadFiles was empty, adds that download to it.
     */
    private fun onUploadListChanged(list: List<UploadFileModel>?) {
        val transferList = list as ArrayList<UploadFileModel>
        if (transferList.size > 0) {
            val progress = getTransferProgress(transferList)
            val title = getTransferTitle(this, transferList)
            // 2 = transfer in progress
            if (transferList.none { it.fileStatus == 2 }) {
                stopTransferNotification()
            } else if (BaseApplication.transferNotification != null) {
                // The notification is only updated when BaseApplication.transferNotification
                // already exists; this method never creates it.
                showTransferNotification(progress, title)
            }
            if (pendingUploadFiles.isEmpty()) {
                pendingUploadFiles.addAll(transferList.filter { it.transferType == "download" })
            }
            if (SuperBaseActivity.uploadFileList.value == null ||
                (SuperBaseActivity.uploadFileList.value != null && SuperBaseActivity.uploadFileList.value!!.isEmpty())
            ) {
                SuperBaseActivity.uploadFileList.value =
                    transferList.filterTo(ArrayList()) { it.transferType == "upload" }
            }
        } else {
            stopTransferNotification()
        }
    }

    /**
     * clearAppDataAfterSignOut returns at once, so LoginActivity is started and the task finished
     * before its coroutine has cleared the data.
     */
    fun navigateToLogin() {
        clearAppDataAfterSignOut()
        startActivity(Intent(this, LoginActivity::class.java))
        finishAffinity()
    }

    /**
     * Either way, one level of the wait dialog count is released through dismissProgressDialog.
     */
    open fun hideLoading() {
        if (this is DashboardActivity) {
            dismissProgressDialog()
        } else {
            dismissProgressDialog()
        }
    }

    /**
     * Only action 1001 from the alert leads to signOut; any other action leaves the user signed
     * in.
     */
    fun showSignInAgainAlert() {
        showAlertDialog(
            getString(R.string.sign_in_again),
            getString(R.string.forgot_password_alert_message),
            listener = object : ActionHandler {
                override fun performAction(action: Int) {
                    if (action == 1001) {
                        signOut()
                    }
                }
            }
        )
    }

    /**
     * The intro screen is started with CLEAR_TOP and NEW_TASK, and the process then ends with
     * exit(0). No static state, such as the companion lists or BaseApplication fields, survives
     * into the intro screen.
     */
    fun restartApp() {
        stopTransferNotification()
        val intent = Intent(this, BaseIntroActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        Runtime.getRuntime().exit(0)
    }

    /**
     * Works online only. The non-cancelable wait dialog is shown, prepareSignOut runs, and after
     * 1000 ms the logout API is called. A failure only logs and dismisses the dialog, leaving the
     * local session in place. Any response, whatever its resultCode, clears local data through
     * clearAppDataAfterSignOut. Offline, the network alert offers to call signOut again.
     */
    open fun signOut() {
        if (isNetworkTypeConnected(0)) {
            showProgressDialog(false)
            prepareSignOut()
            Handler(Looper.getMainLooper()).postDelayed({
                AuthRepository.logout(object : ResultCallback {
                    override fun onFailure(t: Throwable) {
                        t.localizedMessage?.let { LogUtils.info("BaseActivity", it) }
                        dismissProgressDialog()
                    }

                    override fun onResponse(response: Any?) {
                        LogUtils.info("BaseActivity", "signout result is " + (response as ApiResponse<*>?)?.resultCode)
                        clearAppDataAfterSignOut()
                    }
                })
            }, 1000L)
        } else {
            showNetworkErrorAlert({ signOut() })
        }
    }

    /**
     * Differs from signOut in three ways: prepareSignOut runs before the connectivity check, the
     * call goes through viewUserDataModel after 2000 ms, and local data is cleared only for a 200
     * result in onLogoutResponse. Offline, or before viewUserDataModel is set, the network alert
     * offers a retry.
     */
    fun requestLogout() {
        prepareSignOut()
        Handler(Looper.getMainLooper()).postDelayed({
            if (::viewUserDataModel.isInitialized && isNetworkTypeConnected(0)) {
                showProgressDialog(false)
                // The LiveData is observed with this activity as owner, so the response is only
                // delivered while the activity is started.
                viewUserDataModel.logout().observe(this) { response -> onLogoutResponse(response) }
            } else {
                showNetworkErrorAlert({ requestLogout() })
            }
        }, 2000L)
    }

    /**
     * On 200, transfers are deleted and the user, token, session and stored token cleared;
     * clearAppDataAfterSignOut repeats several of these steps in its job. Any other code is passed
     * with its message, or an empty string, to ErrorCodeHandler. The wait dialog shown by
     * requestLogout is released in both cases.
     */
    private fun onLogoutResponse(response: ApiResponse<*>?) {
        if (response != null && response.resultCode == 200) {
            profileViewModel?.deleteAllTransfers()
            profileViewModel?.deleteTransferFiles(this)
            AppPreferences.setUser(BaseApplication.getBApp(), null)
            clearAuthToken()
            clearSessionData()
            clearAppDataAfterSignOut()
            AppPreferences.setToken(this, null)
        } else {
            val code = response!!.resultCode.toString()
            val message = response.message ?: ""
            ErrorCodeHandler.handleApiError(code, AccountStatusCallback(code, this, message))
        }
        dismissProgressDialog()
    }

    /**
     * Runs ClearAppDataJob on the IO dispatcher and waits for it on the main thread, so the UI
     * steps after it run only once the job has returned. GlobalScope keeps the work going if this
     * activity finishes meanwhile. With a connected SSO agent, all activities are closed;
     * otherwise the wait dialog is released and the process restarted through restartApp.
     */
    fun clearAppDataAfterSignOut() {
        GlobalScope.launch(Dispatchers.Main) {
            async(Dispatchers.IO) {
                ClearAppDataJob(this@BaseActivity).run()
            }.await()
            if (SsoAgentManager.isAgentConnected()) {
                closeAllActivities()
                finishAffinity()
                overridePendingTransition(0, 0)
            } else {
                dismissProgressDialog()
                restartApp()
            }
        }
    }

    /**
     * Combines pendingUploadFiles with the non-null entries of uploadFileList. It can remove the
     * notification but never shows it.
     */
    fun checkActiveTransfers() {
        val transfers = ArrayList<UploadFileModel>()
        if (pendingUploadFiles.isNotEmpty()) {
            transfers.addAll(pendingUploadFiles)
        }
        if (SuperBaseActivity.uploadFileList.value != null && SuperBaseActivity.uploadFileList.value!!.isNotEmpty()) {
            transfers.addAll(SuperBaseActivity.uploadFileList.value!!.filterNotNull())
        }
        // no transfer is still in progress
        if (transfers.none { it.fileStatus == 2 }) {
            stopTransferNotification()
        }
    }

    /**
     * Reference counted: each successful showProgressDialog adds one, and the dialog is only
     * dismissed when the count reaches 0. Example: two shows give 2; the first dismiss leaves 1
     * and returns, and the second reaches 0 and dismisses. An extra dismiss at 0 goes to -1, is
     * reset to 0 and dismisses again, so the count never stays negative.
     */
    open fun dismissProgressDialog() {
        if (--progressDialogCount > 0) {
            return
        }
        progressDialogCount = 0
        try {
            // Exceptions from dismiss are only printed, and the count stays at 0.
            waitDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The count grows only when show returns without an exception. The default cancel listener
     * calls dismissProgressDialog, so a user cancel also releases one level of the count.
     */
    open fun showProgressDialog(cancelable: Boolean = true, cancelListener: DialogInterface.OnCancelListener? = null) {
        try {
            waitDialog.isCancelable = cancelable
            waitDialog.cancelListener = cancelListener ?: DialogInterface.OnCancelListener { dismissProgressDialog() }
            waitDialog.show(supportFragmentManager, "WAIT")
            progressDialogCount++
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The upload configuration request is sent whether or not the device is online, and its result
     * goes to ConfigResponseCallback. The system configuration is only requested online; offline,
     * the alert's retry calls this method again and its other action does nothing.
     */
    fun loadUploadConfig() {
        ApiClientFactory.createApi().uploadConfig().enqueue(AuthRepository.ApiCallback(ConfigResponseCallback()))

        if (isNetworkTypeConnected(0)) {
            viewUserDataModel.getSysConfig().observe(this) { value -> onSysConfigResponse(value) }
        } else {
            showNetworkErrorAlert({ loadUploadConfig() }, {})
        }
    }

    /**
     * Only SUCCESS sets sysConfigLoadState to 1, so after any other result the next screen created
     * with a token asks again. For each known cfgId the first matching entry is used, and a
     * missing key leaves the earlier value in place, except download, which falls back to N.
     * Example: data without EFL_AUT_MBL_DOWNLOAD_YN stores download = N in secure preferences. A
     * null data list changes nothing but the load state.
     */
    private fun onSysConfigResponse(response: ApiResponse<ArrayList<SysConfigData>>) {
        val code = response.resultCode.toString()
        when (NetworkResult.fromResultCode(code)) {
            NetworkResult.SUCCESS -> {
                BaseApplication.sysConfigLoadState = 1
                val data = response.data
                if (data != null) {
                    val deleteConfig = data.filter { it.cfgId == "EFL_DRV_PERMANENT_DELETE_USE_YN" }
                    if (deleteConfig.isNotEmpty()) {
                        // This value goes to the plain preferences under deletionvalueforrecycler,
                        // while the download, size, FLCM and allow-day values below go to secure
                        // preferences.
                        AppPreferences.putString(this, "deletionvalueforrecycler", deleteConfig[0].cfgVal)
                    }
                    val downloadConfig = data.filter { it.cfgId == "EFL_AUT_MBL_DOWNLOAD_YN" }
                    val maxFileSizeConfig = data.filter { it.cfgId == "EFL_DRV_UPLOAD_MAX_FILE_SIZE" }
                    val allowDayConfig = data.filter { it.cfgId == "EFL_AUT_USER_ALLOW_N_DAY" }
                    val flcmConfig = data.filter { it.cfgId == "EFL_COM_USE_FLCM_YN" }
                    val subcontractorConfig = data.filter { it.cfgId == "EFL_AUTH_SUBCONTRACTOR_IF_YN" }
                    val approverConfig = data.filter { it.cfgId == "EFL_AUT_REQ_APPROVER_USER_ID" }
                    val maxUseDaysConfig =
                        data.filter { it.cfgId == "EFL_AUTH_USER_SUBCONTRACTOR_DEFAULT_MAX_USE_DAYS" }
                    val expireDateRequiredConfig = data.filter {
                        it.cfgId == "EFL_AUTH_USER_SUBCONTRACTOR_ACCESS_EXPIRE_DATE_REQUIRED_YN_FOR_MANUAL_CREATION"
                    }
                    val largeDriveConfig =
                        data.filter { it.cfgId == "EFL_AUTH_USER_STORAGE_DEFAULT_L_DRIV_ALLOC_SIZE" }
                    val mediumDriveConfig =
                        data.filter { it.cfgId == "EFL_AUTH_USER_STORAGE_DEFAULT_M_DRIV_ALLOC_SIZE" }
                    val partnerRegistrationConfig =
                        data.filter { it.cfgId == "EFL_AUT_REG_PARTNER_ACCOUNT_BY_USER_YN" }
                    val systemName002Config = data.filter { it.cfgId == "EFL_AUT_INTERFACE_SYSTEM_NAME_002" }
                    val systemName001Config = data.filter { it.cfgId == "EFL_AUT_INTERFACE_SYSTEM_NAME_001" }
                    val systemName004Config = data.filter { it.cfgId == "EFL_AUT_INTERFACE_SYSTEM_NAME_004" }
                    val partnerExpiryNoticeConfig = data.filter {
                        it.cfgId == "EFL_AUT_NOTI_EMAIL_PARTNER_ACCESS_TIME_WILL_BE_EXPIRED_BASE_DAYS"
                    }
                    if (systemName002Config.isNotEmpty()) {
                        BaseApplication.interfaceSystemName002 = systemName002Config[0].cfgVal
                    }
                    if (systemName001Config.isNotEmpty()) {
                        BaseApplication.interfaceSystemName001 = systemName001Config[0].cfgVal
                    }
                    if (systemName004Config.isNotEmpty()) {
                        BaseApplication.interfaceSystemName004 = systemName004Config[0].cfgVal
                    }
                    if (partnerExpiryNoticeConfig.isNotEmpty()) {
                        BaseApplication.partnerExpiryNoticeDays = partnerExpiryNoticeConfig[0].cfgVal
                    }
                    if (subcontractorConfig.isNotEmpty()) {
                        BaseApplication.subcontractorInterfaceYn = subcontractorConfig[0].cfgVal
                    }
                    if (approverConfig.isNotEmpty()) {
                        // the value is read but not stored
                        approverConfig[0].cfgVal
                    }
                    if (maxUseDaysConfig.isNotEmpty()) {
                        // Parsed as an Int, unlike the other values, which are kept as strings.
                        BaseApplication.subcontractorMaxUseDays = Integer.parseInt(maxUseDaysConfig[0].cfgVal)
                    }
                    if (expireDateRequiredConfig.isNotEmpty()) {
                        BaseApplication.subcontractorExpireDateRequiredYn = expireDateRequiredConfig[0].cfgVal
                    }
                    if (largeDriveConfig.isNotEmpty()) {
                        BaseApplication.largeDriveAllocSize = largeDriveConfig[0].cfgVal
                    }
                    if (mediumDriveConfig.isNotEmpty()) {
                        BaseApplication.mediumDriveAllocSize = mediumDriveConfig[0].cfgVal
                    }
                    if (partnerRegistrationConfig.isNotEmpty()) {
                        BaseApplication.partnerRegistrationByUserYn = partnerRegistrationConfig[0].cfgVal
                    }
                    if (downloadConfig.isNotEmpty()) {
                        saveSecurePreference("download", downloadConfig[0].cfgVal)
                    } else {
                        saveSecurePreference("download", "N")
                    }
                    if (maxFileSizeConfig.isNotEmpty()) {
                        saveSecurePreference("max_download_size", maxFileSizeConfig[0].cfgVal)
                    }
                    if (flcmConfig.isNotEmpty()) {
                        saveSecurePreference("flcm_available", flcmConfig[0].cfgVal)
                    }
                    if (allowDayConfig.isNotEmpty()) {
                        saveSecurePreference("user_allow_n_day", allowDayConfig[0].cfgVal)
                    }
                }
            }
            else -> LogUtils.debug("", "response: $code")
        }
    }

    /**
     * Creates the shared secure preferences on first use, with the same arguments ClearAppDataJob
     * uses, then writes the value; a null value is passed on unchanged.
     */
    private fun saveSecurePreference(key: String, value: String?) {
        val application = BaseApplication.getBApp()
        if (AppPreferences.securePreferences == null) {
            AppPreferences.securePreferences = SecurePreferences(application, "Pref1", 0, true)
        }
        AppPreferences.securePreferences!!.putString(key, value)
    }

    /**
     * With neither data nor action, the launch counts as coming from the home screen. The branches
     * are tried in order and the first match wins: /outlink keeps the whole URI, /link keeps the
     * last path segment, /expiration and /compliance keep the query string, and /req_mng keeps the
     * whole encoded path. Example: path /drive/link/abc123 sets deepLinkPath to abc123 and
     * openedFromExternal to false.
     */
    fun handleDeepLink() {
        if (intent.data == null && intent.action == null) {
            BaseApplication.launchedFromHome = true
        }

        // A URI without an encoded path leaves every deep-link field untouched.
        val appLinkData: Uri? = intent?.data
        appLinkData?.encodedPath?.let {
            when {
                it.contains("/outlink") -> BaseApplication.deepLinkPath = (appLinkData.toString())
                it.contains("/link") -> {
                    val startIndex = appLinkData.encodedPath!!.lastIndexOf("/")
                    if (startIndex != -1) {
                        BaseApplication.deepLinkPath = appLinkData.encodedPath!!.substring(startIndex + 1)
                        BaseApplication.openedFromExternal = false
                    }
                }
                it.contains("/expiration") or it.contains("/compliance") -> {
                    BaseApplication.notificationType = appLinkData.query
                    BaseApplication.openedFromExternal = false
                }
                it.contains("/req_mng") -> {
                    BaseApplication.notificationType = appLinkData.encodedPath
                    BaseApplication.openedFromExternal = false
                }
            }
        }
    }

    /**
     * Replaces the first entry with the same fileId and returns; a model that is not in the list
     * is not added.
     */
    fun updatePendingFile(model: UploadFileModel) {
        val list = pendingUploadFiles
        if (list.isNotEmpty()) {
            for (i in 0 until list.size) {
                if (model.fileId == list[i].fileId) {
                    pendingUploadFiles[i] = model
                    return
                }
            }
        }
    }

    /**
     * Deletes each child of cacheDir recursively but keeps the directory itself. Any exception
     * ends the loop and is only logged.
     */
    fun clearCacheFiles() {
        try {
            cacheDir.listFiles()?.forEach { file ->
                if (file.exists()) {
                    LogUtils.debug("clearCacheFiles", "$file")
                    file.deleteRecursively()
                } else {
                    LogUtils.debug("clearCacheFiles", "NotDel $file")
                }
            }
        } catch (e: Exception) {
            LogUtils.debug("clearCacheFiles", "Exception")
        }
    }

    /**
     * statusFile is set to 1 by any callback. If it is still 0 after 30 s, a failure toast is
     * shown and dismissProgressDialog is called at 30 s.
     */
    fun openDocumentViewer(
        objId: String,
        name: String,
        onpstId: String,
        listener: PdfContentInfo.OnReadChunkDataListener
    ) {
        // set to 1 once the conversion has finished one way or another
        var statusFile = 0
        // Offline, the network alert retries the whole call with the same arguments.
        if (isNetworkTypeConnected(0)) {
            try {
                showProgressDialog(false)
                // Handed to PdfConvertCallback. Success opens FileViewActivity with the converted
                // content's id; failure shows the conversion-failed toast.
                val openListener = object : OnOpenListener {
                    override fun failToOpen(info: ContentInfo?, code: Const.ErrorCode?) {
                        dismissProgressDialog()
                        statusFile = 1
                        showToast(this@BaseActivity, getString(R.string.file_conversion_failed_message))
                    }

                    override fun successToOpen(contentInfo: ContentInfo, result: Int) {
                        dismissProgressDialog()
                        statusFile = 1
                        val intent = Intent()
                        intent.setClass(this@BaseActivity, FileViewActivity::class.java)
                        intent.putExtra("ARGUMENT_CONTENT_ID", contentInfo.contentId)
                        startActivity(intent)
                    }
                }
                // Receives result codes from PdfConvertCallback. Codes 003 to 007 each map to a
                // message, 005 as an alert rather than a toast, and any other non-empty code is
                // shown as it is. An empty code dismisses the dialog without a message.
                val dismissProgressBar: (String) -> Unit = { code ->
                    if (!TextUtils.isEmpty(code)) {
                        when (code) {
                            "003" -> showToast(this, getString(R.string.file_conversion_failed_message))
                            "004" -> showToast(this, getString(R.string.unsupported_file_extension_by_viewer))
                            "005" -> showAlertDialog(
                                null,
                                getString(R.string.file_deleted_or_no_access),
                                getString(R.string.Ok),
                                ""
                            )
                            "006" -> showToast(this, getString(R.string.taking_too_long_to_convert))
                            "007" -> showToast(this, getString(R.string.failed_to_convert))
                            else -> showToast(this, code)
                        }
                    }
                    dismissProgressDialog()
                    statusFile = 1
                }
                // The response is handled by PdfConvertCallback, which reports back through
                // dismissProgressBar, listener and openListener.
                ApiClientFactory.createApi().convertPdfFile(objId, "", onpstId)
                    .enqueue(PdfConvertCallback(dismissProgressBar, listener, name, objId, onpstId, openListener))
                // A callback arriving after the 30 s check still calls dismissProgressDialog
                // again, which the count clamps at 0.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (statusFile == 0) {
                        showToast(this, getString(R.string.file_conversion_failed_message))
                        dismissProgressDialog()
                    }
                }, 30000L)
            } catch (e: Exception) {
                // An exception during setup releases the wait dialog shown above.
                dismissProgressDialog()
            }
        } else if (this is DashboardActivity) {
            showNetworkErrorAlert({ openDocumentViewer(objId, name, onpstId, listener) })
        } else {
            showNetworkErrorAlert({ openDocumentViewer(objId, name, onpstId, listener) })
        }
    }

    /**
     * A fileName without a "." has no extension, so the timestamp goes at its end. The unique name puts a
     * millisecond timestamp before the extension, so "report.pdf" becomes "report_<millis>.pdf".
     * The File refers to a bare name that is not on disk, so sizes start at 0 and are filled in by
     * progress callbacks. The upload path is taken from the argument first, then
     * BaseApplication.uploadPath, then the default.
     */
    open fun saveAndDownloadSingleFile(
        fileName: String?,
        objtId: String,
        onpstId: String,
        type: String,
        uploadPath: String = "",
        callback: ActionHandler?
    ) {
        if (checkStoragePermission(callback)) {
            // A new download clears the global stop and pause flags first.
            BaseApplication.downloadStopped = false
            BaseApplication.downloadPaused = false
            if (fileName != null) {
                // lastIndexOf finds the final dot, so only the last extension is split off:
                // a.b.txt becomes a.b_<millis>.txt.
                val dotIndex = fileName.lastIndexOf(".").let { if (it < 0) fileName.length else it }
                val extension = fileName.substring(dotIndex)
                val baseName = fileName.substring(0, dotIndex)
                val uniqueName = baseName + '_' + System.currentTimeMillis() + extension
                // The model id comes from a separate clock read, so it can differ by a few
                // milliseconds from the time in the file name.
                val currentTimeMillis = System.currentTimeMillis()
                val model = UploadFileModel(currentTimeMillis)
                val file = File(uniqueName)
                model.fileName = file.name
                model.filePath = file.path
                model.fileSize = file.length()
                model.restFileSize = file.length()
                model.fileProgress = 0
                // Status stays 1 until PRDownloader starts; downloadFile then moves it to 2 and,
                // at 100 percent, to 4.
                model.fileStatus = 1
                model.onpstid = onpstId
                model.obj = objtId
                // tuid is null when no token is held.
                model.tuid = authToken?.auth?.tuid
                if (uploadPath.isNotEmpty()) {
                    model.uploadPath = uploadPath
                } else if (BaseApplication.uploadPath != null) {
                    model.uploadPath = BaseApplication.uploadPath
                } else {
                    model.uploadPath = AppConfig.defaultUploadPath
                }
                model.transferType = type
                downloadFile(model)
            }
        }
    }

    /**
     * Starts a PRDownloader download into the drive folder on external storage. Its start and
     * progress listeners keep uploadModel, pendingUploadFiles and TransferManager in step.
     * Requires authToken to be set, since tuid and the encrypted content header come from it.
     */
    fun downloadFile(uploadModel: UploadFileModel) {
        val onStartOrResume = OnStartOrResumeListener {
            uploadModel.fileStatus = 2
            updatePendingFile(uploadModel)
            TransferManager.updateTransfer(uploadModel)
        }
        val onProgress = OnProgressListener { progress ->
            val progressPercent = if (progress != null) progress.currentBytes * 100 / progress.totalBytes else null
            val percent = progressPercent?.toInt()
            if (percent!! < 100) {
                uploadModel.fileStatus = 2
            } else {
                uploadModel.fileStatus = 4
            }
            uploadModel.startChunk = 0
            uploadModel.endChunk = progress.currentBytes.toInt()
            uploadModel.restFileSize = progress.totalBytes - progress.currentBytes.toInt()
            uploadModel.fileProgress = progressPercent!!.toInt()
            updatePendingFile(uploadModel)
            TransferManager.updateTransfer(uploadModel)
        }
        val tuid = authToken!!.auth.tuid
        // The HMAC input is the download path with obj and onpstid appended without a separator.
        // It is sent as the hmac header and also passed with tuid to CryptoUtils.encrypt to build
        // contont-text.
        val hmac = generateHmac("/drive/v1/file-download/" + uploadModel.obj + uploadModel.onpstid)
        val contentText = CryptoUtils.encrypt(tuid, hmac!!)
        // The folder is created before the request so PRDownloader has a directory to write into.
        val downloadDir = File(Environment.getExternalStorageDirectory().toString() + BaseIntroActivity.driveFolderPath)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        // Only obj is in the URL path; onpstid goes in the onpstId query parameter.
        val urlString = app.network.api.ServerConfig.baseUrl() + "/drive/v1/file-download/" + uploadModel.obj +
                "?onpstId=" + uploadModel.onpstid
        val dirPath =
            File(Environment.getExternalStorageDirectory().toString() + BaseIntroActivity.driveFolderPath).absolutePath
        val downloadRequest = PRDownloader.download(urlString, dirPath, uploadModel.fileName)
            .setHeader("Accept-Language", Locale.getDefault().toString())
            .setHeader("tuid", authToken?.auth?.tuid)
            .setHeader("contont-text", contentText)
            .setHeader("hmac", hmac)
            .setHeader("Cache-Control", "no-cache")
            .setPriority(Priority.HIGH)
            .build()
        // Listeners are attached before start, and start returns the id stored as downloadId.
        downloadRequest.setOnStartOrResumeListener(onStartOrResume)
            .setOnProgressListener(onProgress)
        uploadModel.downloadId = downloadRequest.start(UploadProgressListener(uploadModel, this)).toLong()
        // An entry with the same downloadId means the download is already tracked. Otherwise it
        // goes to the front of pendingUploadFiles and is registered with the transfer service off
        // the main thread.
        val sameDownloads = pendingUploadFiles.filter { it.downloadId == uploadModel.downloadId }
        if (sameDownloads.isEmpty() || sameDownloads[0] == null) {
            pendingUploadFiles.add(0, uploadModel)
            AsyncTask.execute { TransferManager.transferService?.addDownload(uploadModel) }
        }
    }

    /**
     * Shared by every screen. pendingUploadFiles holds the downloads seeded in onUploadListChanged
     * and added by downloadFile; ClearAppDataJob empties it on sign-out.
     */
    companion object {
        var loggedInUser: User? = null
        var pendingUploadFiles: ArrayList<UploadFileModel> = arrayListOf()
    }

    /**
     * Number of outstanding showProgressDialog calls; see dismissProgressDialog.
     */
    var progressDialogCount = 0
    /**
     * One dialog per activity, created on first show or dismiss, and not closed by touches outside
     * it.
     */
    val waitDialog: CommonDialogFragment by lazy {
        CommonDialogFragment().apply {
            arguments = Bundle().apply { putInt("style", 22) }
            canceledOnTouchOutside = false
        }
    }
    lateinit var viewUserDataModel : UserViewModel

    /**
     * Nullable, so each use here is a safe call.
     */
    var profileViewModel: ProfileViewModel? = null

    /**
     * Plain findViewById lookup that subclasses can override.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    /** The theme stored when this screen was created. */
    var currentTheme: String? = null

    /** Applies the stored theme choice: always dark, the device's night setting, or light. */
    private fun checkDeviceTheme() {
        // A missing option counts as empty and gives the light theme. Example: device_theme_mode
        // with the system in light mode also gives Theme_Light.
        val option = AppPreferences.getThemeOption(this) ?: ""
        UiUtils.applyTheme(
            this,
            when {
                option.contains("night_theme_mode") -> "Theme_Dark_White"
                option.contains("device_theme_mode") && UiUtils.isSystemDarkMode(this) -> "Theme_Dark_White"
                else -> "Theme_Light"
            }
        )
    }

    /** Removes the transfer progress notification. */
    fun stopTransferNotification() {
        // Cancels notification id 0 when a notification manager exists.
        BaseApplication.notificationManager?.cancel(0)
    }

    /**
     * True when the app may write the download folder; otherwise access is requested (all-files
     * access from Android 11, the storage permission before) and false is returned.
     */
    fun checkStoragePermission(listener: ActionHandler?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) return true
            // Opens the all-files access settings page for this package. The result is not
            // awaited, so the caller gets false and has to try again later.
            startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", packageName, null)))
            return false
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return true
        // Below Android 11, the permission is requested with request code 0 and false is returned
        // at once.
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        return false
    }
}
