/*
 * Base for the drive list screens. It holds the list's paging, sort, filter and selection state,
 * and its companion object holds filter state shared by every instance for as long as the process
 * lives. loadFileList asks DriveApiViewModel for a page and hands the rows to the subclass's
 * displayDriveItems. initSortOptions sets the sortField and sortOrder that each request sends;
 * until it runs, the defaults objtNm and ASC go out. showLoadingState starts the shimmer and
 * updateShimmerState stops it according to viewState. Selection is counted by updateSelectedCount,
 * drawn by refreshSelectionState or showNormalOptions and ended by resetSelectionMode, which the
 * delete and frequent-folder actions also call.
 */
package app.drive.filelist

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.common.DriveSortItem
import com.lansabex.brity.drive.data.drive.DeleteDrive

import app.res.view.ids.ViewIds
import app.device.identity.mergeSelectionPolicy
import app.network.api.ApiErrorHandler
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.download.ui.DriveItemActionsFragment
import app.drive.list.adapter.MyFilesAdapter
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.security.storage.AppPreferences
import app.ui.viewmodel.ProfileViewModel

abstract class BaseFileListFragment : DriveItemActionsFragment() {

    var isLoading: Boolean = false
    /**
     * When true, the last entry of the list passed to updateSelectedCount is a footer row and is
     * left out. FileListScrollListener sets it before asking for the next page and requests no
     * further page while it stays true.
     */
    var hasFooter: Boolean = false
    var isSelectMode: Boolean = false
    /** Set while a sort change reloads the list. */
    var isSortingMode: Boolean = false
    var hasDataLoaded: Boolean = false
    var layoutManager: LinearLayoutManager? = null

    var swipeRefresh: SwipeRefreshLayout? = null
    var rootView: View? = null

    /**
     * Chooses the list: 1 own files, 2 shared, 4 workgroups and 5 the FLCM page, as loadFileList
     * and showBottomSheet map it. It also picks which shimmer updateShimmerState hides and whether
     * initSortOptions reads a saved sort.
     */
    var viewState: Int = 0
    /**
     * Page numbers start at 1. Page 1 is fetched without a cursor, while higher pages continue
     * from the last loaded row.
     */
    var pageIndex: Int = 1
    var lastPosition = -1
    var selectedItem: DriveItem? = null
    var selectedIndex: Int = -1
    /**
     * Rows as the adapter shows them, addressed by position in openVersionHistory, openFileInfo
     * and updateSelectedCount. Entries with a null drive are skipped when counting the selection
     * and when picking the paging cursor.
     */
    var driveItems: ArrayList<DriveItem> = arrayListOf()

    val moreItems: ArrayList<MoreItem> = arrayListOf()
    /**
     * The options drawn into the multi-select bar; refreshSelectionState first passes them to
     * mergeSelectionPolicy together with the selection.
     */
    val sortOptions: ArrayList<DriveOption> = arrayListOf()
    /**
     * Index into the sort list that DriveListHelper returns for listMode. initSortOptions may
     * replace it with a saved choice, and for the compliance list it falls back to 4 when no
     * choice is saved.
     */
    var sortIndex: Int = 2
    var adapter: MyFilesAdapter? = null
    var bottomSheet: com.google.android.material.bottomsheet.BottomSheetDialog? = null

    var listMode: String? = null
    /**
     * Selected rows keyed by list position. updateSelectedCount fills it only when viewState is 4
     * or loadState is 2, and resetSelectionMode empties it.
     */
    var selectedItemsMap = HashMap<Int, DriveItem>()

    var txtSort: String? = null
    var str: String? = null
    var bottomSpacer: View? = null
    var isRefreshing = false
    var folderCreatedGeneric = false

    /**
     * Posted work that ends a load: it stops the shimmer for the current viewState, re-enables
     * pull-to-refresh and the top button, and hides the progress bar.
     */
    var refreshTask = Runnable {
        updateShimmerState()
        updateFabState(
            swipeRefresh,
            view?.findViewById<ProgressBar>(ViewIds.progressBar)
        )
    }

    /**
     * Static state shared by every list fragment: search text, the filter choice and the filter
     * screen's selections keep their values when a fragment is recreated, as long as the process
     * lives.
     */
    companion object {
        var searchKeyword = ""
        var searchQuery = ""
        /**
         * filterType 1 marks the to-be-expired list, 3 the non-compliance list, and 0 or 2 the
         * user's own files; any other value matches none of the three checks below.
         */
        var filterType = 0
        var isFlcmFlag = false
        var isFilterFlag = false
        var isSortFlag = false
        var expFilterIndex = BooleanArray(4)
        var nonComFilterIndex = BooleanArray(4)
        var selectedCuIndexArr = BooleanArray(3)
        var expireStartDate: String? = null
        var expireEndDate: String? = null
        var expKeyword = ""
        var nonComKeyword = ""
        /** Where the list stood when another screen was opened over it, and whether it loaded. */
        var keepScrollPosition = false
        var scrollPosition = 0
        var isListLoaded = false
    }

    /**
     * Sort defaults that are sent until initSortOptions overwrites them from the chosen sort item.
     */
    var sortField: String = "objtNm"
    var sortOrder: String = "ASC"

    /**
     * updateSelectedCount also fills selectedItemsMap when this is 2.
     */
    var loadState = -1


    /**
     * Must be assigned before loadFileList, addFrequentFolders or deleteItems runs; reading a
     * lateinit property earlier throws UninitializedPropertyAccessException.
     */
    lateinit var driveViewModelGeneric: DriveApiViewModel

    fun isNonComplianceFiles(): Boolean {
        return filterType == 3
    }

    fun isToBeExpiredFiles(): Boolean {
        return filterType == 1
    }

    fun isOwnFilter(): Boolean {
        return filterType == 0 || filterType == 2
    }

    var fileViewModel: ProfileViewModel? = null
    var viewModel: DriveOperationViewModel? = null

    var tabMode: String = "own"
    /**
     * FileListScrollListener clears this before requesting each further page.
     */
    var searchText: String = ""
    var pendingTask: Runnable? = null

    /**
     * Only the to-be-expired and non-compliance lists have this screen; for the own filter it
     * returns without navigating.
     */
    fun openFilterSorting() {
        Thread.dumpStack()
        if (!isToBeExpiredFiles() && !isNonComplianceFiles()) {
            return
        } else {
            val type: String
            val keyword: String
            val selectedRSIndexArr: BooleanArray
            val bundle = Bundle()

            // The expiration branch also sends its date range, while the compliance branch sends
            // only its own selection array.
            if (isToBeExpiredFiles()) {
                type = getString(R.string.to_be_expired_files)
                keyword = expKeyword
                bundle.putString("expireStartDate", expireStartDate)
                bundle.putString("expireEndDate", expireEndDate)
                bundle.putBooleanArray("expFilterIndex", expFilterIndex)
                selectedRSIndexArr = expFilterIndex
            } else {
                type = getString(R.string.non_compliance_files)
                keyword = nonComKeyword
                bundle.putBooleanArray("nonComFilterIndex", nonComFilterIndex)
                selectedRSIndexArr = nonComFilterIndex
            }

            bundle.putString("type", type)
            bundle.putString("keyword", keyword)
            // The active filter array is sent again under a common key. The shared
            // selectedCuIndexArr, sortIndex and two flags saying which list this is go with it.
            bundle.putBooleanArray("selectedRSIndexArr", selectedRSIndexArr)
            bundle.putBooleanArray("selectedCUIndexArr", selectedCuIndexArr)
            bundle.putInt("selectedSortIndex", sortIndex)
            bundle.putBoolean("isToBeExpiredFiles", isToBeExpiredFiles())
            bundle.putBoolean("isNonComplianceFiles", isNonComplianceFiles())
            (context as DashboardActivity).navigateTo(R.id.destFlcmFilterSorting, bundle)
        }
    }


    /**
     * Stops the shimmer that showLoadingState started. For states 1 and 5 it picks the FLCM
     * shimmer when sessionKey equals the flcm string exactly, case included. States 2 and 4 also
     * re-enable the bottom navigation, 4 hides the circular progress too, and any other state
     * changes nothing.
     */
    fun updateShimmerState() {
        when (viewState) {
            1, 5 -> {
                if (BaseApplication.sessionKey.equals(
                        getString(R.string.flcm),
                        false
                    )
                ) {
                    view?.findViewById<View>(ViewIds.flcmShimmer)?.visibility =
                        View.GONE
                    view?.findViewById<ShimmerFrameLayout>(ViewIds.sflFLCM)?.stopShimmer()
                } else {
                    view?.findViewById<View>(ViewIds.commonDriveShimmer)?.visibility =
                        View.GONE
                    view?.findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)
                        ?.stopShimmer()
                }
            }

            2 -> {
                (context as DashboardActivity).setBottomNavEnabled(true)
                view?.findViewById<View>(ViewIds.commonDriveShimmer)?.visibility =
                    View.GONE
                view?.findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)
                    ?.stopShimmer()
            }

            4 -> {
                view?.findViewById<View>(ViewIds.commonDriveShimmer)?.visibility =
                    View.GONE
                view?.findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)
                    ?.stopShimmer()
                (context as DashboardActivity).setBottomNavEnabled(true)
                view?.findViewById<RelativeLayout>(ViewIds.circularProgressBar)?.visibility =
                    View.GONE
            }
        }
    }

    fun initSortOptions() {
        // Only the own-files and FLCM states read a saved sort and set listMode; in other states
        // listMode and sortIndex stay as they were.
        if (viewState == 1 || viewState == 5) {
            if (isToBeExpiredFiles()) {
                listMode = "expiration"
                val prefSortIndex = AppPreferences.getMainSorToBeExpiredIndex(requireContext())
                // A saved value below 0 is ignored, and the current sortIndex, 2 by default,
                // stays.
                if (prefSortIndex > -1) {
                    sortIndex = prefSortIndex
                }
            } else if (isNonComplianceFiles()) {
                listMode = "compliance"
                val prefSortIndex = AppPreferences.getMainSorNonComIndex(requireContext())
                sortIndex = if (prefSortIndex > -1) {
                    prefSortIndex
                } else {
                    4
                }

            } else {
                listMode = "own"
            }
            // The adapter's sort header reads its own sortIndex for the expiration and compliance lists.
            adapter?.sortIndex = sortIndex
        }

        // sortIndex must be a valid index into this list. A compliance list with nothing saved
        // uses 4, so its sort list needs at least five items, or sorts[sortIndex] throws
        // IndexOutOfBoundsException. A null listMode is passed as an empty string.
        val sorts: MutableList<DriveSortItem> = DriveListHelper.getSortItems(
            requireContext(), listMode ?: ""
        ).toMutableList()
        val sortItem: DriveSortItem = DriveHelper.getSortItem(
            requireContext(), sorts[sortIndex].labelText, isToBeExpiredFiles()
        )
        sortField = sortItem.iSortField
        sortOrder = sortItem.iShortBy

    }

    /**
     * Hides every part of the no-data panel, shows the data container and starts the shimmer
     * chosen the same way as in updateShimmerState, which hides it again.
     */
    fun showLoadingState() {
        view?.findViewById<LinearLayout>(ViewIds.llNoDataLayout)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tvTitleNoData)?.visibility =
            View.GONE
        view?.findViewById<TextView>(ViewIds.tvDescNoData)?.visibility =
            View.GONE
        view?.findViewById<ImageView>(ViewIds.ivNoData)?.visibility =
            View.GONE
        view?.findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.VISIBLE
        if (BaseApplication.sessionKey.equals(
                getString(R.string.flcm),
                ignoreCase = false
            )
        ) {
            view?.findViewById<View>(ViewIds.flcmShimmer)?.visibility =
                View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(ViewIds.sflFLCM)
                ?.startShimmer()
        } else {
            view?.findViewById<View>(ViewIds.commonDriveShimmer)?.visibility =
                View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)
                ?.startShimmer()
        }
    }


    /**
     * Selects every eligible row and shows their count. Rows with a null drive are skipped, rows
     * viewable on mobile are always selected, and rows not viewable are selected only if they are
     * folders. With hasFooter the last entry is left out, so six entries scan indices 0 to 4. An
     * empty list with hasFooter gives the range 0 until -1, which runs no iteration.
     */
    fun updateSelectedCount(mFileListGeneric: ArrayList<DriveItem>) {
        var selectedCount = 0
        for (i in 0 until if (hasFooter) (mFileListGeneric.size - 1) else mFileListGeneric.size) {
            if (mFileListGeneric[i].drive != null) {
                if (!mFileListGeneric[i].extra!!.viewableOnMobile) {
                    //is folder without viewableOnMobile == true condition
                    if (mFileListGeneric[i].drive!!.objtSectCd.equals(
                            "FOLDER", ignoreCase = false
                        )
                    ) {
                        mFileListGeneric[i].isSelected = (true)
                        selectedCount++
                    }
                } else {
                    mFileListGeneric[i].isSelected = (true)
                    selectedCount++
                }
            }
            // For workgroups or loadState 2, each scanned position is also recorded in
            // selectedItemsMap with the row from driveItems at that index.
            if (viewState == 4 || loadState == 2) {
                selectedItemsMap[i] = driveItems[i]
            }
        }

        // refreshSelectionState reads this text back as the selection count.
        view?.findViewById<TextView>(
            ViewIds.selectedItemCount
        )?.text = selectedCount.toString()
    }

    /**
     * Re-enables the top button and enableView and hides hideView; either argument may be null,
     * and a null argument is left alone.
     */
    fun updateFabState(enableView: View?, hideView: View?) {
        view?.findViewById<AppCompatImageView>(
            ViewIds.fabTopFiles
        )?.isEnabled = true
        enableView?.isEnabled = true
        hideView?.visibility = View.GONE
    }

    fun showBottomSheet(position: Int, item: DriveItem) {
        // The tag names the list for openBottomSheet; viewState 5 and any other state pass an
        // empty string.
        val support = when (viewState) {
            1 -> "MyFilesFragment"
            2 -> "SharedFilesFragment"
            4 -> "WorkgroupsFragment"
            else -> ""
        }
        openBottomSheet(position, item, support)
    }

    /** Shows a loaded page; pageIndex 1 replaces the list, later pages extend it. */
    abstract fun displayDriveItems(list: List<DriveItem>?)

    /**
     * Requests page pageIndex of the list viewState shows, in the current sort order and with the
     * search keyword; later pages continue after the last loaded item. A failed request offers a
     * retry through DataLoadCallback.
     */
    fun loadFileList() {
        val category = when (viewState) {
            2 -> "shared"
            4 -> "workgroup"
            5 -> listMode ?: "own"   // FLCM page: "expiration" or "compliance", as initSortOptions sets it
            else -> "own"
        }
        // Page 1 sends no cursor. Later pages send the sortValues of the last row that has a
        // drive, so a trailing footer row is passed over; if no such row exists, the cursor is
        // null too.
        val cursor = if (pageIndex > 1) driveItems.lastOrNull { it.drive != null }?.extra?.sortValues else null
        // Only the FLCM page sends the expiry date range. Each call adds an observer to the
        // returned LiveData, tied to viewLifecycleOwner, which throws IllegalStateException if no
        // view exists yet; the observer goes away when the view is destroyed.
        driveViewModelGeneric.getDriveItemsList(sortOrder, sortField, cursor, category, searchKeyword,
            fromDtm = if (viewState == 5) expireStartDate else null, toDtm = if (viewState == 5) expireEndDate else null)
            .observe(viewLifecycleOwner) { response ->
                isSortingMode = false
                // Any response first ends sorting mode. On 200 the page's list, possibly null,
                // goes to displayDriveItems, and any other code goes to ApiErrorHandler with a
                // callback bound to this fragment.
                if (response.resultCode == 200) {
                    displayDriveItems(response.data?.list)
                } else {
                    ApiErrorHandler.handleApiError(response.resultCode.toString(), DataLoadCallback(this))
                }
            }
    }

    /**
     * Rebuilds the multi-select options bar from the items now selected. Its options act on the
     * whole selection (position 987654321).
     */
    fun refreshSelectionState() {
        // The count comes back from the TextView that updateSelectedCount and resetSelectionMode
        // write; a missing view or non-numeric text counts as 0.
        val count = view?.findViewById<TextView>(ViewIds.selectedItemCount)?.text.toString().toIntOrNull() ?: 0
        mergeSelectionPolicy(selectedItem, driveItems, count, sortOptions)
        // Without a view the policies are still merged, but nothing is drawn.
        val bar = view?.findViewById<LinearLayout>(ViewIds.lLDriveOptions) ?: return
        renderDriveOptions(sortOptions, { (this as? ActionListener)?.performAction(it, 987654321) }, bar)
    }

    /** Shows the list, hiding the no-data and no-internet panels. */
    /**
     * Draws the options bar from the options as they are, without merging the policies of the
     * selected items (lists other than the user's own files).
     */
    fun showNormalOptions() {
        val bar = view?.findViewById<LinearLayout>(ViewIds.lLDriveOptions) ?: return
        renderDriveOptions(sortOptions, { (this as? ActionListener)?.performAction(it, 987654321) }, bar)
    }

    /**
     * Lists other than the user's own files act through their request sheet, so their selection
     * leaves the options bar hidden.
     */
    fun clearSelectionState() {
        view?.findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility = View.GONE
    }

    fun showContentLayout() {
        view?.findViewById<View>(ViewIds.clData)?.visibility = View.VISIBLE
        view?.findViewById<View>(ViewIds.llNoDataLayout)?.visibility = View.GONE
        view?.findViewById<View>(ViewIds.no_internet_ll)?.visibility = View.GONE
    }

    /** Opens version history for the file at position; on a folder the row toggles its frequent mark. */
    fun openVersionHistory(position: Int) {
        // A row with a null drive is not treated as a folder, so it opens version history with
        // null ids.
        val item = driveItems[position]
        if (item.drive?.objtSectCd != "FOLDER") {
            openItemVersionHistory(item.drive?.objtId, item.actionPolicy?.versionup, item.drive?.onpstId)
        } else {
            // The toggle follows the row's preferred mark: any non-null mark removes the folder
            // from frequent folders, and null adds it.
            addFrequentFolders(listOf(item.drive?.objtId), if (item.personalization?.preferred != null) "remove" else "add")
        }
    }

    /**
     * Marks (type "add") or unmarks ("remove") the folders as frequent; on success the rows'
     * preferred marks follow, select mode ends and a toast confirms.
     */
    fun addFrequentFolders(objtIds: List<String?>, type: String) {
        // Returns at once when checkNetworkConnection(0) is false; unlike deleteItems, it shows no
        // alert of its own.
        if (!checkNetworkConnection(0)) return
        showGenericProgress(false)
        // Null ids are dropped from the request, but the loop below still matches rows against the
        // full list.
        driveViewModelGeneric.addDeleteFrequentFolder(objtIds.filterNotNull(), type).observe(viewLifecycleOwner) { response ->
            hideGenericProgress()
            if (response.resultCode == 200) {
                for (item in driveItems) {
                    if (item.drive != null && item.drive?.objtId in objtIds) {
                        // Any non-null value marks the row preferred, since openVersionHistory
                        // tests the mark only for null.
                        item.personalization?.preferred = if (type == "add") "1234" else null
                    }
                }
                resetSelectionMode()
                ToastHelper.showToast(
                    context,
                    getString(
                        if (type == "add") R.string.add_folder_to_frequent_folder_success
                        else R.string.remove_folder_from_frequent_folder_success
                    )
                )
            } else {
                showApiError(response.resultCode, response.message)
            }
        }
    }

    /** Opens the destination picker to copy or move (action) the selected items. */
    fun copyOrMoveSelected(action: String) {
        // Selected rows without a drive are left out of what the picker receives.
        val drives = ArrayList(driveItems.filter { it.isSelected }.mapNotNull { it.drive })
        (activity as DashboardActivity).openCopyMoveDestination(drives, action)
    }

    /** Opens the detail page of the item at position; isFlcmPage marks the retention (FLCM) list. */
    fun openFileInfo(position: Int, isFlcmPage: Boolean) {
        // The row is passed as both of the first two arguments, followed by the whole driveItems
        // list and the position.
        val item = driveItems[position]
        openDriveInfoPage(
            item, item, "",
            "", item.drive?.onpstFolderId,
            item.drive?.objtNm, "", item.drive?.objtId,
            item.drive?.onpstSectCd, item.maxAuthCd, isFlcmPage, driveItems, null, position
        )
    }

    /**
     * Deletes the items; on success they leave the list and a toast confirms, otherwise the
     * server's message shows.
     */
    fun deleteItems(deleteList: ArrayList<DeleteDrive>) {
        // Without a network it shows an alert and returns before changing any state.
        if (!checkNetworkConnection(0)) {
            showNetworkErrorAlert()
            return
        }
        // Selection mode ends and the shimmer starts before the request, and updateShimmerState
        // stops the shimmer on any response.
        resetSelectionMode()
        showLoadingState()
        driveViewModelGeneric.deleteFolder(deleteList).observe(viewLifecycleOwner) { response ->
            updateShimmerState()
            if (response.resultCode == 200) {
                ToastHelper.showToast(context, getString(R.string.successfully_deleted))
                // removeLocalDeletedItems returns the list without the deleted items; that list
                // replaces driveItems and the adapter is redrawn from it. A failure without a
                // message shows nothing.
                driveItems = removeLocalDeletedItems(deleteList, driveItems)
                adapter?.replaceItems(driveItems, isNonComplianceFiles(), isToBeExpiredFiles())
            } else if (response.message != null) {
                ToastHelper.showToast(context, response.message)
            }
        }
    }

    /** Deletes every selected item. */
    fun deleteSelected() {
        deleteItems(getItemsToDelete(driveItems.filter { it.isSelected }))
    }

    /** Ends a page load: the progress bar hides and pull-to-refresh works again. */
    fun hideLoading() {
        updateFabState(swipeRefresh, view?.findViewById<ProgressBar>(ViewIds.progressBar))
    }

    /** Tells that a request for this item is still being processed. */
    fun showProcessingMessage() {
        showAlertDialog(getString(R.string.notice), getString(R.string.ws_request_pending))
    }

    /** Leaves select mode: the normal list and bottom bar return, with nothing selected. */
    fun resetSelectionMode() {
        isSelectMode = false
        isLoading = false
        selectedItemsMap.clear()
        // The toolbar is hidden before it is handed to checkMultiSelect.
        view?.findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility = View.GONE
        checkMultiSelect(view?.findViewById(ViewIds.toolbar_fragmnet))
        view?.findViewById<RecyclerView>(ViewIds.recentFilesRV)?.setPadding(0, 0, 0, 0)
        swipeRefresh?.isEnabled = true
        // This 0 is what refreshSelectionState later reads as the count.
        view?.findViewById<TextView>(ViewIds.selectedItemCount)?.text = "0"
        view?.findViewById<ImageView>(ViewIds.selectAll)?.setBackgroundResource(R.drawable.round_unslected)
        // Every row loses both its selected flag and multi-select mode before the adapter redraws
        // the list.
        for (item in driveItems) {
            item.isSelected = false
            item.isMultiSelectEnabled = false
        }
        adapter?.replaceItems(driveItems, isNonComplianceFiles(), isToBeExpiredFiles())
        (activity as? DashboardActivity)?.setBottomViewVisible(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
