/*
 * Hosts the signed-in home screen: a navigation graph whose start page is picked at launch, a
 * bottom bar whose tabs and swipes move between pages, and the handling of files shared into the
 * app or returned from gallery, camera, document and crop screens. onCreate builds the view
 * models, calls setupNavigation and installs a destination listener. That listener either
 * highlights a bottom-bar tab or, when a configType extra or the notification flag is set, routes
 * to the notifications page. onActivityResult reads folder and file ids from whichever fragment is
 * showing and passes the returned content to the upload helpers; images first go through the crop
 * screen and come back as request code 203. Much of the flow is steered by static flags on
 * BaseApplication and SuperBaseActivity (pendingIntent, openNotification, showTutorial,
 * openSettings, tmpTitle), which setupNavigation reads and partly clears, so they must be set
 * before it runs.
 */
package com.lansabex.brity.drive.activity.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.activity.history.FileFolderHistoryFragment
import app.network.api2.ApiRequests as AppVersionChecker
import com.lansabex.brity.drive.app.BaseApplication
import e.g.a.a.g.callback.ActionHandler as DialogActionListener
import e.g.a.a.g.callback.NetworkResultListener as NetworkResponseListener
import com.lansabex.brity.drive.callback.navigation.NavigationListener
import com.lansabex.brity.drive.common.InterceptTouchRelativeLayout
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import com.lansabex.brity.drive.fragment.base.TutorialFragment
import com.lansabex.brity.drive.fragment.home.GenericFragment
import com.lansabex.brity.drive.fragment.home.HomeFragment
import com.lansabex.brity.drive.fragment.home.NotificationsFragment
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment
import com.lansabex.brity.drive.fragment.recyclebin.RecylebinFolderDetailFragment
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import com.lansabex.brity.drive.service.receiver.NetworkChangeReceiver
import app.auth.TokenHolder
import app.ui.helper.SsoAgentManager as AgentHelper
import app.ui.toast.ToastHelper
import app.home.update.DashboardUpdateCallback as AppVersionCallback
import com.lansabex.brity.drive.util.helper.ContextHolder
import app.media.files.ImageFileHelper
import app.media.files.StateHolder
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.viewmodel.common.DashboardCommonViewModel
import app.drive.viewmodel.DriveOperationViewModel as SearchViewModel
import app.ui.viewmodel.ProfileViewModel as UploadViewModel
import app.ui.viewmodel.NotificationViewModel as DashboardDataViewModel
import com.lansabex.brity.drive.viewmodel.dashboard.DashboardViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_home.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

/**
 * Implements the network-result, navigation and swipe callbacks itself; the navigation, upload and
 * dialog helpers and fields such as selectedPosition, currentPageIndex and lastSelectedIndex come
 * from BaseDashBoardActivity.
 */
class DashboardActivity : BaseDashBoardActivity(), NetworkResponseListener<AppData>,
    NavigationListener, InterceptTouchRelativeLayout.SwipeListener {
    /**
     * True when the last onActivityResult ran while FileFolderHistoryFragment was showing, because
     * objType is only set there and is never null then. onResume skips refreshHistory while it is
     * true, and only the next onActivityResult resets it.
     */
    private var hasExtensionFilter = false
    /**
     * Assigned in onCreate; onResume reads the unread count from it, which works because onResume
     * always runs after onCreate.
     */
    lateinit var viewModelDashboard: DashboardCommonViewModel
    /**
     * Shared by the five bottom-bar views. It clears openNotification so the destination listener
     * goes back to highlighting tabs, maps the view id to selectedPosition, then opens the page
     * unless it is already current.
     */
    private val clickListener = View.OnClickListener { view ->
        BaseApplication.openNotification = false
        selectedPosition = when (view.id) {
            R.id.ivMore -> 4
            R.id.llMyFiles -> 1
            R.id.llSharedToMe -> 2
            R.id.llWorkgroup -> 3
            else -> 0
        }
        isNavigating = false
        // Each tab compares against its own currentPageIndex value: My Files checks 1, Shared
        // checks 2, Workgroups checks 4. For example, tapping llWorkgroup while currentPageIndex
        // is 2 gives selectedPosition 3 and opens workgroups.
        when (selectedPosition) {
            1 -> if (currentPageIndex != 1) openMyFilesPage()
            2 -> if (currentPageIndex != 2) navigateToSharedFiles()
            3 -> if (currentPageIndex != 4) navigateToWorkgroups()
            // More: when lastSelectedIndex is above 0 the more destination is navigated to first,
            // and the popMore menu is shown either way.
            4 -> {
                if (lastSelectedIndex > 0) {
                    navigateTo(R.id.destMore)
                }
                showMoreMenu(popMore)
            }
            else -> if (currentPageIndex != 6) navigateToHome() else navigateToHome()
        }
    }

    /**
     * Handles three result families in order: resultCode 121 (a folder chosen for a pending shared
     * intent), a crop result while the profile page is showing, and RESULT_OK from the pickers,
     * camera and crop screen. The ids used for every upload are read from whichever fragment is
     * current when the result arrives.
     */
    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Empty ids plus null popupFrom and objType mean no profile crop routing and no extension
        // check.
        var folderId = ""
        var fileId = ""
        var popupFrom: String? = null
        var objType: String? = null

        // Only the history fragment supplies an extension, lowercased, and an absent one becomes
        // an empty string, so objType is never null there. On the profile page with request 203,
        // popupFrom becomes non-null, which routes the result to that fragment further down.
        val fragment = getCurrentFragment()
        if (fragment is GenericFragment) {
            folderId = fragment.folderIdGeneric
        } else if (fragment is FileFolderHistoryFragment) {
            folderId = fragment.onpstId
            fileId = fragment.objtId
            objType = (fragment.getFileExtension() ?: "").toLowerCase()
        } else if (fragment is FolderDetailFragment) {
            folderId = fragment.folderIdGeneric
            fileId = fragment.onpstId ?: ""
        } else if (fragment is UserProfileFragment && requestCode == 203) {
            // handled by the profile fragment itself
            popupFrom = ""
        }
        // Recorded before any branch so onResume knows whether the history page should be
        // refreshed.
        hasExtensionFilter = objType != null
        // 121 is not one of the Activity result constants; the chosen folder comes in the folderId
        // extra, and the content itself is read from BaseApplication.pendingIntent.
        if (resultCode == 121 && data != null) {
            try {
                val extras = data.extras
                if (extras != null) {
                    val folder = extras.getString("folderId")
                    val isSubFolder = extras.getBoolean("isSubFolder")
                    val intent: Intent? = BaseApplication.pendingIntent
                    if (intent != null) {
                        // Several shared items arrive as clipData and go up together; a single
                        // item arrives as data and is handled by type below. A missing folderId
                        // extra fails at folder!! and ends in the catch's toast.
                        if (intent.clipData != null) {
                            uploadClipData(intent.clipData, folder!!, "")
                        } else if (intent.data != null) {
                            val path = ImageFileHelper.getPathFromIntent(
                                this, intent
                            )
                            if (path != null) {
                                val fileMimeType =
                                    getMimeTypeFromPath(path)
                                // This takes everything from the last dot, so "a.b.jpg" gives
                                // ".jpg". A path with no dot gives "".
                                val extension= path.substring(path.lastIndexOf(".").let { if (it < 0) path.length else it })
                                // When the history page supplied an extension, the shared file's
                                // extension must match it ignoring case; a mismatch only shows the
                                // notice and uploads nothing.
                                if (objType != null && !objType.equals(extension, ignoreCase = true)) {
                                    showAlertDialog(
                                        getString(R.string.notice),
                                        getString(R.string.version_update_same_ext_error),
                                        negativeText = null,
                                        listener = null
                                    )
                                } else {
                                    // Images open the crop screen, whose result comes back through
                                    // request code 203; videos upload at once to the chosen folder
                                    // with an empty file id; any other type only shows a toast.
                                    if (fileMimeType?.contains("image") == true) {
                                        CropImage.activity(intent.data)
                                            .setGuidelines(CropImageView.Guidelines.ON)
                                            .start(this)
                                    } else if (fileMimeType?.contains("video") == true) {
                                        uploadFile(uploadViewModel!!, path, "", folder!!)
                                    } else {
                                        ToastHelper.showToast(
                                            this,
                                            getString(R.string.an_unexpected_error_occur)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when pendingIntent was null. With isSubFolder set and the home
                    // page showing, the home fragment reloads the path of the chosen folder;
                    // otherwise the search page opens.
                    if (isSubFolder && getCurrentFragment() is HomeFragment) {
                        (getCurrentFragment() as HomeFragment).observePathInfo(
                            null,
                            folder,
                            (getCurrentFragment() as HomeFragment).viewModel,
                            "share_out_app",
                            from = false,
                            isSubFolder = true
                        )
                    } else {
                        navigateToSearch()
                    }

                }
            } catch (e: Exception) {
                // Any failure above, including a null folder, is logged and reported with a
                // generic toast.
                AppLogger.debug("", "" + e)
                ToastHelper.showToast(
                    this,
                    R.string.something_went_wrong
                )
            }
        } else if (popupFrom != null) {
            (fragment as UserProfileFragment).handleCropResult(true, data)
        } else if (resultCode == Activity.RESULT_OK) {
            // True when there is no data or the data lacks the IsVersionUpdated extra, so a
            // version-update result is processed only when it also carries FromCommonSearch set to
            // true.
            val isNotVersionUpdate = !(data != null && data.hasExtra("IsVersionUpdated"))
            var fromSearch = false

            if (data != null && data.extras != null) {
                val extras: Bundle = data.extras!!
                if (extras.getBoolean("FromCommonSearch", false)) {
                    fromSearch = true
                }
            }
            // Only request codes 0, 1, 2, 8 and 203 are handled, and only while the result of an
            // activity the dashboard started is awaited.
            if ((fromSearch || isNotVersionUpdate)
                && (requestCode == 0 || requestCode == 2 || requestCode == 8 || requestCode == 203
                        || requestCode == 1)
                && hasPendingNavigation(pendingNavigation)
            ) {
                try {
                    when (requestCode) {
                        0 -> {
                            // gallery picker: images are cropped first, videos go up directly
                            handleUploadIntentResult(data, objType, folderId, fileId)
                        }
                        1 -> {
                            // document picker: any file goes up directly
                            uploadFromIntent(data, objType, folderId, fileId)
                        }
                        2 -> {
                            // The bitmap is read from the data extra; a missing extra makes this
                            // cast throw, which the catch below only logs.
                            val bitmap = data?.extras?.get("data") as Bitmap
                            val bytes = ByteArrayOutputStream()
                            // PNG is lossless, so the quality argument 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                            // The name is the current time in milliseconds plus .png, for example
                            // 1234567890123.png, written into the app's cache directory.
                            val imgName =
                                Calendar.getInstance().timeInMillis.toString() + ".png"
                            val file = File(cacheDir, imgName)
                            file.writeBytes(bytes.toByteArray())
                            // The written file is compared with the maximum size from preferences.
                            // An oversize file stays in the cache directory and only the error is
                            // shown; otherwise it is recorded for upload with the fragment's ids,
                            // its size taken from the byte buffer, which equals the file length.
                            if (file.length() > AppPreferences.getMaxDownloadSize()!!.toLong()) {
                                showFileSizeError(file.name)
                            } else {
                                insertDataInDB(
                                    uploadViewModel!!,
                                    name = imgName,
                                    path = file.absolutePath,
                                    fileSize = bytes.size().toLong(),
                                    onpstId = fileId,
                                    onpstFolderId = folderId
                                )

                            }
                        }
                        8 -> {
                            // nothing to do, the crop screen handles this result
                            return
                        }
                        203 -> {
                            // Reached when the crop screen started from the shared-intent or
                            // gallery path finishes; the cropped image is loaded, written to a
                            // file by saveBitmapToFile and uploaded with the current fragment's
                            // file and folder ids.
                            val resultUri = CropImage.getActivityResult(data)!!.uri
                            val bitmap =
                                MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                            val path = saveBitmapToFile(bitmap)
                            uploadFile(uploadViewModel!!, path, fileId, folderId)
                        }
                        else -> {
                            AppLogger.error("DashboardActivity", "Unhandled exception")
                            return
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.debug("DashboardActivity", "e" + e)
                }
            }
        }
    }

    /**
     * Hides the bottom bar with INVISIBLE, so it keeps its layout space, unlike GONE.
     */
    override fun goBackToDashboard(){
        findCachedView(R.id.bottomView)?.visibility = View.INVISIBLE
    }

    /**
     * Order matters here: the DashboardViewModel is created before the layout is set, and
     * circularProgressBar and rootDashLayout can only be looked up after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFontScale(resources.configuration, 1f)
        dashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
        if (!AgentHelper.isAgentConnected()) {
            if (BaseApplication.lockScreenEnabled) {

            }
        }
        setContentView(R.layout.activity_home)
        circularProgressBar = findViewById(R.id.circularProgressBar)
        rootDashLayout.swipeListener = this
        BaseApplication.tmpTitle = null

        // Every creation resets the four sort preferences to -1 and clears the previously applied
        // filter flag.
        val prefs = AppPreferences.getPreferences(this)
        prefs.putInt("sortRecycleBin", -1)
        prefs.putInt("sortRecycleBinDetail", -1)
        prefs.putInt("sortNonComp", -1)
        prefs.putInt("sortToBeExpired", -1)

        AppPreferences.setPreviousFilterApplied(this, false)
        ContextHolder.setContext(this)
        // All view models are scoped to this activity through ViewModelProvider(this), so they
        // survive configuration changes.
        viewModelDashboard = ViewModelProvider(this).get(DashboardCommonViewModel::class.java)
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        uploadViewModel = ViewModelProvider(this).get(UploadViewModel::class.java)
        dashboardDataSource = ViewModelProvider(this).get(DashboardDataViewModel::class.java)

        // A progress event hides the keyboard for the focused view only when it is an EditText;
        // intent events are forwarded to onNewIntentRequest.
        dashboardDataSource?.progressLiveData?.observe(this) {
            hideKeyboard(currentFocus as? EditText)
        }
        dashboardDataSource?.intentLiveData?.observe(this) {
            onNewIntentRequest(it)
        }
        // false allows the tutorial as start page; onNewIntent passes true to suppress it.
        setupNavigation(false)

        loadDashboardUser()

        onBackPressedDispatcher.addCallback(this, backPressCallback)

        llHome?.setOnClickListener(clickListener)
        llMyFiles?.setOnClickListener(clickListener)
        llSharedToMe?.setOnClickListener(clickListener)
        llWorkgroup?.setOnClickListener(clickListener)
        ivMore?.setOnClickListener(clickListener)

        // Runs on every destination change. Without a configType extra, and unless a notification
        // open is pending with the tutorial off, it only highlights a tab: the settings title and
        // the flcm, help center, notification and recycle bin titles highlight more, and any other
        // title highlights the new destination. A null tmpTitle matches none of them, so it
        // highlights destination.id.
        findNavController(R.id.navHostFragment).addOnDestinationChangedListener { _, destination, _ ->
            if (intent == null || !intent.hasExtra("configType")) {
                if (!BaseApplication.openNotification || BaseApplication.showTutorial) {
                    if (BaseApplication.tmpTitle != null &&
                        BaseApplication.tmpTitle.equals(getString(R.string.settings))
                    ) {
                        updateBottomBar(R.id.destMore)
                        return@addOnDestinationChangedListener
                    }
                    if (!BaseApplication.tmpTitle.equals(getString(R.string.flcm))
                        && !BaseApplication.tmpTitle.equals(getString(R.string.help_center))
                        && !BaseApplication.tmpTitle.equals(getString(R.string.notification))
                        && !BaseApplication.tmpTitle.equals(getString(R.string.txt_recycle_bin))
                    ) {
                        updateBottomBar(destination.id)
                        return@addOnDestinationChangedListener
                    }
                    updateBottomBar(R.id.destMore)
                    return@addOnDestinationChangedListener
                }
            }
            // The extra is consumed here, so the next change returns to tab highlighting unless
            // openNotification is still set with the tutorial off. On the notifications page the
            // list is refreshed; elsewhere lastSelectedIndex becomes 2 when flcm is Y and 1
            // otherwise, and the more destination and the notifications page are opened.
            intent?.removeExtra("configType")
            val fragment = getCurrentFragment()
            if (fragment != null) {
                intent?.removeExtra("configType")
            }
            if (fragment is NotificationsFragment) {
                fragment.refreshNotifications()
            } else {
                lastSelectedIndex = if (!AppPreferences.getFlcmAvailable().equals("Y")) 1 else 2
                currentDestinationId = R.id.destMore
                navigateTo(R.id.destMore)
                openNotifications()
            }
        }
        // A pending shared intent moves straight to page 1; a stored deep-link path is handled
        // once the rest of setup has run.
        if (BaseApplication.pendingIntent != null) {
            moveToPage(1, true)
        }
        if (BaseApplication.deepLinkPath != null) handleAppLink()
    }

    /**
     * Uploads the content of BaseApplication.pendingIntent into folderId, following the same type
     * rules as the 121 result in onActivityResult but without the extension check or the follow-up
     * navigation. Does nothing when no intent is pending.
     */
    fun handleIncomingIntent(folderId: String) {
        BaseApplication.pendingIntent?.let { intent ->
            if (intent.clipData != null) {
                // Multiple items go up together through uploadClipData, with an empty string as
                // its last argument.
                uploadClipData(intent.clipData, folderId, "")
            } else if (intent.data != null) {
                // Retrieve path from URI, or There is only 1 URI to share.
                val path = ImageFileHelper.getPathFromIntent(this, intent)
                if (path != null) {
                    val fileMimeType = getMimeTypeFromPath(path)
                    if (fileMimeType?.contains("image") == true) {
                        CropImage.activity(intent.data)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this)
                    } else if (fileMimeType?.contains("video") == true) {
                        // uploadViewModel is set in onCreate, so this method must not be called
                        // before onCreate has run.
                        uploadFile(uploadViewModel!!, path, "", folderId)
                    } else {
                        ToastHelper.showToast(this, getString(R.string.an_unexpected_error_occur))
                    }
                }
            }
        }

    }

    override fun onPlay() {
        navigateTo(R.id.destMore)
    }

    /**
     * Inflates a fresh nav graph and picks its start page from the first matching case: tutorial,
     * configType extra or cached setting, pending notification, pending settings, then home. The
     * graph is set only at the end, so navigation posted to the main looper inside the cases runs
     * after setGraph.
     */
    fun setupNavigation(isNotification: Boolean) {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val inflater = navHostFragment.navController.navInflater
        val navGraph = inflater.inflate(R.navigation.nav_graph)
        // The never_see_again preference defaults to false, so a user who never dismissed the
        // tutorial counts as not dismissed.
        val tutorialNotDismissed= AppPreferences.getPreferences(this).getBoolean("never_see_again", false).not()
        val bundle = Bundle()

        // Tablets never get the tutorial; phones get it only when the app-wide flag allows it,
        // this is not a notification launch and it was not dismissed.
        val shouldShowTutorial = if (resources.getBoolean(R.bool.isTablet)) {
            false
        } else {
            BaseApplication.showTutorial && !isNotification && tutorialNotDismissed
        }

        when {
            shouldShowTutorial -> {
                setBottomViewVisible(false)
                navGraph.setStartDestination(R.id.destTutorial)
            }
            // This case sets no start destination, so the graph keeps the start page declared in
            // nav_graph; it clears cachedSetting so a later call falls through to the other cases.
            intent.hasExtra("configType") || StateHolder.cachedSetting != null -> {
                BaseApplication.showTutorial = true
                StateHolder.cachedSetting = null

            }

            // The notification flag is consumed here, so only one setup opens the notifications
            // page; lastSelectedIndex is 2 with flcm Y, else 1, matching the destination listener.
            BaseApplication.openNotification -> {
                selectedPosition = 3
                BaseApplication.showTutorial = false
                setBottomViewVisible(true)
                navGraph.setStartDestination(R.id.destNotification)
                lastSelectedIndex =
                    if (AppPreferences.getFlcmAvailable().equals("Y")) 2 else 1
                BaseApplication.openNotification = false
                navigateTo(R.id.destMore)
            }
            // Settings open on the more destination, and setting tmpTitle to the settings string
            // makes the destination listener highlight the more tab. lastSelectedIndex is 4 with
            // flcm and 3 without, two higher than in the notification case.
            SuperBaseActivity.openSettings -> {
                SuperBaseActivity.openSettings = false
                navGraph.setStartDestination(R.id.destMore)
                currentDestinationId=R.id.destMore
                currentPageIndex = 10
                navigateTo(R.id.destMore)
                BaseApplication.tmpTitle = getString(R.string.settings)
                lastSelectedIndex = if (AppPreferences.getFlcmAvailable().equals("Y")) 4 else 3
            }
            else -> {
                selectedPosition = 0
                BaseApplication.showTutorial = true
                if (BaseApplication.pendingIntent == null) setBottomViewVisible(true)
                navGraph.setStartDestination(R.id.home_dest)
                BaseApplication.tmpTitle = getString(R.string.home)
                // Checked only with a token present, in order and by substring, so a type
                // containing both expiration and sent opens flcm page 1. Manage-request pages are
                // posted so they open after setGraph; an unmatched type goes to
                // handleDoubleBackExit.
                if (BaseApplication.notificationType != null && TokenHolder.token != null) {
                    if (BaseApplication.notificationType!!.contains("expiration")) {
                        postOpenFlcmPage(1)
                    } else if (BaseApplication.notificationType!!.contains("compliance")) {
                        postOpenFlcmPage(3)
                    } else if (BaseApplication.notificationType!!.contains("sent")) {
                        Handler(Looper.getMainLooper()).post { openManageRequest(1) }
                    } else if (BaseApplication.notificationType!!.contains("received")) {
                        Handler(Looper.getMainLooper()).post { openManageRequest(2) }
                    } else {
                        handleDoubleBackExit()
                    }
                }
            }
        }


        navHostFragment.navController.setGraph(navGraph, bundle)
        // When an exit is pending the flag is cleared and, 500 ms later on the main thread, active
        // transfers are checked and every activity in the task is finished.
        if (BaseApplication.shouldExitApp) {
            showProgressDialog(false)
            BaseApplication.shouldExitApp = false
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    checkActiveTransfers()
                    finishAffinity()
                },
                500
            )
        }
    }

    /**
     * The receiver registered in onStart is unregistered before super.onDestroy;
     * isDashboardVisible is cleared afterwards.
     */
    override fun onDestroy() {
        networkChangeReceiver?.let(::unregisterReceiver)
        super.onDestroy()
        SuperBaseActivity.isDashboardVisible = false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra("configType")) {
            // super.onNewIntent does not replace getIntent(), so setIntent hands the new extras to
            // setupNavigation and to the destination listener that opens the notifications page.
            // StateHolder.cachedSetting holds this activity as the listener that opens the settings
            // page.
            setIntent(intent)
            StateHolder.cachedSetting =
                this
            // true keeps the tutorial from being chosen, so the configType case applies.
            setupNavigation(true)
        }
    }

    /**
     * The flag tells the next onResume to refresh the page that was showing.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * Resets navigation, shows the fingerprint notice once, updates the unread dot, refreshes the
     * current page after a pause, then checks overlay permission and app updates.
     */
    override fun onResume() {
        super.onResume()
        isNavigating = false
        // fingerprintDialogShown gates this so the fingerprint dialog shows once. isPendingAction is
        // consumed before the dialog.
        if (intent != null && intent.hasExtra("fromFingerprint")) {
            isPendingAction = intent.getBooleanExtra("fromFingerprint", false)
            if (fingerprintDialogShown == 0) {
                fingerprintDialogShown = 1
                if (isPendingAction) {
                    isPendingAction = false
                    // The dialog appears only when fingerprints are actually enrolled; the string
                    // names the platform's fingerprint service.
                    val fingerprintManager =
                        getSystemService("fingerprint") as FingerprintManager
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        showAlertDialog(
                            getString(R.string.fingerprintConfigureSuccessfully),
                            getString(R.string.fingerprintConfigureSetting),
                            negativeText = null
                        )
                    }
                }
            }
        }

        // The unread dot is fetched only on home, tutorial, generic and notification pages while
        // isNetworkTypeConnected(0) holds; elsewhere it is hidden. A positive count shows the dot
        // unless the notifications page is showing when the response arrives; null or zero hides
        // it.
        val currentFragment = getCurrentFragment()
        if ((currentFragment is HomeFragment || currentFragment is TutorialFragment || currentFragment is GenericFragment || currentFragment is NotificationsFragment)
            && isNetworkTypeConnected(0)
        ) {
            viewModelDashboard.getUnreadCount().observe(this) { response ->
                val count = response?.data as Int?
                if (count != null && count > 0) {
                    if (getCurrentFragment() is NotificationsFragment) {
                        llNotificationDot?.visibility = View.GONE
                    } else {
                        llNotificationDot?.visibility = View.VISIBLE
                    }
                } else {
                    llNotificationDot?.visibility = View.GONE
                }
            }
        } else {
            llNotificationDot?.visibility = View.GONE
        }

        // Only after a pause is the current page refreshed: home, folder and generic fragments
        // re-run onResume, the recycle bin reloads its list, and history reloads only when
        // hasExtensionFilter is false.
        if (isPaused) {
            isPaused = false

            when (val fragment = getCurrentFragment()) {
                is HomeFragment -> fragment.onResume()
                is FolderDetailFragment -> fragment.onResume()
                is GenericFragment -> fragment.onResume()
                is RecylebinFolderDetailFragment -> fragment.refreshList()
                is FileFolderHistoryFragment -> when (!hasExtensionFilter) {
                    true -> fragment.refreshHistory().also { hasExtensionFilter = false }
                    false -> null
                }
            }
        }
        checkOverlayPermission()

        // The update check runs on every resume, reporting through a callback tied to this
        // activity.
        AppVersionChecker.checkForUpdate(AppVersionCallback(this))
    }

    /**
     * Any receiver left from an earlier start is unregistered before a new one is made, so only
     * one is registered at a time; it is registered at runtime for the CONNECTIVITY_CHANGE
     * broadcast.
     */
    override fun onStart() {
        super.onStart()
        networkChangeReceiver?.let(::unregisterReceiver)
        networkChangeReceiver =
            NetworkChangeReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    /**
     * Only two results react. UNDEFINED shows the server message, or a generic one when blank, and
     * finishes every activity in the task when the dialog reports action 1001;
     * APP_UPDATE_AVAILABLE shows the update dialog; every other result is ignored.
     */
    override fun onNetworkResult(response: NetworkModel<AppData>) {
        when (NetworkResult.fromResultCode(response.resultCode)) {
            NetworkResult.UNDEFINED -> showAlertDialog(
                message = if (response.message.isNullOrBlank()) getString(R.string.an_unexpected_error_occur) else response.message,
                negativeText = null,
                listener = object : DialogActionListener {
                    override
                    fun performAction(action: Int) {
                        if (action == 1001) {
                            finishAffinity()
                        }
                    }
                })
            NetworkResult.APP_UPDATE_AVAILABLE -> showAppUpdateDialog(this)
            else -> {
            }
        }
    }

    /**
     * Swipes are ignored while a shared intent is pending. From home a left swipe opens search; on
     * a generic page viewState 1 moves to shared files and 2 to workgroups, and any other state
     * stays put.
     */
    override fun onSwipeLeft() {
        AppLogger.debug("swipeEventDetected", "swipeEventRightToLeft")
        getCurrentFragment()?.let {
            if (BaseApplication.pendingIntent == null) {
                if (it is HomeFragment) {
                    navigateToSearch()
                } else if (it is GenericFragment) {
                    when (it.viewState) {
                        1 -> {
                            navigateToSharedFiles()
                        }
                        2 -> {
                            navigateToWorkgroups()
                        }
                    }
                }
            }
        }
    }

    /**
     * A right swipe acts like back, passing true to handleBackPress.
     */
    override fun onSwipeRight() {
        AppLogger.debug("swipeEventDetected", "swipeEventLeftToRight")
        handleBackPress(true)
    }

    companion object Companion {
    }
}
