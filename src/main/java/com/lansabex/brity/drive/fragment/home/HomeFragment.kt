/*
 * Runs the home screen, which shows a list of recent files and a list of frequent folders in one
 * RecyclerView and handles the actions on their rows. loadRecentFiles and loadFrequentFolders each
 * send a request and observe a fresh LiveData for its answer. Each callback clears its own loading
 * flag, and the refresh ends only when both flags are clear. Row actions come in through
 * performAction by name and are passed to the dashboard activity or to the delete and rename
 * flows. Results of operations finished elsewhere come back through the activity-scoped
 * intentResult and reach handleActionResult. When there is no connection, showNetworkState shows
 * either a no-connection panel or a dialog, and both offer a retry action.
 */
package com.lansabex.brity.drive.fragment.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.AbstractBaseDashBoardActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.callback.ActionHandler
import app.drive.filelist.HomeFragmentIntListener
import app.drive.filelist.HomeScrollListener
import app.drive.filelist.AbstractRecentFilesFragment
import app.drive.filelist.RenameListener
import app.drive.filelist.OpenBottomSheetAction
import app.drive.filelist.OpenDocAction
import app.drive.filelist.DriveActionListener
import app.drive.filelist.HomeUpdateCallback
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.data.repository.DriveSearchApiCaller
import app.ui.viewmodel.ProfileViewModel
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.recent.list.RecentFilesAdapter
import app.crash.Constants
import app.ui.toast.ToastHelper.showToast as showMessage
import app.device.identity.DriveHelper
import app.upload.progress.updateUploadUi
import app.media.files.UiUtils

/**
 * The LiveData observers below use the fragment itself as the lifecycle owner instead of the
 * view's lifecycle owner, and this lint check would otherwise flag that.
 */
@SuppressLint("FragmentLiveDataObserve")
class HomeFragment : AbstractRecentFilesFragment(), ActionListener {

    /**
     * Set in onAttach and later cast to DashboardActivity to show toasts; as a lateinit property,
     * reading it before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Built lazily on first use and used as the default retry for showNetworkState. When online it
     * hides parent_rl with INVISIBLE, which keeps its layout space, and reloads both lists. When
     * offline it asks for the dialog form, whose OK button runs this same Runnable again.
     */
    private val refreshAction by lazy {
        Runnable {
            if (checkNetworkConnection(0)) {
                requireView().findViewById<LinearLayout>(ViewIds.parent_rl).visibility = View.INVISIBLE
                loadRecentFiles()
                loadFrequentFolders()
            } else {
                showNetworkState(true)
            }
        }
    }

    /**
     * Handle the result of an activity
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 113 counts here. A missing extra defaults to false
        // and a null data gives null, which is not equal to true, so either case skips the reload.
        // Only recent files are reloaded; frequent folders stay as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 113) {
            if (data?.getBooleanExtra("IsVersionUpdated", false) == true)
                loadRecentFiles()
        }
    }

    /**
     * Lifecycle method called when the fragment is attached to an activity
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // These are application-wide flags, reset on every attach. Clearing selectionMap makes the
        // screen start with no items selected.
        BaseApplication.showIntro = true
        BaseApplication.showTutorial = true
        BaseApplication.rootChecked = false
        BaseApplication.selectionMap.clear()
        // The viewModel is scoped to this fragment, while activityViewModel below is scoped to the
        // activity so results posted there reach this screen.
        viewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this // Set the fragment reference
        // The view is inflated only on the first call and cached in rootView. A later call, such
        // as a return from the back stack, hands back the same hierarchy with its listeners
        // already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Returns early when the fragment is hidden or detached, so a hidden home screen does not
        // touch its views or reload anything.
        if (context == null || !isAdded || !isVisible) {
            return
        }
        // Each resume sets the shared sort field back to the frequent-folders label string.
        Constants.sortField = getString(R.string.frequent_folders)
        // Makes the search icon clickable again; onSearchClicked disables it so repeated taps
        // cannot open search more than once.
        requireView().findViewById<ImageView>(ViewIds.search).isClickable = true
        // Reads a static flag set elsewhere and resets it before reloading, so one request to
        // refresh causes only one reload.
        if (FolderDetailFragment.needsRefresh == 1) {
            FolderDetailFragment.needsRefresh = 0
            loadRecentFiles()
            loadFrequentFolders()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView reuses the cached rootView. This guard makes listeners, adapters and
        // observers be set up only once per fragment instance, even when the view is handed back
        // again.
        if (this.isAttached) {
            return
        }
        isAttached = true

        // Initialize the UploadDataBase instance
        uploadDataBaseFolderDetail = UploadDataBase.getInstance(requireContext())
        // A vertical layout that is not reversed, so position 0 is at the top, which is where the
        // scroll-to-top actions go.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome).layoutManager = layoutManager
        // The adapter gets three callback objects, each wrapping this fragment, for the bottom
        // sheet, opening a document and the remaining row events.
        recentFilesAdapter = RecentFilesAdapter(context, OpenBottomSheetAction(this), OpenDocAction(this), HomeFragmentIntListener(this))
        requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome).adapter = recentFilesAdapter
        val noInternetLinearLayout = requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll)
        noInternetLinearLayout?.setBackgroundColor(DriveHelper.getThemeColor(requireContext(), R.attr.body_home_background_color, "default"))
        // The first load empties both lists before loading. When offline, showNetworkState() with
        // its defaults shows the no-internet panel rather than a dialog.
        if (checkNetworkConnection(0)) {
            favoriteItems.clear()
            recentItems.clear()
            loadRecentFiles()
            loadFrequentFolders()
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.parent_rl).visibility = View.VISIBLE
            showNetworkState()
        }
        requireView().findViewById<ImageView>(ViewIds.search).setOnClickListener { onSearchClicked(this, it) }
        requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome).addOnScrollListener(HomeScrollListener(this))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.pullToRefreshLayout).setOnRefreshListener { onRefreshLayoutRefresh(this) }
        requireView().findViewById<RelativeLayout>(ViewIds.uploading).setOnClickListener { onUploadClicked(this, it) }
        requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles).setOnClickListener { onFabTopClicked(this, it) }


        // Scoped to the fragment; its uploads list drives the uploading bar below.
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        // Without an activity, activityViewModel stays null and neither intent observer is registered.
        activityViewModel = if (activity != null) ViewModelProvider(requireActivity())[DriveOperationViewModel::class.java] else null
        // Both observers run for every value posted to intentResult, and each acts only on its own
        // extra. After handling, each one posts an empty Intent. That empty Intent triggers both
        // observers again, but it has neither "driveId" nor "requestData", so nothing further
        // happens.
        activityViewModel?.intentResult?.observe(this) { intent -> onDriveIdIntent(this, intent) }
        activityViewModel?.intentResult?.observe(this) { intent -> onUploadResultIntent(this, intent) }
        // Each change to the upload list redraws the uploading bar.
        profileViewModel?.repository?.uploads?.observe(this) { list -> onUploadListChanged(this, list as ArrayList<UploadFileModel>) }


        // Picks the scrollbar thumb drawable that matches dark or light mode.
        val scrollbarThumbRes = if (UiUtils.isDarkModeEnabled(requireActivity())) {
            R.drawable.custom_scrollbar
        } else {
            R.drawable.custom_scrollbar_light
        }
        val scrollbarThumb: Drawable? = ContextCompat.getDrawable(requireContext(), scrollbarThumbRes)
        // The verticalScrollbarThumbDrawable setter exists only from API 29 (Q), so older devices
        // keep the default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome).verticalScrollbarThumbDrawable = scrollbarThumb
        }
    }

    override fun performAction(action: String, positionID: Int) {

        // For any value other than 987654321, positionID must index recentItems and that item must
        // have a non-null drive, or this lookup throws. For 987654321, drive stays null.
        val drive = if (positionID != 987654321)
            recentItems[positionID].drive!!
        else null

        when (action) {
            "delete" -> {
                // The confirmation dialog calls this handler back. The item is deleted only when
                // the id passed back is 1001.
                val actionHandler = object : ActionHandler {
                    override fun performAction(actionId: Int) {
                        if (actionId == 1001) {
                            deleteRecentItem(this@HomeFragment, positionID)
                        }
                    }
                }
                // Nothing is deleted until the user confirms in this dialog.
                confirmationDeleteDriveItem(actionHandler)
            }

            "rename" -> {
                val mDrive = drive!!
                // The rename dialog is given the current name and the item's section code.
                // RenameListener keeps positionID so it can find the row when the rename finishes.
                val driveName = getDriveName(mDrive)
                (context as DashboardActivity).showRenameDialog(
                    driveName, drive.objtSectCd!!,
                    RenameListener(this@HomeFragment, positionID)
                )
            }

            "move" -> {
                // Wraps the single item in a list with the mode string "move"; the copy branch
                // below does the same with "copy".
                val drives = arrayListOf(drive!!)
                (activity as DashboardActivity).openCopyMoveDestination(drives, "move")
            }

            "copy" -> {
                val drives = arrayListOf(drive!!)
                (activity as DashboardActivity).openCopyMoveDestination(drives, "copy")
            }

            "share" -> {
                // With manageShare, only this row is shared. Otherwise, with viewShareList, every
                // selected row in recentItems is used, or just this row if none are selected. For
                // example, with rows 2 and 5 selected and a tap on row 7, the list holds rows 2
                // and 5 only. If neither policy flag is set, nothing happens.
                if (recentItems[positionID].actionPolicy!!.manageShare) {
                    val driveItems = arrayListOf(recentItems[positionID])
                    openShareToPeopleActivity(driveItems)
                } else if (recentItems[positionID].actionPolicy!!.viewShareList) {
                    var shareArray = ArrayList<DriveItem>()
                    for (item in recentItems) {
                        if (item.isSelected) {
                            shareArray.add(item)
                        }
                    }
                    if(shareArray.isEmpty()) {
                        val driveItems = arrayListOf(recentItems[positionID])
                        openShareWithActivity(driveItems)
                    } else {
                        openShareWithActivity(shareArray)
                    }
                }

            }
            "download" -> {
                val driveName = getDriveName(drive!!)
                val availableExtMemSize = UiUtils.availableExternalMemorySize()
                // The download starts only when free space is strictly greater than the file size.
                // With 500 bytes free and a 500-byte file, the not-enough-space dialog is shown
                // instead.
                if (availableExtMemSize > recentItems[positionID].version?.fileSize!!) {
                    (activity as DashboardActivity).saveAndDownloadSingleFile(
                        driveName,
                        drive.objtId!!,
                        drive.onpstId!!,
                        "download"
                    )
                } else {
                    (context as BaseActivity).showNotEnoughSpaceDialog()
                }
            }

            "copy_link" -> {
                // This local value hides the mContext field inside this branch only.
                val mContext: AbstractBaseDashBoardActivity = context as DashboardActivity
                val objId = drive?.objtId
                val onpstId = drive!!.onpstId!!
                mContext.requestCopyLinkForItem(objId!!, onpstId)
            }

            "version_history" -> {
                // Version history is opened only for items whose section code is not "FOLDER"; for
                // folders this action does nothing.
                if (drive!!.objtSectCd!! != "FOLDER") {
                    val objtId = recentItems[positionID].drive?.objtId
                    val versionup: Boolean = recentItems[positionID].actionPolicy!!.versionup
                    val onpstId = recentItems[positionID].drive?.onpstId

                    openItemVersionHistory(objtId, versionup, onpstId)
                }
            }
            "info_history" -> {
                val mDrive = recentItems[positionID]
                val onpstFolderId = mDrive.drive?.onpstFolderId
                val mDriveName = mDrive.drive?.objtNm
                val objId = mDrive.drive?.objtId
                val onpstSectCd = mDrive.drive?.onpstSectCd
                // The same DriveItem is passed as both of the first two arguments, together with
                // empty strings, an empty list, null and the row position.
                openDriveInfoPage(
                    mDrive, mDrive, "",
                    "", onpstFolderId,
                    mDriveName, "", objId,
                    onpstSectCd, mDrive.maxAuthCd, false, arrayListOf(), null, positionID
                )
            }

            "share_externally" -> {
                val driveItem = recentItems[positionID]
                // The list holds the item's drive as it is, which may be null.
                val drives = arrayListOf(driveItem.drive)
                showInfoDialog(drives)
            }

            "create_public_link" -> createPublicLink(recentItems[positionID])

        }
    }


    /**
     * Sends both lists to the adapter together. The adapter is created in onViewCreated, so
     * calling this before then throws on the non-null assertion.
     */
    fun updateAdapterLists() {
        this.recentFilesAdapter!!.updateItems(
            recentItems, favoriteItems
        )
    }

    /**
     * Re-enables the home root view. When offline, the dialog form is used if either list already
     * has content, so that content stays on screen; otherwise the panel replaces the list. For
     * example, with 3 recent items and 0 favorites the dialog is shown. Its retry goes through
     * onRefreshRunnable back into refreshAll.
     */
    fun refreshAll() {
        val view = requireView().findViewById<ConstraintLayout>(ViewIds.fragment_home)
        view?.isEnabled = true
        if (checkNetworkConnection(0)) {
            loadRecentFiles()
            loadFrequentFolders()
        } else {
            showNetworkState(recentItems.size > 0 || favoriteItems.size > 0, Runnable { onRefreshRunnable(this) })
        }
    }

    fun loadRecentFiles() {
        if (checkNetworkConnection(0)) {
            // Shows the shimmer placeholder and sets the loading flag that onRecentFilesLoaded
            // checks during the refresh handshake.
            showShimmerEffectAnimation(
                requireView().findViewById<View>(ViewIds.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile),
                requireView().findViewById<LinearLayout>(ViewIds.parent_rl)
            )
            isLoadingRecentFiles = true
            // Each call builds a new API client and a new LiveData and adds one observer to it, so
            // each request's answer reaches onRecentFilesLoaded once.
            val driveApi =
                ApiClientFactory.createApi()
            val apiResponseMutableLiveData = MutableLiveData<ApiResponse<Any>>()
            DriveSearchApiCaller.enqueue(
                driveApi.getRecentFiles(),
                apiResponseMutableLiveData
            )

            apiResponseMutableLiveData.observe(this) {
                onRecentFilesLoaded(this, it)
            }
        } else {
            // When offline, the flag is not set and no request is sent.
            showNetworkState()
        }
    }


    /**
     * Unlike loadRecentFiles, this method does no network check and shows no shimmer; it always
     * sets the flag and sends the request.
     */
    fun loadFrequentFolders() {
        isLoadingFrequentFolders = true
        val driveApi =
            ApiClientFactory.createApi()
        val apiResponseMutableLiveData = MutableLiveData<ApiResponse<Any>>()
        DriveSearchApiCaller.enqueue(
            driveApi.getFrequentFolderList(),
            apiResponseMutableLiveData
        )

        apiResponseMutableLiveData.observe(this) {
            onFrequentFoldersLoaded(this, it)
        }
    }

    fun removeFavoriteItem(objId: String) {
        // Does a linear search by objtId and removes only the first match. The loop stops right
        // after removing, so the size saved before the loop stays valid. If nothing matches, the
        // adapter is not updated.
        var i = 0
        val allItemsSize = favoriteItems.size
        while (true) {
            if (i >= allItemsSize) {
                break
            }
            val drive = favoriteItems[i].drive
            if (drive?.objtId == objId) {
                favoriteItems.removeAt(i)
                recentFilesAdapter!!.updateItems(
                    recentItems, favoriteItems
                )
                break
            }
            i++
        }
    }

    fun handleActionResult(drive: String, action: String?) {
        // The favorite with this id is always removed from the local list first, whatever the
        // action is.
        removeFavoriteItem(drive)
        // A null or empty action means a folder was removed from the frequent list. After the
        // shimmer and a 1000 ms delay, onFavoriteRemoved shows a toast and reloads the folders.
        // This happens only when the context is a DashboardActivity and the device is online.
        if (action == null || action.isEmpty()) {
            if (mContext is DashboardActivity) {
                if (checkNetworkConnection(0)) {
                    showShimmerEffectAnimation(
                        requireView().findViewById<View>(ViewIds.commonDriveShimmer),
                        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile),
                        requireView().findViewById<LinearLayout>(ViewIds.parent_rl)
                    )
                    Handler(Looper.getMainLooper()).postDelayed({ onFavoriteRemoved(this) }, 1000)
                } else {
                    showNetworkState()
                }
            }
        } else if (action.equals("delete", ignoreCase = true)) {
            deleteDriveItem(drive, action)
        } else if (action.equals("rename", ignoreCase = true)) {
            refreshAll()
        }
    }

    fun showNetworkState(
        isOnlineEnabled: Boolean = false,
        onlineEnabledAction: Runnable = refreshAction
    ) {
        // Whatever form follows, this first clears the shimmer, hides the uploading bar and stops
        // the pull-to-refresh spinner.
        hideShimmer()
        requireView().findViewById<RelativeLayout>(ViewIds.uploading)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.pullToRefreshLayout).isRefreshing =
            false
        // The dialog form runs onlineEnabledAction on OK, does nothing on cancel, and returns
        // before the panel views are touched.
        if (isOnlineEnabled) {
            UiUtils.showCustomDialog(activity as DashboardActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                onlineEnabledAction,
                object : Runnable {
                    override fun run() {}
                })
            return
        }
        // The panel form hides the list, shows the no-internet panel and paints the toolbar with
        // the home background color.
        val no_internet_LL = requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll)
        requireView().findViewById<LinearLayout>(ViewIds.parent_rl)?.visibility = View.GONE
        no_internet_LL?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.toolbar)?.setBackgroundColor(
            DriveHelper.getThemeColor(
                requireContext(),
                R.attr.body_home_background_color,
                "default"
            )
        )
        val retry_ll = requireView().findViewById<TextView>(ViewIds.retry_tv)
        // Each call replaces the retry click listener, so the last action passed in is the one
        // that runs.
        retry_ll?.setOnClickListener { v: View? ->
            onlineEnabledAction.run()
        }
    }


    fun deleteRecentItem(fragment: HomeFragment, positionID: Int) {
        // It works on the fragment parameter rather than on this. The generic progress is shown
        // during the delete and hidden in onDeleteResponse. When offline, the dialog form offers
        // refreshAction as the retry.
        if (fragment.checkNetworkConnection(0)) {
            fragment.showGenericProgress(false)
            val driveItem = fragment.getDriveItemToDelete(fragment.recentItems[positionID].drive!!)
            fragment.viewModel!!.deleteFolder(driveItem).observe(fragment) { response ->
                onDeleteResponse(
                    fragment,
                    positionID,
                    response
                )
            }
        } else {
            fragment.showNetworkState(true)
        }
    }

    /**
     * Opens a frequent folder, or asks for confirmation when it can no longer be accessed
     */
    fun openFrequentFolder(fragment: HomeFragment, positionID: Int) {
        // The access check comes before the deletion check. With maxAuthCd "NONE" and a deleted
        // folder, the can't-access message is shown. A null drive gives a null objtDelCd, which is
        // not "NORMAL", so it counts as deleted.
        val message: String? = if (fragment.favoriteItems[positionID].maxAuthCd != null
            && fragment.favoriteItems[positionID].maxAuthCd == "NONE"
        ) {
            fragment.getString(R.string.cant_access_folder_confirmation_unfavorite)
        } else if (fragment.favoriteItems[positionID].drive?.objtDelCd != "NORMAL") {
            fragment.getString(R.string.folderDeleted)
        } else {
            null
        }
        if (message == null) {
            // With no message, the folder opens directly and the current screen is recorded as
            // "Home".
            BaseApplication.currentScreen = "Home"
            fragment.observePathInfo(fragment.favoriteItems[positionID], null, fragment.viewModel, "Home", true)
        } else {
            (fragment.activity as DashboardActivity).showAlertDialog(
                fragment.getString(R.string.notice),
                message,
                negativeText = fragment.getString(R.string.cancel),
                listener = DriveActionListener(fragment, positionID)
            )
        }
    }

    private fun onDeleteResponse(
        fragment: HomeFragment,
        positionID: Int,
        response: ApiResponse<*>
    ) {
        if (response.resultCode == 200) {
            // On 200 the row at positionID is removed and the adapter refreshed. If the list
            // becomes empty, it is loaded again.
            fragment.recentItems.removeAt(positionID)
            fragment.recentFilesAdapter!!.updateItems(
                fragment.recentItems, fragment.favoriteItems
            )
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.successfully_deleted))
            fragment.requireView().findViewById<LinearLayout>(ViewIds.parent_rl).visibility =
                View.VISIBLE
            if (fragment.recentItems.size == 0) {
                fragment.loadRecentFiles()
            }
        } else if (response.message != null) {
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.something_went_wrong))
        }
        fragment.hideGenericProgress()
    }

    fun deleteDriveItem(driveId: String, action: String = "") {
        showShimmerEffectAnimation(
            requireView().findViewById<View>(ViewIds.commonDriveShimmer),
            requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile),
            requireView().findViewById<LinearLayout>(ViewIds.parent_rl)
        )
        // Asks the server to remove this id from the frequent folders with the "remove" mode. The
        // action string is passed on unchanged to the response handler.
        viewModel!!.addDeleteFrequentFolder(
            arrayListOf(driveId),
            "remove"
        ).observe(this) { response: ApiResponse<*> ->
            onFolderDeleteResponse(this, action, driveId, response)
        }
    }

    private fun onRefreshRunnable(fragment: HomeFragment) {
        fragment.refreshAll()
    }

    private fun onFavoriteRemoved(fragment: HomeFragment) {
        val activity: Activity = fragment.mContext as DashboardActivity
        showMessage(activity, activity.getString(R.string.remove_folder_from_frequent_folder_success))
        // isLoadingFrequentFolders is cleared before reloading so the refresh handshake starts from a clean state.
        fragment.isLoadingFrequentFolders = false
        fragment.loadFrequentFolders()
    }

    private fun onRefreshLayoutRefresh(fragment: HomeFragment) {
        fragment.refreshAll()
    }

    /**
     * Scrolls smoothly to the top and hides the scroll-to-top button.
     */
    private fun onFabTopClicked(fragment: HomeFragment, view: View) {
        fragment.requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome)
            .smoothScrollToPosition(0)
        fragment.hideFabIcon(fragment.requireView().findViewById(ViewIds.fabTopFiles))
    }

    private fun onSearchClicked(fragment: HomeFragment, view: View) {
        fragment.requireView().findViewById<ImageView>(ViewIds.search).isClickable = false
        (fragment.activity as DashboardActivity).navigateToSearch("Search")
    }

    private fun onUploadClicked(fragment: HomeFragment, view: View) {
        // Opens the upload screen each time the uploading bar is tapped.
        fragment.startActivity(Intent(fragment.activity, UploadActivity::class.java))
    }

    /**
     * Handle the intent containing the drive ID and take necessary actions
     */
    private fun onDriveIdIntent(fragment: HomeFragment, intent: Intent?) {
        if (intent != null && intent.hasExtra("driveId")) {
            val onpstId = intent.getStringExtra("driveId")
            val action = if (intent.hasExtra("action")) intent.getStringExtra("action") else ""
            // A missing "action" extra becomes an empty string, which handleActionResult treats as
            // removal from the frequent folders.
            fragment.handleActionResult(onpstId!!, action)
            // Clear the intent to avoid repeated handling
            fragment.activityViewModel?.intentResult?.postValue(Intent())
        }
    }

    /**
     * Handle the intent carrying request data and refresh the list
     */
    private fun onUploadResultIntent(fragment: HomeFragment, intent: Intent?) {
        // Acts only when requestData is 11 and the fragment is visible, so a hidden home screen
        // ignores the result and leaves it in place.
        if (intent != null && intent.hasExtra("requestData") && intent.getIntExtra("requestData", 0) == 11 && fragment.isVisible) {
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recentFilesRVHome).smoothScrollToPosition(0)
            fragment.refreshAll()
            // Clear the intent to avoid repeated handling
            fragment.activityViewModel?.intentResult?.postValue(Intent())
        }
    }


    private fun onUploadListChanged(fragment: HomeFragment, arrayList: ArrayList<UploadFileModel>) {
        val uploading = fragment.requireView().findViewById<RelativeLayout>(ViewIds.uploading)
        updateUploadUi(uploading, arrayList)
    }

    private fun onFrequentFoldersLoaded(
        fragment: HomeFragment,
        response: ApiResponse<*>?
    ) {
        // Cleared first so that onRecentFilesLoaded, if it runs later, sees this request as
        // finished.
        fragment.isLoadingFrequentFolders = false
        // A null response shows an error toast and empties the favorites.
        if (response == null) {
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.an_unexpected_error_occur))
            fragment.favoriteItems.clear()
            fragment.updateAdapterLists()
        } else if (response.resultCode == 200) {
            fragment.favoriteItems.clear()
            // The response data is cast to DriveItems and its list to ArrayList<DriveItem>, and
            // this replaces the whole favorites list.
            fragment.favoriteItems.addAll(
                (response.data as DriveItems?)?.list as ArrayList<DriveItem>
            )
            fragment.updateAdapterLists()
        } else {
            val resultCode = response.resultCode.toString()
            val message = response.message ?: ""
            // For other result codes, an online device passes the code and message to
            // ApiErrorHandler with a callback bound to this fragment. An offline device ends the
            // refresh and shows the panel.
            if (fragment.checkNetworkConnection(0)) {
                ApiErrorHandler.handleApiError(resultCode, HomeUpdateCallback(fragment, message))
            } else {
                fragment.onRefreshDone()
                fragment.requireView().findViewById<LinearLayout>(ViewIds.parent_rl).visibility = View.VISIBLE
                fragment.showNetworkState()
            }
        }
        // Both loaders end the refresh together. loadRecentFiles sets isLoadingRecentFiles and
        // loadFrequentFolders sets isLoadingFrequentFolders, and each callback clears its own flag. It calls
        // onRefreshDone only if the other flag is already clear. For example, if recent files
        // arrive first, isLoadingFrequentFolders is still true, so nothing ends; when the folders arrive, both
        // flags are false and onRefreshDone runs once.
        if (!fragment.isLoadingRecentFiles) {
            fragment.onRefreshDone()
        }
    }


    private fun onRecentFilesLoaded(
        fragment: HomeFragment,
        response: ApiResponse<*>?
    ) {
        // Cleared first for the handshake, mirroring onFrequentFoldersLoaded.
        fragment.isLoadingRecentFiles = false
        if (response != null) {
            if (response.resultCode == 200) {
                fragment.recentItems.clear()
                // On 200 the data must not be null, or this non-null assertion throws.
                val driveItems =
                    (response.data!! as DriveItems).list as ArrayList<DriveItem>
                // The footer item is added only to a non-empty result, so an empty response leaves
                // recentItems fully empty. A non-200 response leaves the list unchanged and
                // shows no message.
                if (driveItems.isNotEmpty()) {
                    driveItems.add(fragment.fFFooterItem)
                    fragment.recentItems.addAll(driveItems)
                }
                fragment.updateAdapterLists()
            }
        } else {
            // A null response shows an error toast and empties the recent list.
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.an_unexpected_error_occur))
            fragment.recentItems.clear()
            fragment.updateAdapterLists()
        }
        if (!fragment.isLoadingFrequentFolders) {
            fragment.onRefreshDone()
        }
    }


    private fun onFolderDeleteResponse(
        fragment: HomeFragment,
        action: String,
        objId: String,
        response: ApiResponse<*>
    ) {
        // On success the follow-up runs after 1500 ms on the main thread; on failure only an error
        // toast is shown.
        if (response.resultCode == 200) {
            Handler(Looper.getMainLooper()).postDelayed({
                onFolderDeleted(
                    action,
                    fragment,
                    objId
                )
            }, 1500)
        } else {
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.something_went_wrong))
        }
    }

    private fun onFolderDeleted(
        action: String,
        fragment: HomeFragment,
        objId: String
    ) {
        // Here "delete" must match exactly in lowercase. Any other action goes to
        // handleActionResult with an empty action. For example, after deleteDriveItem(id) with the
        // default empty action, this branch runs after 1500 ms. Then, after another 1000 ms,
        // handleActionResult shows the removal toast and reloads the folders. It does not call
        // deleteDriveItem again, so the chain ends there.
        if (action == "delete") {
            fragment.removeFavoriteItem(objId)
            showMessage(fragment.mContext as DashboardActivity, fragment.getString(R.string.successfully_deleted))
        } else {
            fragment.handleActionResult(objId, "")
        }
    }


    companion object {
        /**
         * Reloads only the recent files; the frequent folders are not requested again here.
         */
        fun refreshOnNetworkRestored(fragment: HomeFragment) {
            fragment.loadRecentFiles()
        }
    }
}
