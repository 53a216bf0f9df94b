/*
 * Process-wide application object: on creation it stores itself as the static instance and, when
 * RConst enables it, runs a set of root and tamper probes that hand off to restartApp() and abort
 * startup if any one trips. It then sets up debugging, crash handling, the downloader and the SSO
 * agent binding, and registers itself as the lifecycle callback for every activity. On each
 * resume, from TokenHolder's expiry state and the activity's marker interfaces, it decides whether
 * to enable the passcode lock, run the permission check or send the user back to the intro screen.
 * The companion object holds shared mutable state that screens read and write directly, plus
 * accessor functions whose JVM names avoid clashing with property getters.
 */
package com.lansabex.brity.drive.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.multidex.MultiDex
import com.facebook.stetho.Stetho
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.BaseIntroActivity
import com.lansabex.brity.drive.activity.common.ChannelLink
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.share.DrivePair
import com.lansabex.brity.drive.fragment.addRegisterPartner.SearchDepartmentItem
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import e.g.a.a.g.selection.SelectionListener
import app.crash.CrashHandler
import app.ui.helper.PermissionChecker
import app.ui.helper.SsoAgentManager
import app.auth.PassCodeManager
import app.auth.TokenHolder
import app.upload.progress.AppLogger
import app.upload.util.SecurityChecker
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.device.identity.restartApp
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Scanner

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Read and cleared on each resume; while true, the next resumed activity is replaced by the
     * intro screen instead of going through the token and passcode logic.
     */
    private var introPending = false

    /**
     * Attach base context.
     *
     * @param base the base
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        try {
            // Installs the secondary dex files before any class from them loads; a
            // RuntimeException is only printed, so startup continues.
            MultiDex.install(this)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Set before the root check so instance and a fresh empty pathArray exist even when that
        // check aborts startup.
        instance = this
        pathArray = ArrayList<DrivePair<DriveItem, String>>()
        // Every probe below runs and its result is kept, and all are combined at the end, so one
        // positive result does not skip the others.
        if (RConst.rootCheckEnabled) {
            // A true result from either RConst package list trips the check at the end.
            val sslDetected = SecurityChecker.isRootAppInstalled(ArrayList(listOf(*RConst.rootAppPackages)))
            val sslDetectedSkip = SecurityChecker.isRootAppInstalled(ArrayList(listOf(*RConst.dangerousAppPackages)))
            val suDetected = SecurityChecker.isBinaryFound(RConst.suBinary)
            val superuserDetected = SecurityChecker.isBinaryFound(RConst.superuserBinary)
            val debugMode = SecurityChecker.isDebuggable()
            var rwMountFound = false
            var stream: InputStream? = null
            var process: Process? = null
            // If the mount command cannot be started, stream stays null and the mount scan is
            // skipped instead of failing.
            try {
                process = Runtime.getRuntime().exec(RConst.mountCommand)
                stream = process.inputStream
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val mountOutput = if (stream == null) {
                null
            } else Scanner(stream).useDelimiter("\\A").use {
                try { it.next() } catch (e: Exception) { AppLogger.errorWithThrowable("f", "Exception occurred", e); "" }
            }.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            process?.destroy()
            if (mountOutput != null) {
                var line = ""
                for (mountItem in mountOutput) {
                    line = mountItem
                    val mountArray = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Lines with fewer than four space-separated fields have no options column and
                    // are skipped.
                    if (mountArray.size < 4) {
                        AppLogger.error("f", "Error formatting mount line: " + line)
                        continue
                    }
                    // Field 1 is the mount point and field 3 the option list: for "dev /system
                    // ext4 rw,relatime 0 0", path is /system and options is rw,relatime, so if
                    // /system matches an RConst.systemPaths entry, ignoring case, the rw option
                    // sets rwMountFound.
                    val path = mountArray[1]
                    val options = mountArray[3]
                    for (p in RConst.systemPaths) {
                        if (path.equals(p, ignoreCase = true)) {
                            val optionArray = options.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            for (option in optionArray) {
                                if (option.equals("rw", ignoreCase = true)) {
                                    AppLogger.verbose("f", "$p path is mounted with rw permissions! $line")
                                    rwMountFound = true
                                    // This break leaves only the option loop; the remaining paths
                                    // and lines are still scanned and logged.
                                    break
                                }
                            }
                        }
                    }
                }
            }
            val tags = Build.TAGS
            // An empty testKeysTag would be contained in any tags string, so the check requires a
            // non-empty tag; a null Build.TAGS counts as not detected.
            val testKeysDetected = tags != null && RConst.testKeysTag.isNotEmpty() && tags.contains(RConst.testKeysTag)
            var suExists = false
            var p: Process? = null
            // The lookup process is assigned inside the also block; any Throwable leaves p null,
            // so suExists stays false.
            p.also {
                try {
                    p = Runtime.getRuntime().exec(arrayOf(RConst.lookupCommand, RConst.suBinary))
                } catch (e: Throwable) {
                }
            }
            if (p != null) {
                try {
                    val `in` = BufferedReader(
                        InputStreamReader(p!!.inputStream)
                    )
                    // Any output line from looking up RConst.suBinary counts as finding it; no
                    // output or a read error leaves suExists false, and the process is destroyed
                    // either way.
                    suExists = `in`.readLine() != null
                } catch (e: Throwable) {
                } finally {
                    p!!.destroy()
                    p = null
                }
            }
            // A single true flag hands off to restartApp() and returns, so none of the setup below
            // runs: no lifecycle callbacks, crash handler, downloader or SSO binding.
            if (sslDetected || sslDetectedSkip
                || suDetected
                || superuserDetected
                || debugMode
                || rwMountFound
                || testKeysDetected
                || suExists) {
                restartApp()
                return
            }
        }
        // Stetho starts only when the application info marks the app debuggable.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            Stetho.initializeWithDefaults(this)
        }
        val res = resources
        val cfg = res.configuration
        val newConfig = Configuration(cfg)

        // Tie application activity callbacks to singleton
        this.registerActivityLifecycleCallbacks(this)
        // Replaces the JVM-wide handler used for uncaught exceptions on any thread that has no
        // handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())

        /* Initialize and configure PRDownloader */
        val config = PRDownloaderConfig.newBuilder().setReadTimeout(30000).setConnectTimeout(30000).build()
        // Read and connect timeouts are both 30000 milliseconds.
        PRDownloader.initialize(applicationContext, config)

        // bind the SSO agent's service (SsoAgentManager.connection sets connected; unbound in onTerminate)
        bindService(Intent(sso.agent.LockCipher::class.java.name).setPackage(packageName), SsoAgentManager.connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * On activity created.
     *
     * @param activity      the activity
     * @param savedInstance the saved instance
     */
    override fun onActivityCreated(activity: Activity, savedInstance: Bundle?) {
        // FLAG_SECURE is set on every activity's window as it is created, which keeps its content
        // out of screenshots and non-secure displays.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * On activity destroyed.
     *
     * @param activity the activity
     */
    override fun onActivityDestroyed(activity: Activity) {
        Log.e("BaseActivity", "Activity Destroyed: " + activity.localClassName)
        // mainPrefs is created here if nothing has set it yet, so the destroy marker can be
        // written even when no other code has opened the preferences.
        if (AppPreferences.mainPrefs == null) {
            AppPreferences.mainPrefs = SharedPrefs(this@BaseApplication, "Pref1",
                Context.MODE_PRIVATE, true)
        }
        AppPreferences.mainPrefs!!.putBoolean("activity_destroyed", true)
    }

    /**
     * On activity paused.
     *
     * @param activity the activity
     */
    override fun onActivityPaused(activity: Activity) {
        // Leaving any activity that is not a PasscodeMarker refreshes the passcode service;
        // pausing a passcode screen itself does not.
        if (activity !is PasscodeMarker) {
            PassCodeManager.getInstance().refreshService()
        }
    }

    /**
     * On activity resumed.
     *
     * @param activity the activity
     */
    override fun onActivityResumed(activity: Activity) {
        // Recorded before any branch, so currentActivity holds the last resumed activity even when
        // the intro screen is launched instead.
        currentActivity = activity
        Log.e("BaseActivity", "Activity Resumed: " + activity.localClassName)
        if (introPending) {
            introPending = false
            startIntroActivity()
            return
        }

        // Activities marked PasscodeMarkerExt proceed even with an expired token; any other
        // activity proceeds only while TokenHolder reports the token as not expired.
        if (activity is PasscodeMarkerExt || !TokenHolder.tokenExpired) {
            if (activity !is BaseIntroActivity
                && activity is PasscodeMarkerExt) {
                // The listener is put in place before checkPermissions() runs; a change in denied
                // permissions sends the user back to the intro screen, and a cleared selection
                // does nothing.
                PermissionChecker.permissionListener = object : SelectionListener {
                    override fun onSelectionChanged(deniedPermissions: ArrayList<String>) {
                        startIntroActivity()
                    }

                    override fun onSelectionClear() {

                    }
                }
                PermissionChecker.checkPermissions()
            }

            // callingPackage is non-null only for activities started for a result. Since && binds
            // tighter than ||, the test reads as (caller is one of the two packages) or (intent
            // action equals ACTION_VIEW, ignoring case), and either case turns the passcode lock
            // off for this entry.
            val caller = activity.callingPackage
            if (!TextUtils.isEmpty(caller) && (caller == "com.lansabex.mms.ui" || caller == "com.lansabex.meeting") ||
                activity.intent != null && activity.intent
                    .action != null && activity.intent!!.action!!
                    .equals(Intent.ACTION_VIEW, ignoreCase = true)) {
                PassCodeManager.getInstance().setEnabled(false)
            } else {
                // Otherwise the lock follows shouldLock() for activities that are not
                // PasscodeMarker; passcode screens leave the current setting alone.
                if (activity !is PasscodeMarker) {
                    PassCodeManager.getInstance().setEnabled(PassCodeManager.getInstance().shouldLock())
                }
            }
        } else {
            // Expired token on an unmarked activity: the session is logged out, BaseActivity
            // subclasses stay on screen (ChannelLink ones with the lock off), and any other
            // activity is replaced by the intro screen.
            TokenHolder.logout()
            if (activity is BaseActivity) {
                if (activity is ChannelLink) {
                    PassCodeManager.getInstance().setEnabled(false)
                }
            } else {
                startIntroActivity()
            }
        }
    }

    /**
     * On activity SaveInstance.
     *
     * @param activity   the activity
     * @param stateToOut the state to save
     */
    override fun onActivitySaveInstanceState(activity: Activity, stateToOut: Bundle) {
    }

    /**
     * On activity started.
     *
     * @param activity the activity
     */
    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * On activity stopped.
     *
     * @param activity the activity
     */
    override fun onActivityStopped(activity: Activity) {
        // Logs only; stopping an activity changes no state here.
        Log.e("BaseActivity", "Activity Stopped: " + activity.localClassName)
    }

    /**
     * On terminate application.
     */
    override fun onTerminate() {
        super.onTerminate()
        // Unbinding is tried only while SsoAgentManager reports a connection, and any exception is
        // logged, so the callbacks below are still unregistered.
        try {
            // unbind the SSO service.
            if (SsoAgentManager.connected) {
                BaseApplication.instance.unbindService(SsoAgentManager.connection)
            }
        } catch (e: Exception) {
            AppLogger.errorWithThrowable(TAG, "error occurred while terminate application", e)
        }

        this.unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * On configuration change.
     *
     * @param newConfig the new configuration
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The incoming configuration is copied so the override below changes only what is pushed
        // to the base context's resources.
        val newConfigFontScaleCorrection = Configuration(newConfig)
        val cfg = baseContext

        // A font scale other than 1.0 is forced back to 1.0 and scaledDensity is recomputed as 1.0
        // × density: with density 2.75 and font scale 1.3, scaledDensity becomes 2.75 instead of
        // 3.575, so sp text renders at the same size as dp. At scale 1.0 nothing changes.
        if (newConfigFontScaleCorrection.fontScale != 1.0f) {
            newConfigFontScaleCorrection.fontScale = 1.0f
            val systemDensity: DisplayMetrics = resources.displayMetrics
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(systemDensity)
            systemDensity.scaledDensity = newConfigFontScaleCorrection.fontScale * systemDensity.density
            cfg.resources.updateConfiguration(newConfigFontScaleCorrection,
                systemDensity)
        }
    }

    /**
     * Start intro activity.
     */
    fun startIntroActivity() {
        AppLogger.verbose(TAG, "starting intro activity")
        // NEW_TASK is required because this starts from the Application context, not an activity;
        // CLEAR_TASK drops the existing task so the intro screen is its only activity.
        val intent = Intent(this, BaseIntroActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    companion object {

        val TAG: String = BaseApplication::class.java.simpleName

        /**
         * The application singleton instance.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: BaseApplication

        /**
         * Holds a strong reference to the last activity passed to onActivityResumed; the lint
         * warning about leaking it is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        var currentActivity: Activity? = null

        @SuppressLint("StaticFieldLeak")
        var uploadNotificationBuilder: NotificationCompat.Builder? = null

        var notificationManager: NotificationManager? = null

        var departmentItems: List<SearchDepartmentItem>? = null

        var folderCreateAllowed = true
        var folderUploadAllowed = true
        var permissionsGranted = false

        var versionUploadPath: String? = null

        var accessToken: String? = null

        var deepLinkPath: String? = null

        @JvmField
        var networkConnected = false

        var uploadChunkCount = 0.0

        var deepLinkUrl: String? = null
        var pendingIntent: Intent? = null

        var restoreFilterSelection: Boolean = false

        /**
         * pathArray for current active window path.
         */
        lateinit var pathArray: ArrayList<DrivePair<DriveItem, String>>

        var rootChecked: Boolean = false
        var rootPath: String? = null
        var subcontractorMaxUseDays: Int = 0
        var subcontractorExpireDateRequiredYn: String? = null
        var largeDriveAllocSize: String? = null
        var mediumDriveAllocSize: String? = null
        var partnerRegistrationByUserYn: String? = null
        var interfaceSystemName002: String? = null
        var interfaceSystemName001: String? = null
        var interfaceSystemName004: String? = null
        var partnerExpiryNoticeDays: String? = null
        var selectedDeptId: String? = null
        var uploadPath: String? = null
        var firstLaunch: Boolean = false
        var foreground: Boolean = false
        var sysConfigLoadState: Int? = -1
        var appType: String? = null
        var multiSelectVisible: Boolean = false
        var baseDirectory: String? = null
        var lockScreenEnabled: Boolean = false
        var flcmFilterApplied: Boolean = true
        var completedUploadCount: Int = 0
        var completedDownloadCount: Int = 0
        var uploadJustFinished: Boolean = false
        var sessionKey: String? = null
        var notificationReceived: Boolean = false
        var downloading: Boolean = false
        var uploading: Boolean = false
        var syncing: Boolean = false
        var offline: Boolean = false
        var registered: Boolean = false
        var showTutorial: Boolean = true
        var showIntro: Boolean = true
        var visibilityMap = HashMap<Int, Boolean>()
        var selectionMap = HashMap<Int, Boolean>()

        /**
         * Always false, because the getter returns a constant.
         */
        val isEmulator: Boolean
            get() = false

        // The names and forms the callers use for the members above.
        @JvmName("instanceOf")
        fun getInstance(): BaseApplication = instance
        /**
         * These three return the same object as getInstance(); no property named appContext,
         * context or bApp exists, so they need no JVM rename.
         */
        fun getAppContext(): BaseApplication = instance
        fun getContext(): BaseApplication = instance
        fun getBApp(): BaseApplication = instance
        /**
         * Renamed to currentActivityOf on the JVM because the currentActivity property already
         * compiles to getCurrentActivity(); the session key pair is renamed for the same reason
         * against sessionKey's accessors.
         */
        @JvmName("currentActivityOf")
        fun getCurrentActivity(): Activity? = currentActivity
        @JvmName("sessionKeyOf")
        fun getSessionKey(): String? = sessionKey
        @JvmName("sessionKeyTo")
        fun setSessionKey(key: String?) { sessionKey = key }
        /**
         * Both return the live maps, not copies, so changes made through SEL_MAP or VIS_MAP show
         * up in selectionMap and visibilityMap.
         */
        val SEL_MAP get() = selectionMap
        val VIS_MAP get() = visibilityMap

        // State the screens set and read.
        var tmpTitle: String? = null
        var notificationType: String? = null
        var openNotification = false
        var openedFromExternal = false
        var launchedFromHome = false
        var shouldExitApp = false
        var selectedPageName: String? = null
        var selectedMenuTitle: String? = null
        var currentScreen: String? = null
        var itemsChanged = false
        var hasActionMode = false
        var shareListChanged = false
        var hasUploadPermission = false
        var isDownloadRunning = false
        var downloadStopped = false
        var downloadPaused = false
        var transferNotification: NotificationCompat.Builder? = null
        var serverType: String? = null
        var knoxPortalFlag: String? = null
        var buildNumber: String? = null
        var cName: String? = null
        var lockSetting = false
        var subcontractorInterfaceYn: String? = null

        @JvmStatic
        fun setUploadChunkMinSize(minSize: Double) {
        }

        @JvmStatic
        fun setUploadChunkSize(size: Double) {
        }

    }
}
