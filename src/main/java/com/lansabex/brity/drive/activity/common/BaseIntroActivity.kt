/*
 * Runs the app's startup sequence: it resets global app state, keeps any files shared into the app
 * as a pending intent, and resets unfinished download records. It then chains the SSO agent check,
 * the stream package check, the permission check, login, and routing on the login result. Shared
 * state lives in BaseApplication statics and in listener slots on LoginManager, PermissionChecker
 * and SsoAgentManager, and onDestroy clears those slots. A single file is copied on a background
 * executor, and the result is posted back through the main handler. onCreate must create the job
 * before it launches the startup coroutine and must register the login callbacks before the chain
 * can reach LoginManager.login.
 */
package com.lansabex.brity.drive.activity.common

import android.Manifest
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import com.google.gson.JsonElement
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.BaseLoginActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.notification.NotificationData
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import app.auth.LoginManager
import app.auth.SessionStore
import app.auth.TokenHolder
import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.selection.SelectionListener
import app.ui.helper.KnoxLogger
import app.ui.helper.PermissionChecker
import app.ui.helper.SsoAgentManager
import app.network.api2.ApiRequests
import app.upload.progress.AppLogger
import app.upload.progress.createDriveFolder
import app.media.files.DateUtils
import app.media.files.ImageFileHelper
import app.media.files.NotificationHolder
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.upload.util.UploadWorkUtil
import app.drive.login.listeners.LoginActionHandler as DeviceLimitActionHandler
import app.drive.common.listeners.ConnectionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * Acts as PermissionChecker's listener through onSelectionClear and onSelectionChanged, and as
 * LoginManager's login callback through onNetworkResult.
 */
class BaseIntroActivity : BaseLoginActivity(), SelectionListener, NetworkResultListener<AppData> {
    /**
     * Set in onCreate after setContentView. showSettingsDialog and requestMissingPermissions
     * dereference it with !!, so they must only run after onCreate.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Filled from the "session_expire" launch extra. When it is true, checkSsoAgent skips
     * registering the ConnectionListener.
     */
    var sessionExpired = false
    /**
     * Runs resolveSharedFile off the main thread. onDestroy shuts it down, which stops it
     * accepting new tasks but lets a copy that is already queued finish.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Brings results from the executor thread back to the main thread, where the pending intent is
     * assigned.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Scopes launch to the main thread and to the job created in onCreate, so job.cancel in
     * onDestroy also cancels the startup coroutine.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    /**
     * Starts the log file and LoginManager.login. proceedToNext, the network-error retry and a
     * successful device change all reuse it.
     */
    private val proceedAction = Runnable {
        initAppServices(this)
    }

    /**
     * Wraps the change-device API call so the device-limit handler can trigger it.
     */
    private val deviceChangeAction = Runnable {
        checkDeviceRegistration(this)
    }

    /**
     * Returning `deviceChangeAction` makes the device-limit handler start a device change, which
     * re-runs the login on success.
     */
    override fun getDeviceLimitAction(): Runnable {
        return deviceChangeAction
    }

    /**
     * Registers this screen for the results and errors LoginManager reports; onDestroy clears
     * them again.
     */
    private fun initLoginComponents() {
        LoginManager.loginCallback = this
        LoginManager.errorListener = showAlertCallback
    }

    /**
     * Reached when the permission check clears without a first-time prompt, when every requested
     * permission is granted, or when the explanation is accepted with no denied list.
     */
    fun proceedToNext() {
        progressBar?.visibility = View.VISIBLE
        proceedAction.run()
    }

    /**
     * Hides the progress bar while dialogs may appear, and registers this activity as the listener
     * before the check runs so the check's callbacks come back here.
     */
    fun startIntroFlow() {
        progressBar?.visibility = View.INVISIBLE
        PermissionChecker.permissionListener = this
        PermissionChecker.checkPermissions()
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. So an installed
     * stream package leads to confirmUninstall and an absent one continues the flow.
     * KnoxLogger.initLogFile runs afterwards in both cases.
     */
    fun checkStreamPackage() {
        try {
            packageManager.getPackageInfo("com.lansabex.brity.esns", 0)
            confirmUninstall()
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.info(TAG, "Stream package is not installed! Continue the process...")
            startIntroFlow()
        }
        KnoxLogger.initLogFile(this)
    }

    /**
     * Action 1001 opens this app's system details page and flags awaitingFileAccess so that
     * onResume reruns the permission check on return. Action 1002 closes the screen.
     */
    fun showSettingsDialog() {
        progressBar!!.visibility = View.INVISIBLE
        showAlertDialog(
            getString(R.string.app_permissions_title), getString(R.string.guide_setting_process),
            getString(R.string.settings).uppercase(Locale.getDefault()), getString(R.string.cancel)
        ) { action: Int ->
            when (action) {
                1001 -> {
                    val intentSettings = Intent()
                    intentSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intentSettings.addCategory(Intent.CATEGORY_DEFAULT)
                    intentSettings.data = Uri.parse("package:$packageName")
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back
                    // stack and the recents list once the user leaves it.
                    intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intentSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intentSettings)
                    awaitingFileAccess = true
                }

                1002 -> finish()
            }
        }
    }

    override fun onSelectionClear() {
        // The key defaults to true, so a fresh install always shows the permission explanation
        // once. Passing null makes accepting it go straight to login with no system request.
        val preferences =
            getSharedPreferences("PERMISSION_PREFERENCE", MODE_PRIVATE)
        val FIRST_TIME = preferences.getBoolean("FIRST_TIME_MAJOR_PERMISSION", true)
        if (FIRST_TIME) {
            requestMissingPermissions(null)
        } else {
            proceedToNext()
        }
    }

    fun saveFirstTimeFlag(boolValue: Boolean) {
        val preferences =
            getSharedPreferences("PERMISSION_PREFERENCE", MODE_PRIVATE)
        // apply writes asynchronously. A read right after still sees the new value through the
        // same SharedPreferences instance.
        preferences.edit().putBoolean("FIRST_TIME_MAJOR_PERMISSION", boolValue).apply()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 151 is handled. RESULT_OK resumes the intro flow, RESULT_CANCELED asks
        // about uninstalling again, and any other result code is ignored.
        if (requestCode == 151) {
            when (resultCode) {
                RESULT_OK -> startIntroFlow()
                RESULT_CANCELED -> confirmUninstall()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        applyFontScale(configuration, 1f)
        setContentView(R.layout.activity_intro_unity)
        // Must be assigned before the launch below, because coroutineContext reads job.
        job = Job()
        progressBar = findViewById(R.id.progressBar)
        // Clears statics left by an earlier run, so a stale upload path, pending intent or session
        // key cannot carry over into this launch.
        BaseApplication.versionUploadPath = null
        createDriveFolder()
        AppPreferences.setDataType(this, 0)
        BaseApplication.pendingIntent = null
        BaseApplication.sessionKey = null
        val intent = intent
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // Carries read and write grant flags. It becomes BaseApplication.pendingIntent only once
        // at least one shared file has been copied.
        val newIntent = android.content.Intent()
        newIntent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        newIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val action = intent.action
        if (action != null) {
            // The files are copied one by one on the main thread into the cache under
            // driveFolderPath. An item whose copy returns null is skipped without stopping the
            // rest.
            if (action == Intent.ACTION_SEND_MULTIPLE) {
                if (intent.clipData != null) {
                    val uris: ArrayList<Uri> = ArrayList<Uri>()

                    val clipData = intent.clipData
                    if (clipData != null) {
                        val count = clipData.itemCount
                        for (i in 0 until count) {
                            val uri = clipData.getItemAt(i).uri
                            val result = ImageFileHelper.saveToCache(this, uri, driveFolderPath) ?: continue
                            uris.add(Uri.parse(result))
                        }
                    }
                    // The first copied URI builds the ClipData through the content resolver, and
                    // each later one is added as an item. For example, 3 shared files with 1
                    // failed copy give a ClipData of 2 items.
                    if (uris.size > 0) {
                        val clipData = ClipData.newUri(this.contentResolver, this.packageName, uris[0])

                        var i = 1
                        val n = uris.size
                        while (i < n) {
                            clipData.addItem(ClipData.Item(uris[i]))
                            i++
                        }
                        newIntent.setClipData(clipData)
                        BaseApplication.pendingIntent = newIntent
                    }
                }
            } else if (action == Intent.ACTION_SEND) {
                // The copy runs on the executor, so pendingIntent is set later, on the main
                // thread. It can still be null when onCreate returns.
                val extraStream = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (extraStream != null) {
                    executor.execute { resolveSharedFile(this, extraStream, newIntent) }
                }
            }
        }

        val launchIntent = this.intent
        if (launchIntent != null) {
            // Exits before the login wiring. The static resets and the share handling above have
            // already run by this point.
            if (launchIntent.getBooleanExtra("extra.app.exit", false)) {
                finish()
                return
            }
            if (launchIntent.hasExtra("configType")) {
                AppLogger.error("BaseIntroActivity", "Notification intent found")
                // A "configType" extra marks a launch from a notification. Its value is kept in
                // NotificationHolder, and openNotification is raised for later screens.
                NotificationHolder.notificationData = NotificationData(launchIntent.getStringExtra("configType"))
                BaseApplication.openNotification = true
            }
            sessionExpired = launchIntent.getBooleanExtra("session_expire", false)
        }
        // Must come before checkSsoAgent, since that chain ends in LoginManager.login, whose
        // results must reach this activity.
        initLoginComponents()

        launch {
            // Reset leftover download records before continuing
            withContext(Dispatchers.IO) {
                // Download records with fileStatus 4 or 3 are left as they are, and every other
                // one is set back to 0 and written back. For example, statuses 1, 3, 4 and 2 leave
                // the records with 1 and 2 at 0.
                val dao = UploadWorkUtil.dao
                if (dao != null) {
                    val listDownloads = dao.getUploadFiles("download").filter {
                        (it.fileStatus != 4)
                    }
                    val downloadsToReset = listDownloads
                        .filter { (it.fileStatus != 3) }
                    if (!downloadsToReset.isEmpty()) {
                        for (i in downloadsToReset.indices) {
                            downloadsToReset[i].fileStatus = 0
                            dao.updateProgressByDownloadId(
                                downloadsToReset[i].downloadId,
                                downloadsToReset[i].fileStatus,
                                downloadsToReset[i].fileProgress,
                                downloadsToReset[i].restFileSize?.toInt()!!
                            )
                        }
                    }
                }
            }
            // Runs on the main thread only after the IO reset finishes, so records are reset
            // before the login chain starts.
            checkSsoAgent(this@BaseIntroActivity)
        }

        // Runs before the launched coroutine body, because Dispatchers.Main posts the coroutine
        // instead of running it at once.
        handleDeepLink()
    }

    override fun onDestroy() {
        super.onDestroy()
        PermissionChecker.permissionListener = null
        SsoAgentManager.listener = null
        // The login slots are cleared only while they still point at this activity, so another
        // screen that has since taken them keeps its callbacks.
        if (this == LoginManager.loginCallback) {
            LoginManager.loginCallback = null
            LoginManager.errorListener = null
        }
        job.cancel()
        executor.shutdown()
    }

    // Handle permission results
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 10001 is the request code that requestMissingPermissions uses.
        if (requestCode == 10001) {
            // Map permissions to results
            val permissionResults: MutableMap<String, Int> =
                HashMap()
            // Pairs each permission with its grant result by index, relying on the two arrays
            // being parallel.
            for (i in permissions.indices) {
                permissionResults[permissions[i]] = grantResults[i]
            }

            // Check if all required permissions were granted
            var allGranted = true
            // Only permissions present in this result count. A required permission missing from
            // the arrays does not set allGranted to false.
            for (permission in PermissionChecker.getRequiredPermissions()) {
                val result = permissionResults[permission]
                if (result != null && result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }

            if (allGranted) {
                // All permissions granted, proceed
                proceedToNext()
            } else {
                // Some permissions denied, show settings dialog
                showSettingsDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val application = BaseApplication.instance
        if (application != null) {
            // Creates the main preferences lazily if they do not exist yet, then sets "upload_ui"
            // on every resume.
            if (AppPreferences.mainPrefs == null) AppPreferences.mainPrefs = SharedPrefs(
                application, "Pref1", Context.MODE_PRIVATE, true
            )
            AppPreferences.mainPrefs!!.putBoolean("upload_ui", true)
        }
        // True only after the settings page was opened from showSettingsDialog, so returning from
        // it reruns the permission check once.
        if (awaitingFileAccess) {
            awaitingFileAccess = false
            startIntroFlow()
        }
        // Transfer counters and flags are zeroed each time this screen resumes.
        BaseApplication.completedUploadCount = 0
        BaseApplication.completedDownloadCount = 0
        BaseApplication.downloading = false
        BaseApplication.uploading = false
    }

    override fun onNetworkResult(response: NetworkModel<AppData>) {
        // Converts the raw result code to a NetworkResult, and the when below picks the screen's
        // reaction from it.
        val networkResult = NetworkResult.fromResultCode(response.resultCode)
        AppLogger.info(
            "BaseIntroActivity",
            "result : ${networkResult.name}"
        )

        when (networkResult) {
            NetworkResult.NETWORK_ERROR -> {
                AppLogger.error(
                    TAG,
                    "[API] NETWORK_ERROR : " + networkResult.name + ", CodeValue : " + networkResult.codeValue
                )
                // Retry re-runs the login through `proceedAction`. The other choice finishes this
                // activity.
                showNetworkErrorAlert(proceedAction, Runnable { finishActivity(this) })
            }

            else -> when (networkResult) {
                // A successful login hands off to routeStartup to choose the next screen.
                NetworkResult.SUCCESS -> routeStartup()

                // After the session is cleared, the login screen opens only if the current
                // foreground activity is a BaseActivity. Otherwise nothing further happens here.
                NetworkResult.AUTH_INVALID_TOKEN -> {
                    SessionStore.clearSession()
                    val currentActivity = BaseApplication.currentActivity
                    if (currentActivity is BaseActivity) {
                        currentActivity.navigateToLogin()
                    }
                }

                NetworkResult.APP_UPDATE_AVAILABLE -> showAppUpdateDialog(this)
                NetworkResult.EXCEED_ALLOWED_DEVICE_COUNT -> {
                    // Hides the progress bar so the device-limit dialog is not shown over a
                    // running spinner.
                    progressBar?.visibility = View.GONE
                    showAlertDialog(
                        null,
                        getString(R.string.device_count_exceed_message),
                        null,
                        getString(R.string.cancel),
                        DeviceLimitActionHandler(this)
                    )
                }

                // Both actions are empty, so the dialog only dismisses and the login flow stops
                // here.
                NetworkResult.REQUIRE_NEW_TERMS_OF_AGREE -> {
                    progressBar?.visibility = View.GONE
                    showAlert(
                        getString(R.string.new_terms_agree), getString(R.string.Ok),
                        null, Runnable { }, Runnable { })
                }

                // Confirming closes this screen.
                NetworkResult.EXTERNAL_ENVIRONMENT_ACCESS_DENIED -> {
                    showAlert(
                        getString(R.string.external_environment_access_devied),
                        getString(R.string.Ok),
                        null,
                        Runnable {
                            finish()
                        },
                        null
                    )
                }

                // The alert's action does nothing more, so the flow stays on this screen.
                NetworkResult.REQUIRE_SET_NEW_PASSWORD -> {
                    dismissProgressDialog()
                    showAlert(
                        getString(R.string.terms_and_condition_agreement_pending_message),
                        getString(R.string.Ok),
                        null,
                        Runnable { },
                        null
                    )
                }

                NetworkResult.AUTH_USER_EXPIRED_DATE -> {
                    dismissProgressDialog()
                    // accessExpirationTime is read as epoch milliseconds from the response data.
                    // Null data, a non-object value or a missing key are caught and logged, and
                    // the current time is kept. For example, with no key the message shows the
                    // present moment as "yyyy-MM-dd HH:mm".
                    var expirationTime = System.currentTimeMillis()
                    try {
                        val jsonData: JsonElement = Objects.requireNonNull(response.data) as JsonElement
                        expirationTime =
                            jsonData.asJsonObject["accessExpirationTime"].asLong
                    } catch (e: Exception) {
                        AppLogger.error(BaseLoginActivity.TAG, "expirationTime : " + e.message)
                    }
                    var message = getString(R.string.user_use_terms_expired_ext)
                    message = String.format(
                        message, DateUtils.formatDate(
                            "yyyy-MM-dd HH:mm",
                            Date(expirationTime)
                        )
                    )
                    showAlert(message, getString(R.string.Confirm), null, Runnable {
                        finish()
                    }, null)
                }

                NetworkResult.AUTH_USER_DATE_EXTEND_PROCESSING -> {
                    dismissProgressDialog()
                    // Uses the same parsing and fallback to the current time as the expired-user
                    // case. Confirming only dismisses, and the screen stays open.
                    var expirationTime = System.currentTimeMillis()
                    try {
                        val jsonData: JsonElement =
                            Objects.requireNonNull(response.data) as JsonElement
                        expirationTime =
                            jsonData.asJsonObject["accessExpirationTime"].asLong
                    } catch (e: Exception) {
                        AppLogger.error(BaseLoginActivity.TAG, "expirationTime : " + e.message)
                    }
                    val message = String.format(
                        getString(R.string.user_grant_approval_processing),
                        DateUtils.formatDate(
                            "yyyy-MM-dd HH:mm",
                            Date(expirationTime)
                        )
                    )
                    showAlert(
                        message, getString(R.string.Confirm),
                        null, Runnable { }, null
                    )
                }

                NetworkResult.AUTH_SSO_TOKEN_EXPIRED -> {
                    dismissProgressDialog()
                    // Clears the passcode and the local tokens, then either asks a connected SSO
                    // agent for a new token or falls back to the storage and login check.
                    AppPreferences.setAppPasscode(BaseApplication.instance, null)
                    TokenHolder.logout()

                    if (SsoAgentManager.isAgentConnected()) {
                        SsoAgentManager.requestToken()
                    } else {
                        checkStorageAndLogin()
                    }
                }

                NetworkResult.AUTH_TOKEN_EXPIRED -> {
                    // A known user id means a local session exists, so the lock screen is shown
                    // instead of a full login.
                    if (TokenHolder.getUser()?.userId != null) {
                        openLockScreen()
                    } else {
                        checkStorageAndLogin()
                    }
                }

                else -> checkStorageAndLogin()
            }
        }
    }

    override fun onSelectionChanged(deniedPermissions: ArrayList<String>) {
        AppLogger.debug(TAG, "denied permission size : " + deniedPermissions.size)
        // Creates the main preferences if no earlier path has done so.
        if (AppPreferences.mainPrefs == null) AppPreferences.mainPrefs = SharedPrefs(
            this,
            "Pref1", Context.MODE_PRIVATE, true
        )
        val gcmUpdateVersion = AppPreferences.mainPrefs!!.getInt(
            "gcm_registraion_version_code",
            0
        )
        var currentVersion: Int
        val context = BaseApplication.instance
        try {
            currentVersion =
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.warnWithThrowable("e", "Could not get package name: ", e)
            currentVersion = 0
        }
        // After an upgrade with permissions still denied, the first-time flag is reset so the
        // explanation shows again. For example, a stored version of 0, a current version of 120
        // and 2 denied permissions set the flag to true.
        if (deniedPermissions.size > 0 && currentVersion > gcmUpdateVersion) saveFirstTimeFlag(true)
        // When the rationale applies to all three permissions, the request is made again directly.
        // Otherwise the first launch gets the explanation dialog, and later launches are sent to
        // the settings dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
        ) {
            requestMissingPermissions(deniedPermissions)
        } else {
            val preferences =
                getSharedPreferences("PERMISSION_PREFERENCE", MODE_PRIVATE)
            val FIRST_TIME = preferences.getBoolean("FIRST_TIME_MAJOR_PERMISSION", true)
            if (FIRST_TIME) {
                requestMissingPermissions(deniedPermissions)
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * Action 1001 clears the first-time flag, so later launches skip this explanation. It then
     * either logs in (null list) or requests the denied permissions with code 10001, which
     * onRequestPermissionsResult handles. Action 1002 closes the screen.
     */
    fun requestMissingPermissions(deniedPermissions: ArrayList<String>?) {
        progressBar!!.visibility = View.INVISIBLE
        val msg = StringBuilder()
        msg.append(resources.getText(R.string.app_permissions_desc)).append("\r\n\r\n")
        msg.append(resources.getText(R.string.mandatory_permissions)).append("\r\n")
        msg.append(resources.getText(R.string.storage_permissions_desc)).append("\r\n\r\n")

        showAlertDialog(
            getString(R.string.app_permissions_title),
            msg.toString()
        ) { action ->
            when (action) {
                1001 -> {
                    saveFirstTimeFlag(false)
                    if (deniedPermissions == null) {
                        proceedToNext()
                    } else {
                        val permissionString = deniedPermissions.toTypedArray<String>()
                        ActivityCompat.requestPermissions(
                            this@BaseIntroActivity, permissionString,
                            10001
                        )
                    }
                }

                1002 -> finish()
            }
        }
    }

    /**
     * Runs on the executor thread. saveToCache can return null, and attachScannedFile handles that
     * on the main thread.
     */
    private fun resolveSharedFile(context: BaseIntroActivity, uri: Uri, newIntent: Intent) {
        val scannedFile = ImageFileHelper.saveToCache(context, uri, driveFolderPath)

        mainHandler.post {
            attachScannedFile(scannedFile, newIntent)
        }
    }

    private fun attachScannedFile(scannedFile: String?, newIntent: Intent) {
        // A null copy leaves pendingIntent as onCreate cleared it, which is null.
        if (scannedFile != null) {
            AppLogger.info("ExternalStorage", "Scanned $scannedFile:")
            // Uses a raw URI clip with no label, and also puts the same URI into
            // MediaStore.EXTRA_OUTPUT for whoever reads the pending intent.
            val clipData = ClipData.newRawUri(null, Uri.parse(scannedFile))
            newIntent.clipData = clipData
            newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(scannedFile))
            BaseApplication.pendingIntent = newIntent
        }
    }

    companion object {
        val TAG: String = BaseIntroActivity::class.java.getSimpleName()
        /**
         * A mutable shared value that every share-copy call passes to saveToCache as the target
         * folder.
         */
        var driveFolderPath = "/Drive"

        /**
         * The companion lambdas take the activity as a parameter, so the runnables above can call
         * them without the companion holding on to an instance.
         */
        private val initAppServices = { activity: BaseIntroActivity ->
            KnoxLogger.initLogFile(activity)
            LoginManager.login(activity)
        }

        private val finishActivity = { activity: BaseIntroActivity -> activity.finish() }

        /**
         * Shows progress while the change-device call runs. A resultCode of 200 reruns the login
         * through proceedAction, and 0 is logged as a network error.
         */
        private val checkDeviceRegistration = { activity: BaseIntroActivity ->
            activity.progressBar?.visibility = View.VISIBLE
            ApiRequests.changeDevice(object : ResultCallback {
                override fun onResponse(response: Any?) {
                    val apiResponse = response as ApiResponse<*>?
                    if (apiResponse!!.resultCode == 200) {
                        activity.proceedAction.run()
                    } else if (apiResponse.resultCode == 0) {
                        AppLogger.error(
                            TAG,
                            "[API] NETWORK_ERROR : Change device, CodeValue : " + apiResponse.resultCode
                        )
                    }
                }

                override fun onFailure(t: Throwable) {
                    // A transport failure only hides the progress bar, and no retry or message
                    // follows.
                    activity.progressBar?.visibility = View.GONE
                }
            })
        }

        /**
         * Logs the SSO agent state and continues with [checkStreamPackage].
         * If the agent is connected and the app was launched after a session expiry,
         * a connection listener is registered first.
         *
         * @param activity The intro activity from which this method is called.
         */
        fun checkSsoAgent(activity: BaseIntroActivity) {
            // The second logged value is the negation of sessionExpired, so "true" there means the
            // session has not expired.
            AppLogger.error(
                TAG, ("checkForSSOAgent --- 1. " + SsoAgentManager.isAgentConnected()
                        + ", " + !activity.sessionExpired)
            )
            // Both branches continue with checkStreamPackage. The only difference is that a
            // connection listener, which takes the agent's token, is registered unless the session
            // has expired.
            if (SsoAgentManager.isAgentConnected()) {
                if (!activity.sessionExpired) {
                    SsoAgentManager.listener = ConnectionListener()
                }
                activity.checkStreamPackage()
            } else {
                activity.checkStreamPackage()
            }
        }
    }
}
