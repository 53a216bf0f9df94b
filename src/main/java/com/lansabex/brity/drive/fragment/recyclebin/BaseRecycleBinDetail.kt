/*
 * Base fragment for a recycle-bin folder detail screen. It loads the folder's own record, pages
 * through its deleted items, and switches between shimmer, data, empty, no-internet and selection
 * layouts. loadFolderDetails fetches the record, and onFolderDetailsResponse stores it and its
 * permission fields. It then calls updateEmptyState and refreshList, which applies pending filters
 * and calls loadRecycleList. onRecycleListResponse posts each page to the view model's
 * recycleBinItems LiveData for a subclass observer. Restoring an item opens SearchLocationActivity
 * under request code 101, directly or after a bottom-sheet prompt, using pendingIndex, allItems
 * and recentItems. viewModelRecylebinDetail must be assigned before any load runs.
 */
package com.lansabex.brity.drive.fragment.recyclebin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.request.SearchLocationActivity
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.common.FolderFile
import com.lansabex.brity.drive.data.common.RecylebinItemItem
import app.data.repository.DriveSearchApiCaller
import com.lansabex.brity.drive.db.UploadDataBase
import app.drive.list.RecycleBinAdapter
import app.drive.recyclebin.click.RecycleBinDetailBase
import app.drive.recyclebin.click.RecycleBinDetailCallback
import app.drive.recyclebin.click.DetailInfoClickListener
import app.network.api.ApiErrorHandler
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.security.storage.AppPreferences
import app.media.files.UiUtils
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel
import app.ui.toast.ToastHelper
import app.crash.Constants
import e.g.a.a.g.callback.ActionCallback
import java.util.ArrayList
import java.util.HashMap

abstract class BaseRecycleBinDetail :
    RecycleBinDetailBase() {

    /**
     * Companion fields exist once per process, so every instance of every subclass reads and
     * writes the same values.
     */
    companion object {
        var position = 0
        /** Scroll positions the list screens share through this class. */
        var lastScrollPosition = 0
        var previousLastVisible = 0
        var firstVisiblePosition = 0
    }

    /**
     * Receives the selection-cleared list from resetSelectionState; stays null until a subclass
     * assigns it, and calls through it are skipped until then.
     */
    var adapter: RecycleBinAdapter?  = null

    // layoutManager, isFirstLoad and sortIndex are RecycleBinDetailBase's; the folder screens start as a first load.
    init {
        isFirstLoad = true
    }

    var folderType: String? = null
    var onpstFolderId: String?  = null
    private var serverType: String? = null
    /**
     * Compared case-insensitively with "U80OWN" in updateEmptyState to choose the empty-state
     * icon.
     */
    var maxAuthCd: String? = null
    var folderKey: String? = null
    var toolbarTitle: String? = null

    /**
     * Cleared as soon as a list response arrives, success or failure, so another page request can
     * follow.
     */
    protected var awaitingResponse = false
    /**
     * Index into allItems of the item being restored; -1 means none chosen. The picker methods
     * index allItems with it when recentItems is empty, so it must be valid by then.
     */
    var pendingIndex = -1
    var searchKey: String = ""
    var folderId = ""
    private var workgroupId: String? = null
    /**
     * Read as a stack: the last entry's onpstFolderId wins over allItems when launching a picker.
     * resetSelectionState empties it.
     */
    var recentItems                     = ArrayList<RecylebinItemItem>()
    var restoreRequest                 = JsonArray()
    private var showProgress                    = true
    var pathViewStatus                  = PathViewStatus.BOTTOM
    var expiredStartDate                = ""
    var expiredEndDate                  = ""
    /**
     * Sent as objtDelCds only when non-empty; applyFilterIntent replaces it from the filter
     * screen's result.
     */
    open var reasonDeletedFilter                = Constants.actionAll
    private var searchKeyword                   = ""
    /**
     * Per-option checked state returned by the filter screen, kept so it can be handed back
     * unchanged.
     */
    var reasonDeletedFilterMap          = HashMap<Int, Boolean>()
    open var fileFolderFilter                   = Constants.actionAll
    var fileFolderFilterMap             = HashMap<Int, Boolean>()
    // Set from the filter screen's result; the filter icon shows it
    var isFilterApplied = false
    var listType                                = ""
    /**
     * Shared cancel action of the network dialogs; it uses requireView, so it must run while the
     * fragment's view exists.
     */
    private val hideProgressRunnable = Runnable {
        requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }
    /**
     * Only decides whether loadRecycleList computes a searchAfter offset; the number itself is
     * never sent.
     */
    var pageNumber:Int      = 1
    var pendingIds          = ArrayList<String>()
    var driveItemList = java.util.ArrayList<DriveItem>()
    val moreItemList = java.util.ArrayList<MoreItem>()
    var workgroupPathVal = ""
    /**
     * Full current list of deleted items; selection flags are reset here and the restore pickers
     * read folder ids from it.
     */
    var allItems = ArrayList<RecylebinItemItem>()
    private var rootId: String? = null

    /**
     * Defaults until refreshList overwrites both from the chosen sort item.
     */
    var sortOrder: String = "ASC"
    var loadMode: String = ""
    var sortField: String = "objtNm"
    open var titleView: TextView? = null
    var bottomBar: LinearLayout? = null
    private var iconView: ImageView? = null
    var breadcrumbLayout: BreadcrumbLayout? = null
    var sourceType: String? = null
    private var extraKey: String? = null
    /**
     * Must be assigned by the subclass before any load; recycleBinViewModel returns it without a
     * check.
     */
    lateinit var viewModelRecylebinDetail: DriveApiViewModel

    /**
     * Set only by a successful folder-details response; reading it earlier through recycleBinItem
     * throws.
     */
    lateinit var fileDataRecylebinDetail: DriveItem

    var currentDriveItem: DriveItem? = null

    lateinit var profileViewModel: ProfileViewModel
    /**
     * Carries the filter screen's Intent between screens; while null, refreshList applies no
     * filter.
     */
    var operationViewModel: DriveOperationViewModel? = null
    lateinit var uploadDataBase: UploadDataBase

    enum class PathViewStatus {
        MIDDLE,
        BOTTOM
    }

    // Default retry of showNoInternetViewRecyclebinDetail; it was never assigned, so an offline
    // call without retryAction threw UninitializedPropertyAccessException.
    var actionLoginRunnableRecylebinDetail: Runnable = Runnable { refreshList() }
    private var isSessionActive = false
    var isRefreshing = false
    var isSelectionMode = false
    var canCreate = false
    private var canMore = false
    var onpstId: String? = null

    /**
     * Success path stores the first returned item, copies its ids and permissions into fields,
     * then builds the empty state before loading the list. Any other result code stops the shimmer
     * and shows a generic toast.
     */
    private fun onFolderDetailsResponse(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            // Assumes data is a DriveItems with at least one entry; a null or empty list throws
            // here.
            fileDataRecylebinDetail = (response.data as DriveItems?)?.list?.get(0)!!
            val item = recycleBinItem()
            // The item's drive and its onpstId must both be present, or the non-null assertion
            // throws.
            onpstId = item.drive?.onpstId!!
            canCreate = item.actionPolicy?.create ?: false
            folderType = item.drive?.onpstSectCd
            maxAuthCd = item.maxAuthCd
            updateEmptyState()
            refreshList()

        } else {
            removeShimmerEffectAnimation(requireView().findViewById(R.id.recycleBinFolderShimmer), requireView().findViewById(R.id.sflFolderDetail))
            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
        }
    }

    fun recycleBinItem() = fileDataRecylebinDetail

    /**
     * 0 hides the circular spinner and any other value shows it; nothing happens if the view is
     * gone.
     */
    fun toggleCircularProgress(show: Int) {
        if (show == 0) view?.findViewById<RelativeLayout?>(R.id.circularProgressBar)?.visibility =  View.GONE
        else view?.findViewById<RelativeLayout?>(R.id.circularProgressBar)?.visibility =  View.VISIBLE
    }

    /**
     * Observes with the fragment as lifecycle owner, so the observer lasts for the fragment rather
     * than for its view.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun observeFolderDetails() {
        // Looks up locations for folderId within workgroupId. A 200 posts the list to the view
        // model's recentItems, and other codes go to handleApiError.
        DriveSearchApiCaller.searchLocations(folderId, "workgroup", workgroupId).observe(this) {
            onRecentItemsResponse(it)
        }
    }

    fun recycleBinViewModel(): DriveApiViewModel {
        return viewModelRecylebinDetail
    }

    /**
     * Leaves multi-select mode: restores the normal toolbar, hides the selection bar and
     * re-enables pull-to-refresh. It also clears every item's selection flags and hands the list
     * back to the adapter.
     */
    fun resetSelectionState() {
        recentItems.clear()
        view?.findViewById<LinearLayout?>(R.id.linBottomBar)?.visibility =  View.GONE
        view?.findViewById<RecyclerView?>(R.id.recentFilesRV)?.visibility =  View.VISIBLE
        view?.findViewById<View?>(R.id.appbar)?.visibility =  View.VISIBLE
        view?.findViewById<LinearLayout?>(R.id.toolbar_fragmnet)?.visibility =  View.GONE
        view?.findViewById<LinearLayout?>(R.id.lLDriveOptions)?.visibility =  View.GONE
        bottomBar?.visibility =  View.VISIBLE
        adapter?.showHeader()
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefresh)?.isEnabled = true
        isSelectionMode = false
        requireView().findViewById<TextView>(R.id.selectedItemCount).text =  "0"
        requireView().findViewById<ImageView>(R.id.selectAll).setBackgroundResource(R.drawable.round_unslected)
        // Clears both flags on every entry so no item redraws as checked or selectable.
        for (index in allItems.indices) {
            allItems[index].isSelected = false
            allItems[index].isMultiSelectEnabled = false
        }
        adapter?.replaceItems(allItems)
    }

    /**
     * Needs onpstFolderId non-null. When offline, the dialog's confirm calls this method again and
     * its cancel hides the progress views.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadFolderDetails() {
        if (checkNetworkConnection(0)) {
            showShimmer()
            recycleBinViewModel().getSingleItem(onpstFolderId!!, onpstId).observe(this) {
                onFolderDetailsResponse(it)
            }
        } else {
            UiUtils.showCustomDialog(
                (getActivity() as BaseActivity?)!!,
                R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, {
                    loadFolderDetails()
                }, hideProgressRunnable)
        }
    }

    /**
     * Restarts at page one: resolves the current sort, shows the shimmer and applies any pending
     * filter Intent. Offline it shows the no-internet layout with the default retry.
     */
    fun refreshList() {
        if (checkNetworkConnection(0)) {
            pageNumber = 1
            // An empty loadMode makes loadRecycleList show the shimmer on page one and send no
            // searchAfter.
            loadMode = ""
            // Resolves sortIndex to a sort order and field. sortIndex must be a valid position in
            // the "recycle_bin_detail" sort list.
            val sortItem = DriveHelper.getSortItem(requireContext(), DriveListHelper.getSortItems(requireContext(), "recycle_bin_detail").get(sortIndex).labelText, false)
            this.sortOrder = sortItem.iShortBy
            sortField = sortItem.iSortField
            showShimmer()
            showDataLayout()
            // The pending Intent is applied once and then cleared, so a later refresh keeps the
            // filters without re-reading it.
            val intent = operationViewModel?.intent
            if (intent != null) {
                applyFilterIntent(intent)
                operationViewModel?.intent = null
            }
            loadRecycleList(loadMode, this.sortOrder, sortField)
        } else {
            showNoInternetViewRecyclebinDetail(false)
        }
    }

    fun hideEmptyViews() {
        view?.findViewById<LinearLayout?>(R.id.llNoDataLayout)?.visibility =  View.GONE
        view?.findViewById<LinearLayout?>(R.id.modify_layout)?.visibility = View.GONE
    }

    fun showDataLayout() {
        requireView().findViewById<LinearLayout>(R.id.clData).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility = View.GONE
    }

    /**
     * Sets the empty-state text and icon, the toolbar and section titles, and the toolbar icon set
     * from the loaded permissions.
     */
    fun updateEmptyState() {
        if (canCreate) {
            requireView().findViewById<TextView>(R.id.tvDescNoData).text = getString(R.string.no_deleted_files)
            UiUtils.getNoDataIconResId(context as Activity, "nodeletedfiles")
        } else {
            requireView().findViewById<TextView>(R.id.tvDescNoData).text = getString(R.string.no_deleted_files)
            UiUtils.getNoDataIconResId(context as Activity, "nodeletedfiles")
        }
        // the empty-state icon depends on ownership, the folder key and the system folder type
        val isGuest = (folderType == "SYSTFOLDER")
        val isOwner = maxAuthCd?.equals("U80OWN", true) ?: false
        if (isOwner || folderKey == "my_files") {
            requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(UiUtils.getNoDataIconResId(requireActivity(), "my_files"))
        } else if (isGuest) {
            requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(UiUtils.getNoDataIconResId(requireActivity(), "share_to_me_work"))
        } else {
            requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(UiUtils.getNoDataIconResId(requireActivity(), "nodeletedfiles"))
        }
        requireView().findViewById<TextView>(R.id.selectedItemCount).text = "0"
        // equals on a nullable String returns false for null, so a null title falls through to the
        // else branch.
        if (toolbarTitle.equals("MyFiles")) {
            requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.my_files)
        } else {
            requireView().findViewById<TextView>(R.id.toolbar_title).text = toolbarTitle
        }
        // Unknown or null sourceType leaves titleView's text unchanged.
        when (sourceType) {
            "Search" -> titleView?.text = getString(R.string.search)
            "shared" -> titleView?.text = getString(R.string.shared_to_me)
            "own" -> titleView?.text = getString(R.string.txt_recycle_bin)
            "workgroup" -> titleView?.text = getString(R.string.Workgroups)
        }
        view?.findViewById<ImageView?>(R.id.ivBack)?.visibility =View.VISIBLE
        view?.findViewById<ImageView?>(R.id.search)?.visibility   = View.GONE
        view?.findViewById<ImageView?>(R.id.ivAdd)?.visibility    = View.GONE
        view?.findViewById<ImageView?>(R.id.moreIv)?.visibility   = View.GONE
        view?.findViewById<ImageView?>(R.id.ivInfo)?.visibility   = View.VISIBLE
        view?.findViewById<ImageView?>(R.id.ivfilter)?.visibility = View.VISIBLE
        // Overrides the GONE set just above. moreIv uses INVISIBLE rather than GONE, so it keeps
        // its space in the toolbar.
        view?.findViewById<ImageView?>(R.id.ivAdd)?.visibility    = if (canCreate) View.VISIBLE else View.GONE
        view?.findViewById<ImageView?>(R.id.moreIv)?.visibility   = if (canMore) View.VISIBLE else View.INVISIBLE
        view?.findViewById<ImageView?>(R.id.ivInfo)?.setOnClickListener(DetailInfoClickListener(this))

    }

    fun showDataAndHideError() {
        view?.findViewById<LinearLayout?>(R.id.clData)?.visibility  =  View.VISIBLE
        hideEmptyViews()
        view?.findViewById<LinearLayout?>(R.id.no_internet_ll)?.visibility =  View.GONE
    }

    /**
     * Shows the no-data and sort rows, saves sortIndex under "sortRecycleBinDetail", and shows the
     * sort item's icon and label.
     */
    fun showSortModifier() {
        requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility =  View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.modify_layout).visibility  =  View.VISIBLE
        AppPreferences.getInstance(requireContext()).putInt("sortRecycleBinDetail", sortIndex)
        val sortItem = DriveHelper.getSortItem(requireContext(), DriveListHelper.getSortItems(requireContext(), "recycle_bin_detail").get(sortIndex).labelText, false)
        requireView().findViewById<ImageView>(R.id.modified_image).setImageDrawable(sortItem.drawable)
        requireView().findViewById<TextView>(R.id.modify_text).text = sortItem.labelText
    }

    /**
     * Hides the empty views first so the placeholder never overlaps the no-data message;
     * removeShimmerEffectAnimation stops it later.
     */
    fun showShimmer() {
        hideEmptyViews()
        view?.findViewById<LinearLayout?>(R.id.clData)?.visibility  = View.VISIBLE
        view?.findViewById<View?>(R.id.recycleBinFolderShimmer)?.visibility = View.VISIBLE
        view?.findViewById<ShimmerFrameLayout?>(R.id.sflFolderDetail)?.startShimmer()
    }

    /**
     * Both modes stop the pull-to-refresh spinner. With showDialog the retry runs from the dialog;
     * without it the data area is swapped for the no-internet layout, whose retry text re-checks
     * the connection first.
     */
    fun showNoInternetViewRecyclebinDetail(showDialog: Boolean = false, retryAction: Runnable = actionLoginRunnableRecylebinDetail) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).isRefreshing = false
        if (showDialog) UiUtils.showCustomDialog((getActivity() as BaseActivity?)!!, R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, retryAction, hideProgressRunnable)
        else {
            requireView().findViewById<LinearLayout>(R.id.clData).visibility =  View.GONE
            requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.retry_tv).setOnClickListener { retryOnClick(retryAction) }
        }
    }

    /**
     * Does nothing while still offline, leaving the no-internet layout in place.
     */
    private fun retryOnClick(retryAction: Runnable) {
        if (checkNetworkConnection(0)) {
            showDataLayout()
            retryAction.run()
        }
    }

    /**
     * Builds one page query of 20 items and observes the result. The branching reads the loadMode
     * field, while type is only passed on to the response handler.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadRecycleList(type: String, sortBy: String, sortField: String) {
        var loadFrom = 0
        if (loadMode == "") {
            if (pageNumber == 1) showShimmer()
            // On later pages the last index of allItems becomes the offset. Example: 40 loaded
            // items give searchAfter 39. A single loaded item gives 0, which is not sent.
            if (pageNumber > 1) {
                loadFrom = allItems.size - 1
            }
        } else if (loadMode == "refresh") {
            // A refresh resets the page, and loadFrom stays 0, so the request starts from the top.
            pageNumber = 1
        }

        val queryM = HashMap<String, Any?>()
        // Each filter is added only when non-empty, so an unset filter leaves its key out of the
        // query.
        if (searchKeyword.isNotEmpty()) queryM["objtNm"] = searchKeyword
        if (reasonDeletedFilter.isNotEmpty()) queryM["objtDelCds"] = reasonDeletedFilter
        if (expiredStartDate.isNotEmpty()) queryM["objtDelDtFrom"] = expiredStartDate
        if (expiredEndDate.isNotEmpty()) queryM["objtDelDtTo"] = expiredEndDate
        if (fileFolderFilter.isNotEmpty()) queryM["objtSectCd"] = fileFolderFilter
        queryM["onpstId"] = onpstFolderId ?: ""
        queryM["sortField"] = sortField
        queryM["size"] = 20
        // trackTotal false asks the server not to count all matches.
        queryM["trackTotal"] = false
        queryM["sortOrder"] = sortBy
        if (loadFrom > 0) queryM["searchAfter"] = loadFrom
        recycleBinViewModel().getRecycleViewFolderList((onpstFolderId ?: ""), queryM).observe(this) {
            onRecycleListResponse(type,sortBy,sortField,it)
        }
    }

    /**
     * Runs for every list response. On 200 it posts the items for the subclass's observer.
     * Otherwise it leaves selection mode, then hands the code to ApiErrorHandler with the request
     * arguments, or shows the no-internet layout when offline.
     */
    private fun onRecycleListResponse(type: String, sortBy: String, sortField: String, response: ApiResponse<*>) {
        awaitingResponse = false
        hideGenericProgress()
        if (response.resultCode == 200) {
            listType = "MyFiles"
            // Assumes data is an ArrayList of RecylebinItemItem; postValue delivers it on the main
            // thread later, not immediately.
            recycleBinViewModel().recycleBinItems.postValue(response.data as ArrayList<RecylebinItemItem>?)
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            showProgress = false
        } else {
            var resultCode = response.resultCode
            val message =  response.message

            resetSelectionState()
            if (checkNetworkConnection(0)) {
                ApiErrorHandler.handleApiError(resultCode.toString(),
                    RecycleBinDetailCallback(
                        this,
                        type,
                        sortBy,
                        sortField,
                        message
                    )
                )
            } else {
                showNoInternetViewRecyclebinDetail(false)
            }
        }
    }

    /**
     * Acts only on Intents whose type is "recycleFilterSort". A missing extra keeps the current
     * value; a present but null string extra throws on the assertion.
     */
    fun applyFilterIntent(intent: Intent?) {
        if (intent != null)
        {
            if (intent.hasExtra("type") && intent.getStringExtra("type") == "recycleFilterSort") {
                if (intent.hasExtra("selectedReasonDeletedFilter"))  reasonDeletedFilter = intent.getStringExtra("selectedReasonDeletedFilter")!!
                if (intent.hasExtra("selectedReasonDeletedFilterMap")) reasonDeletedFilterMap = (intent.getSerializableExtra("selectedReasonDeletedFilterMap") as HashMap<Int, Boolean>?)!!
                if (intent.hasExtra("etSearchKey")) searchKeyword = intent.getStringExtra("etSearchKey")!!

                if (intent.hasExtra("selectedFileFolderFilter")) fileFolderFilter = intent.getStringExtra("selectedFileFolderFilter")!!
                if (intent.hasExtra("selectedFileFolderFilterMap")) fileFolderFilterMap = (intent.getSerializableExtra("selectedFileFolderFilterMap") as HashMap<Int, Boolean>?)!!

                if (intent.hasExtra("expireStartDate")) expiredStartDate = intent.getStringExtra("expireStartDate")!!
                if (intent.hasExtra("expireEndDate")) expiredEndDate = intent.getStringExtra("expireEndDate")!!


                if (intent.hasExtra("isFilterApplied")) isFilterApplied = intent.getBooleanExtra("isFilterApplied", false)

                // Clears the stored filter result once its values are copied here.
                operationViewModel?.intentResult?.value = null
            }
        }
    }

    /**
     * Launches the destination picker for one item. It takes the folder from the last recentItems
     * entry or from allItems[index], and uses "My files" as the path when opened from the prompt.
     * The folder and workgroup ids are cleared right after launching.
     */
    fun openLocationPicker( index: Int, item: FolderFile?, objtId: String, onpstId: String, isFromAlert: Boolean) {

        val intent = Intent(activity, SearchLocationActivity::class.java)
        intent.putExtra("hasAuth", true)
        hideGenericProgress()
        if (recentItems.size == 0) intent.putExtra("folderId", allItems[index].onpstFolderId)
        else intent.putExtra("folderId", recentItems[recentItems.size - 1].onpstFolderId)
        intent.putExtra("type", listType)
        if (isFromAlert) intent.putExtra("pathName", "My files") else intent.putExtra("pathName", item?.pathValNm)
        intent.putExtra("isFromAlert", isFromAlert)
        intent.putExtra("pathNVal", if (item != null) item.pathVal else null)
        intent.putExtra("objtId", objtId)
        intent.putExtra("onPstId", onpstId)

        // The picker's result returns through onActivityResult with request code 101.
        startActivityForResult(intent, 101)
        folderId = ""
        workgroupId = ""
    }

    /**
     * Workgroup variant of openLocationPicker: fixed "WorkGroup" type, empty path name, and
     * workgroupPathVal as the path value.
     */
    fun openWorkgroupPicker( index: Int, objtId: String, onpstId: String) {
        val intent = Intent(activity, SearchLocationActivity::class.java)
        hideGenericProgress()
        intent.putExtra("hasAuth", true)
        if (recentItems.size == 0) intent.putExtra("folderId", allItems[index].onpstFolderId)
        else intent.putExtra("folderId", recentItems[recentItems.size - 1].onpstFolderId)
        intent.putExtra("type", "WorkGroup")
        intent.putExtra("pathName", "")
        intent.putExtra("pathNVal", workgroupPathVal)
        intent.putExtra("objtId", objtId)
        intent.putExtra("onPstId", onpstId)
        startActivityForResult(intent, 101)
        folderId = ""
        workgroupId = ""
    }

    /**
     * Bottom-sheet prompt with a select-folder and a cancel button. forWorkgroup decides which
     * picker the confirm button opens.
     */
    fun showRestoreDialog(forWorkgroup: Boolean, folderFile: FolderFile?, objtId: String, onpstId: String) {
        val customDialog = BottomSheetDialog(requireContext(), 0)
        customDialog.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        // Needs the dialog's window after setContentView; the width is set to match the parent.
        customDialog.window!!.let { window ->
            with(window.attributes) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        customDialog.findViewById<TextView?>(R.id.dialogTextview)?.visibility = View.VISIBLE
        customDialog.findViewById<TextView?>(R.id.dialogTextview)?.text = getString(R.string.some_items_unable_to_restored)
        customDialog.findViewById<Button?>(R.id.dialogPositiveButton)?.text = resources.getString(R.string.select_folder)
        customDialog.findViewById<Button?>(R.id.dialogNegativeButton)?.text = resources.getString(R.string.cancel)
        // Starts expanded so the whole prompt shows at once.
        customDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        customDialog.findViewById<TextView?>(R.id.dialogTitle)?.visibility = View.GONE
        customDialog.findViewById<Button?>(R.id.dialogNegativeButton)?.setOnClickListener { dismissDialog(customDialog, it) }
        customDialog.findViewById<Button?>(R.id.dialogPositiveButton)?.setOnClickListener { onRestoreConfirm(forWorkgroup, folderFile, objtId, onpstId, customDialog, it) }
        customDialog.show()
    }

    /**
     * The workgroup branch ignores the passed ids and reads both from allItems[pendingIndex].
     * Either branch dismisses the dialog afterwards.
     */
    private fun onRestoreConfirm(forWorkgroup: Boolean, folderFile: FolderFile?, objtId: String, onpstId: String, dialog: BottomSheetDialog, v: View?) {
        if (forWorkgroup){
            openWorkgroupPicker( pendingIndex, allItems[pendingIndex].onpstFolderId, allItems[pendingIndex].onpstId)
        }
        else{
            openLocationPicker( pendingIndex, folderFile, objtId, onpstId, true)
        }
        toggleCircularProgress(View.VISIBLE)
        dialog.dismiss()
    }

    /**
     * A non-empty objtDelUserId sends the item through the prompt first; a null folderFile or
     * empty id opens the picker directly.
     */
    fun onItemRestore(folderFile: FolderFile?, objtId: String, onpstId: String) {
        if (!folderFile?.objtDelUserId.isNullOrEmpty())  showRestoreDialog(false, folderFile, objtId, onpstId)
        else openLocationPicker( pendingIndex, folderFile, objtId, onpstId, false)
    }

    private fun onRecentItemsResponse(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            recycleBinViewModel().recentItems.postValue((response.data as DriveItems?)?.list)
        } else {
            handleApiError(response.resultCode, response.message)
        }
    }

    /**
     * Online, ApiErrorHandler decides the outcome; its confirm stops the shimmer, shows the sort
     * row, hides the data area and toasts the message, and cancel does nothing. Offline, the
     * alert's retry calls this again. A null code is passed as "null".
     */
    fun handleApiError(code: Int?, dialogMessage: String?) {
        if (checkNetworkConnection(0)) {
            ApiErrorHandler.handleApiError(code.toString(), object : ActionCallback {
                override fun onConfirm() {
                    removeShimmerEffectAnimation(requireView().findViewById(R.id.recycleBinFolderShimmer), requireView().findViewById(R.id.sflFolderDetail))
                    showSortModifier()
                    requireView().findViewById<LinearLayout>(R.id.clData).visibility = View.GONE
                    dialogMessage?.let { ToastHelper.showToast(context, it) }
                }

                override fun onCancel() {
                }
            })
        } else showNetworkErrorAlert({ retryApiError(code, dialogMessage) }, {})
    }

    /**
     * Re-enters handleApiError, so a retry checks the network again.
     */
    private fun retryApiError(code: Int?, dialogMessage: String?) {
        handleApiError(code, dialogMessage)
    }

    private fun dismissDialog(dialog: BottomSheetDialog, v: View?) {
        dialog.dismiss()
    }

}
