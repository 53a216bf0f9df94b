/*
 * Drives the dashboard's navigation in an abstract activity: page helpers set
 * BaseApplication.sessionKey, currentPageIndex, currentDestinationId and lastSelectedIndex, then
 * call navigateTo, which moves the NavController of R.id.navHostFragment and updates
 * BaseApplication.deepLinkUrl. handleBackPress hands a back press to the exit method of the
 * fragment that getCurrentFragment finds in the nav host, falling back to navigateUp or a
 * two-press exit. Copy-link requests run through ApiRequests behind a progress dialog and end in
 * copyLink, an alert or a toast. The signed-in user is fetched only after SessionStore's first
 * load has finished.
 */
package com.lansabex.brity.drive.activity.home

import com.lansabex.brity.drive.data.file.FileFolderInfo
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment
import com.lansabex.brity.drive.activity.activitybase.base.DriveItemTagsFragment
import com.lansabex.brity.drive.activity.activitybase.base.ManageRequestFragment
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink.CreateExternalLinkFragment
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink.DriveExternalLinksFragment
import com.lansabex.brity.drive.activity.auth.privacy.PrivacyPolicyFragment
import com.lansabex.brity.drive.activity.auth.privacy.ServiceInfoFragment
import com.lansabex.brity.drive.activity.auth.privacy.ShareToPeopleFragment
import com.lansabex.brity.drive.activity.auth.privacy.ShareWithFragment
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.history.FileFolderHistoryFragment
import com.lansabex.brity.drive.activity.history.HistoryDriveFilterActivity
import com.lansabex.brity.drive.activity.history.RecentActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.common.AuthorityGuideFragment
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MorePopupModel
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.fragment.accesshistory.AccessHistoryFragment
import com.lansabex.brity.drive.fragment.addRegisterPartner.RegPartnerAccFragment
import com.lansabex.brity.drive.fragment.addRegisterPartner.SearchDepFragment
import com.lansabex.brity.drive.fragment.base.DriveFilterSortingFragment
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import com.lansabex.brity.drive.fragment.base.OpenSourceLicenseFragment
import com.lansabex.brity.drive.fragment.base.PushNotificationFragment
import com.lansabex.brity.drive.fragment.base.TutorialFragment
import com.lansabex.brity.drive.fragment.base.UploadDownloadSettingsPage
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerFragment
import com.lansabex.brity.drive.fragment.createworkgroup.WorkGpCreateFragment
import com.lansabex.brity.drive.fragment.flcm.ContentUsageFragment
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import com.lansabex.brity.drive.fragment.helpcenter.FaqNoticeFilterFragment
import com.lansabex.brity.drive.fragment.helpcenter.FaqNoticeFragment
import com.lansabex.brity.drive.fragment.helpcenter.ServiceDeskFragment
import com.lansabex.brity.drive.fragment.home.GenericFragment
import com.lansabex.brity.drive.fragment.home.HomeFragment
import com.lansabex.brity.drive.fragment.home.MoreFragment
import com.lansabex.brity.drive.fragment.home.NotificationsFragment
import com.lansabex.brity.drive.fragment.lock.ScreenLockSettingFragment
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment
import com.lansabex.brity.drive.fragment.recyclebin.RecylebinFolderDetailFragment
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment
import com.lansabex.brity.drive.fragment.search.SearchFragment
import com.lansabex.brity.drive.network.model.NetworkResult
import com.lansabex.brity.drive.service.receiver.NetworkChangeReceiver
import e.g.a.a.more.MorePopupAdapter
import e.g.a.a.g.callback.ResultCallback
import app.network.api2.ApiRequests
import app.auth.SessionStore
import app.auth.TokenHolder
import app.upload.progress.AppLogger
import app.ui.toast.ToastHelper
import app.ui.viewmodel.NotificationViewModel
import app.ui.viewmodel.UserViewModel
import app.drive.viewmodel.DriveOperationViewModel
import java.util.Observable
import java.util.Observer

/**
 * Its state fields are public so fragments and subclasses can read and reset them, and most
 * navigation helpers write several of them together before navigating.
 */
abstract class AbstractBaseDashBoardActivity : BaseActivity() {
    /**
     * Starts at the home destination; the page helpers set it to R.id.home_dest or
     * R.id.destGeneric, matching the destination they pass to navigateTo.
     */
    var currentDestinationId: Int = R.id.home_dest
    /**
     * Page number of the current dashboard page: 6 for home, 1 for my files, 2 for shared files, 4
     * for workgroups, or whatever index moveToPage gets; it matches the page_position argument
     * sent to R.id.destGeneric.
     */
    var currentPageIndex: Int = 6
    var popupWindow: ListPopupWindow? = null
    /**
     * -1 means no selection; navigateToHome, navigateToSharedFiles, navigateToWorkgroups,
     * openMyFilesPage and moveToPage all reset it to -1.
     */
    var lastSelectedIndex: Int = -1
    var morePopupItems: ArrayList<MorePopupModel>? = null
    /**
     * Cleared by navigateToHome, navigateToSharedFiles, navigateToWorkgroups, navigateToSearch and
     * openMyFilesPage before they navigate.
     */
    var hasPendingNavigation = false
    /** Set while the dashboard awaits the result of an activity it started (a picker, the cropper). */
    var pendingNavigation = false

    /**
     * Returns its argument unchanged and, as a side effect, clears pendingNavigation (not the
     * hasPendingNavigation field), so a caller can pass a value through while ending the wait for
     * an activity result.
     */
    fun hasPendingNavigation(pending: Boolean): Boolean {
        pendingNavigation = false
        return pending
    }

    /**
     * Marks pendingNavigation before delegating, so the flag is already set while the started
     * activity is in front; hasPendingNavigation(pending) is what clears it.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        pendingNavigation = true
        super.startActivityForResult(intent, requestCode, options)
    }
    /**
     * Reset to 0 by navigateToHome.
     */
    var selectedPosition: Int = 0
    var fingerprintDialogShown: Int = 0
    lateinit var circularProgressBar: RelativeLayout
    /**
     * Set by the first back press in handleDoubleBackExit and consumed by the second.
     */
    private var doubleBackToExitPressedOnce = false
    var isNavigating = false
    var dashboardDataSource: NotificationViewModel? = null
    /** The user view model BaseActivity.onCreate makes. */
    val viewUserDataModelDashboard: UserViewModel get() = viewUserDataModel
    var searchViewModel: DriveOperationViewModel? = null
    var multiSelect: Boolean = false
    var networkChangeReceiver: NetworkChangeReceiver? = null
    var morePopupAdapter: MorePopupAdapter? = null

    /** Item click of the More popup (popupWindow). */
    abstract fun onMorePopupItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long)

    /*load login user details*/
    fun loadDashboardUser() {
        // Does nothing when the connectivity check fails, so the user stays unloaded until a later
        // call.
        if (isNetworkTypeConnected(0)) {
            // wait until the first load has finished, then retry
            if (SessionStore.firstLoad) {
                // The observer removes itself before retrying, so it fires at most once; the retry
                // re-reads SessionStore.firstLoad, and if that is still set, another one-shot
                // observer is registered.
                SessionStore.registerObserver(object : Observer {
                    override fun update(o: Observable?, args: Any?) {
                        SessionStore.unregisterObserver(this)
                        loadDashboardUser()
                    }
                })
            } else {
                // Uses the id of the user held by TokenHolder, which is null if none is held; the
                // LiveData is observed with this activity as owner, and each call adds a new
                // observer.
                viewUserDataModelDashboard.loadUserData(TokenHolder.getUser()?.userId).observe(this) {
                    onUserResponse(it)
                }
            }
        }
    }

    /*
      * this method is used to get the current fragment
      * */
    fun getCurrentFragment(): Fragment? {
        // The primary navigation fragment is the nav host when it was made the default one; its
        // child fragment manager holds the page being shown.
        val navHostFragment: Fragment? =
            supportFragmentManager.primaryNavigationFragment
        if (navHostFragment != null) {
            val childFragmentManager = navHostFragment.childFragmentManager
            val fragmentList = childFragmentManager.fragments
            // The first child is taken as the visible page, so the nav host must hold at least one
            // child fragment when this is called.
            return fragmentList[0]
        }
        return null
    }

    /*implemeting double press for back*/
    fun handleDoubleBackExit() {
        // Second press: the flag is cleared and finishAffinity closes this activity and the ones
        // below it in the task. No timeout resets the flag, so the second press exits however long
        // after the first it comes.
        if (doubleBackToExitPressedOnce) {
            doubleBackToExitPressedOnce = false
            finishAffinity()
        } else {
            // The first press only warns with a toast and arms the flag.
            Toast.makeText(this@AbstractBaseDashBoardActivity.baseContext, getString(R.string.app_finish), Toast.LENGTH_LONG).show()
            doubleBackToExitPressedOnce = true
        }
    }

    /**
     * Unlike the other page helpers, home navigates with no argument bundle and sets
     * currentPageIndex only after navigateTo returns.
     */
    fun navigateToHome() {
        hasPendingNavigation = false
        BaseApplication.sessionKey = getString(R.string.home)
        selectedPosition = 0
        lastSelectedIndex = -1
        currentDestinationId = R.id.home_dest
        navigateTo(currentDestinationId)
        currentPageIndex = 6
    }

    /*this method is used to move in shared files page*/
    fun navigateToSharedFiles() {
        hasPendingNavigation = false
        BaseApplication.sessionKey = getString(R.string.shared_files)
        // Shared files, workgroups and my files share the R.id.destGeneric destination; the
        // page_position argument, equal to currentPageIndex, tells it which page to show.
        currentDestinationId = R.id.destGeneric
        currentPageIndex = 2
        lastSelectedIndex = -1
        navigateTo(currentDestinationId, Bundle().apply {
            putInt("page_position", 2)
        })
    }

    /*this method is used to move in workgroups page*/
    fun navigateToWorkgroups() {
        hasPendingNavigation = false
        BaseApplication.sessionKey = getString(R.string.Workgroups)
        // Same flow as navigateToSharedFiles, with page 4.
        currentDestinationId = R.id.destGeneric
        currentPageIndex = 4
        lastSelectedIndex = -1
        navigateTo(currentDestinationId, Bundle().apply {
            putInt("page_position", 4)
        })
    }

    /*handle back pressed on primary destinations*/
    fun navigateUp() {
        // Pops the nav controller's back stack one step; the Boolean result of navigateUp is
        // ignored, so nothing else happens when there is nothing to pop.
        Navigation.findNavController(this, R.id.navHostFragment).navigateUp()
    }

    /*this method is used to handle copy link request*/
    fun requestCopyLinks(
        itemList: List<CopyLinkRequestModel>
    ) {
        // Only delegates, so callers get the same connectivity check and retry prompt.
        requestCopyLinksWithRetry(itemList)
    }

    /*this method is used to move in search page*/
    fun navigateToSearch(pageId: String = "Search") {
        hasPendingNavigation = false
        // The pageName argument defaults to "Search"; this helper leaves currentPageIndex,
        // currentDestinationId and lastSelectedIndex untouched.
        navigateTo(R.id.destSearch, Bundle().apply {
            putString("pageName", pageId)
        })
        // The session key is set after navigating, unlike the page helpers that set it first.
        BaseApplication.sessionKey = getString(R.string.search)
    }

    /*Hiding the keyboard when clicked outside edit text*/
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only a finger-down is checked, so moves and lifts pass through without touching focus.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // A touch inside the focused field's visible rectangle keeps focus and the
                // keyboard.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // The event is passed on in every case, so the tap still reaches the view beneath it.
        return super.dispatchTouchEvent(ev)
    }

    /*Handling back press in mainflow*/
    fun handleBackPress(isHomePage: Boolean) {
        // Each page fragment has its own exit method; any fragment not listed falls to navigateUp,
        // and for OpenSourceLicenseFragment the match does nothing.
        val fragment = getCurrentFragment()
        when (fragment) {
            is GenericFragment -> {
                if (isHomePage) {
                    // On the home-page path, view state 1 either closes a share bar or goes home,
                    // state 2 reopens my files, state 4 reopens shared files, and any other state
                    // leaves the press unhandled.
                    when (fragment.viewState) {
                        1 -> {
                            // With a pending intent in BaseApplication the page stays put: a shown
                            // share bar is hidden first, and the two-press exit runs only when
                            // hideShareBarIfShown returns false.
                            if (BaseApplication.pendingIntent != null) {
                                if (!fragment.hideShareBarIfShown()) handleDoubleBackExit()
                            } else {
                                navigateToHome()
                            }
                        }
                        2 -> {
                            openMyFilesPage()
                        }
                        4 -> {
                            navigateToSharedFiles()
                        }
                    }
                } else {
                    // While multi-select is showing, the back press is dropped here.
                    if (BaseApplication.multiSelectVisible) return
                    if (!fragment.hideShareBarIfShown()) handleDoubleBackExit()
                }
            }
            is FolderDetailFragment -> {
                if (BaseApplication.multiSelectVisible) return
                fragment.onBackNavigation()
            }
            is CopyMoveFragment -> fragment.onBackPress()
            is CopyMoveSubfolderFragment -> fragment.goBack()
            is DriveDetailInfoFragment -> fragment.finishScreen()
            is HistoryDriveFilterActivity -> fragment.finish()
            is RecentActivity -> fragment.finish()
            is AuthorityGuideFragment -> (fragment.context as DashboardActivity).navigateUp()
            is CreateExternalLinkFragment -> fragment.dismissKeyboardAndNavigate()
            is RecylebinFolderDetailFragment -> fragment.navigateBack()
            is FaqNoticeFragment -> fragment.onBackPress()
            is FaqNoticeFilterFragment -> fragment.backPage()
            is RegPartnerAccFragment -> fragment.onBackPress()
            is SearchDepFragment -> fragment.onBackPress()
            is SearchFragment -> fragment.closeSearch()
            is SearchFilterFragment -> fragment.goBack()
            is ManageRequestFragment -> fragment.onBackOrClearSelection()
            is DriveFilterSortingFragment -> fragment.onBackPress()
            is ShareToPeopleFragment -> fragment.confirmDiscardChanges()
            is ShareWithFragment -> fragment.onBackClick(fragment.requireView())
            is ChangeOwnerFragment -> fragment.onBackPressAccess()
            is UserProfileFragment -> fragment.finishWithResult()
            is AccessHistoryFragment -> fragment.onBackPressAccess()
            is ContentUsageFragment -> fragment.finish()
            is PushNotificationFragment -> fragment.returnToDashboard()
            is ScreenLockSettingFragment -> (fragment.context as DashboardActivity).navigateUp()
            is UploadDownloadSettingsPage -> fragment.navigateBack()
            is ServiceInfoFragment -> (fragment.context as DashboardActivity).navigateUp()
            is PrivacyPolicyFragment -> fragment.handleBackPress()
            is ChangeRetentionFragment -> fragment.dismissFileListOrGoBack()
            is OpenSourceLicenseFragment -> {}
            is OneToOneInquiryFragment -> fragment.handleBack()
            is DriveItemTagsFragment -> fragment.hideKeyboardAndFinish()
            is FileFolderHistoryFragment -> fragment.finishWithResult()
            is DriveExternalLinksFragment -> fragment.finish()
            is FLCMFilterFragment -> fragment.onBackPress()
            is RecycleFilterFragment -> fragment.onBackRecycleFilter(null)
            is WorkGpCreateFragment -> fragment.confirmDiscardOrExit()
            is TutorialFragment -> {
                // On the home-page path these fragments ignore the press; otherwise they use the
                // two-press exit.
                if (!isHomePage) handleDoubleBackExit()
            }
            is NotificationsFragment,
            is MoreFragment,
            is ServiceDeskFragment,
            is HomeFragment,
            -> if (!isHomePage) handleDoubleBackExit()
            else -> navigateUp()
        }
    }

    fun onNewIntentRequest(intent: Intent?) {
        // Only intents whose requestData extra equals 12 are forwarded, and only to a
        // GenericFragment; the hasExtra check means a missing extra never reaches the default of
        // 0.
        if (intent?.hasExtra("requestData") == true && intent.getIntExtra("requestData", 0) == 12) {
            val fragment = getCurrentFragment()
            if (fragment is GenericFragment) fragment.handleItemIntent(intent)
        }
    }

    /*
* this is the main function to navgate to destination*/

    fun navigateTo(destinationId: Int, arg: Bundle? = null) {
        // Navigation.findNavController throws if R.id.navHostFragment has no NavController; arg
        // may be null when the destination takes no arguments.
        val navController = Navigation.findNavController(this, R.id.navHostFragment)
        navController.navigate(destinationId, arg)
        // The fragment transaction commits later, but the controller's current destination is
        // already the new one. The deep-link marker survives only when that destination is
        // ContentUsageFragment, and every other destination clears it.
        if (navController.currentDestination?.id != R.id.contentUsageFragment) BaseApplication.deepLinkUrl = null else BaseApplication.deepLinkUrl = "content"
    }

    /*call handle login user response from api*/
    private fun onUserResponse(apiResponse: ApiResponse<*>) {
        when (NetworkResult.fromResultCode("${apiResponse.resultCode}")) {
            NetworkResult.SUCCESS -> {
                // With null data, null?.size is null and null != 0 is true, so the branch still
                // runs and loads upload config while leaving loggedInUser unchanged; an empty list
                // skips the whole branch, including loadUploadConfig.
                if ((apiResponse.data as ArrayList<User>?)?.size != 0) {
                    var loggedInUserDetails: User? = null
                    if (apiResponse.data != null && apiResponse.data is ArrayList<*>) {
                        val userList = apiResponse.data as ArrayList<User>
                        loggedInUserDetails = userList[0]
                    }
                    // Only the first user in the list is kept.
                    if (loggedInUserDetails != null) loggedInUser = loggedInUserDetails
                    loadUploadConfig()
                }
            }
            else -> {
                // Non-success codes are only logged; no user is set and upload config is not
                // loaded.
                AppLogger.v("", "response: ${apiResponse.resultCode}")
            }
        }

    }

    /*this method is used to move in other pages*/
    fun moveToPage(index: Int, isShareOutApp: Boolean = false) {
        // Unlike the named page helpers, this leaves sessionKey, currentDestinationId and
        // hasPendingNavigation as they were.
        currentPageIndex = index
        val arg = Bundle().apply {
            putInt("page_position", index)
            // share_out_app is put on every call, false by default.
            putBoolean("share_out_app", isShareOutApp)
        }
        lastSelectedIndex = -1
        navigateTo(R.id.destGeneric, arg)
    }


    fun openCopyMoveDestination(selectedList: ArrayList<Drive>, copyOrMove: String) {
        val bundle = Bundle().apply {
            putBoolean("hasAuth", true)
            putSerializable("name", selectedList)
            putString("title", resources.getString(R.string.select_destination))
            // The picker starts from the signed-in user's My files entry with an empty folderId.
            putString("folderId", "")
            putString("icon", "ic-20-user")
            putString("objtid", TokenHolder.getUser()?.userId)
            putString("nameitem", "My files")
            putSerializable("type", copyOrMove)
            // Only the share-out-app mode adds the extra int 121, alongside the same mode string
            // stored under type.
            if (copyOrMove == "share_out_app") {
                putInt("share_out_app", 121)
            }
        }
        navigateTo(R.id.destCopyMove, bundle)
    }

    fun requestCopyLinkForItem(objtId: String, onpstId: String) {
        // Wraps one item in an immutable one-element list.
        requestCopyLinks(
            java.util.Collections.singletonList(
                CopyLinkRequestModel(objtId = objtId, onpstId = onpstId)
            )
        )
    }


    fun requestCopyLinksWithRetry(
        itemList: List<CopyLinkRequestModel>
    ) {
        // The progress dialog opens only when the connectivity check passes.
        if (isNetworkTypeConnected(0)) {
            showProgressDialog(false)
            // The progress dialog opened above is dismissed on every callback path, before any
            // toast, alert or copy.
            ApiRequests.fetchCopyLinkData(itemList, object : ResultCallback {
                override fun onFailure(throwable: Throwable) {
                    dismissProgressDialog()
                    ToastHelper.showToast(
                        this@AbstractBaseDashBoardActivity, getString(R.string.something_went_wrong)
                    )
                }

                override fun onResponse(responseObject: Any?) {
                    // A response that is null, or whose code is neither SUCCESS nor FORBIDDEN,
                    // ends in the generic error toast.
                    val response = responseObject as ApiResponse<*>?
                    dismissProgressDialog()

                    if (response != null) {
                        when (NetworkResult.fromResultCode(response.resultCode.toString())) {
                            NetworkResult.FORBIDDEN -> {
                                showAlertDialog(
                                    title = null,
                                    message = getString(R.string.IOFFICE_FORBIDDEN)
                                )
                            }
                            NetworkResult.SUCCESS -> {
                                // The items' links are joined into one string, for example "a, b".
                                // Null data passes null to copyLink.
                                val shortenLinks =
                                    (response.data as List<FileFolderInfo>?)?.joinToString(", ") {
                                        // A null link becomes the text "null" through toString, so
                                        // links "a" and null join to "a, null".
                                        it.incomLinkUrl.toString()
                                    }

                                copyLink(shortenLinks, false)
                            }
                            else -> ToastHelper.showToast(
                                this@AbstractBaseDashBoardActivity,
                                getString(R.string.something_went_wrong)
                            )
                        }
                    } else {
                        ToastHelper.showToast(
                            this@AbstractBaseDashBoardActivity,
                            getString(R.string.something_went_wrong)
                        )
                    }
                }
            })
        } else {
            // The retry runs this method again with the same list, so connectivity is checked
            // afresh each time.
            showNetworkErrorAlertDefaults(networkRequest = {
                requestCopyLinksWithRetry(itemList)
            })
        }
    }

    fun applyDarkModeUserAgent(webView: WebView) {
        // Masks uiMode down to the night bits; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // take the else branch.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val webSettings: WebSettings = webView.settings

        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                val userAgent = webSettings.userAgentString
                // The contains check keeps repeated calls from appending twice; the marker goes on
                // with no separator, so an agent ending "Safari/537.36" becomes
                // "Safari/537.36AndroidDarkMode".
                if (!userAgent.contains("AndroidDarkMode")) {
                    webSettings.userAgentString = "${userAgent}AndroidDarkMode"
                }
            }
            else -> {
                val userAgent = webSettings.userAgentString
                if (userAgent.contains("AndroidDarkMode")) {
                    // replace removes every occurrence of the marker, giving back the agent string
                    // it was appended to.
                    webSettings.userAgentString = userAgent.replace("AndroidDarkMode", "")
                }
            }
        }
    }

    fun openMyFilesPage(curFolder: String? = null) {
        hasPendingNavigation = false
        BaseApplication.sessionKey = getString(R.string.my_files)
        currentDestinationId = R.id.destGeneric
        currentPageIndex = 1
        lastSelectedIndex = -1
        val bundle = Bundle().apply {
            // Without curFolder the folderId key is left out of the bundle rather than set empty.
            if (curFolder != null) putString("folderId", curFolder)
            putInt("page_position", 1)
        }
        navigateTo(currentDestinationId, bundle)
    }

    fun onRefreshRequested(forceRefresh: Boolean) {
        val fragment = getCurrentFragment()
        // With forceRefresh false, or any fragment type not listed below, nothing happens.
        if (forceRefresh) {
            when (fragment) {
                is GenericFragment -> {
                    // The folder-created flag is cleared before the list is shown loading and
                    // reloaded.
                    if (fragment.folderCreatedGeneric) fragment.folderCreatedGeneric = false
                    fragment.showLoadingState()
                    fragment.searchText = "refresh"
                    fragment.loadFileList()
                    // The fragment's view must be attached and contain R.id.clearAll, or the !!
                    // throws; the click runs that button's own handler after the reload has been
                    // started.
                    fragment.view?.findViewById<View>(R.id.clearAll)!!.performClick()
                }
                is FolderDetailFragment -> {
                    // The refreshing flag is cleared before refreshSwipeFolderDetail(false), and
                    // multi-select mode is left afterwards.
                    if (fragment.refreshing) fragment.refreshing = false
                    fragment.refreshSwipeFolderDetail(false)
                    fragment.exitMultiSelectMode()
                }
                is HomeFragment -> {
                    // The loading flag is cleared first, so the reload starts from a not-loading
                    // state.
                    fragment.isLoadingRecentFiles = false
                    fragment.loadRecentFiles()
                }
            }
        }
    }
}
