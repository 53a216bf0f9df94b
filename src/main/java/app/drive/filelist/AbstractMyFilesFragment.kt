/*
 * Drives the My Files list screen. Intents and loaded lists reach it through the companion
 * functions, which pass them to instance methods on the fragment. Those methods rebuild
 * driveItems, rebind the adapter, and switch between content, no-data and no-internet layouts.
 * Filter choices are kept in static BaseFileListFragment fields, so every instance sees the same
 * selection. A filter or sort change runs in a fixed order: store the selection, build the label,
 * clear intentResult, check the network, then reset pageIndex to 1 and reload. Select-all state is
 * kept in isLoading and shown by the selectAll icon.
 */
package app.drive.filelist

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.view.ids.ViewIds
import app.crash.Constants
import app.device.identity.DriveListHelper
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.data.common.DriveItem

/**
 * Abstract base whose instance methods manage the list, the select-all toggle and the filter
 * label, while the companion functions call them on a fragment passed in as an argument.
 */
abstract class AbstractMyFilesFragment : DriveFileListFragment() {
    /**
     * Every companion function takes the target fragment explicitly and acts only through its
     * members.
     */
    companion object{
        /**
         * Applies a filter result carried in an intent: updates the shared filter fields, rebuilds
         * the label and reloads the first page.
         */
        fun applyFilterIntent(fragment: AbstractMyFilesFragment, intent: Intent) {
            // A hidden fragment ignores the intent completely, so none of the static filter fields
            // below change either.
            if (!fragment.isVisible) return

            val refreshAlert: Boolean
            // The intent must carry selectedRSIndexArr, and keyword is force-unwrapped at the
            // applyFilterSelection call, so an intent missing either extra throws.
            val selectedRSIndexArr = intent.getBooleanArrayExtra("selectedRSIndexArr")!!
            val keyword = intent.getStringExtra("keyword")

            // Each optional extra overwrites its static field only when present, so an absent
            // extra keeps the previous value for all instances.
            if (intent.hasExtra("selectedCUIndexArr")) {
                BaseFileListFragment.selectedCuIndexArr = intent.getBooleanArrayExtra("selectedCUIndexArr")!!
            }
            if (intent.hasExtra("expireStartDate")) {
                BaseFileListFragment.expireStartDate = intent.getStringExtra("expireStartDate")
            }
            if (intent.hasExtra("expireEndDate")) {
                BaseFileListFragment.expireEndDate = intent.getStringExtra("expireEndDate")
            }
            if (intent.hasExtra("FilterStatus")) {
                BaseFileListFragment.isSortFlag = intent.getBooleanExtra("FilterStatus", false)
            }

            // applyFilterSelection must run first, because it stores the selection and returns the
            // label that updateFilterSortingValue then shows next to the sort name.
            val filterRS = fragment.applyFilterSelection(selectedRSIndexArr, keyword!!)
            fragment.initSortOptions()
            fragment.updateFilterSortingValue(filterRS)
            // Posting null clears the last intent result held by the view model.
            fragment.viewModel?.intentResult?.postValue(null)
            // With a connection the list reloads at once; without one, the same search reset and
            // reload runs as the no-internet alert's callback.
            refreshAlert = fragment.checkNetworkConnection(0)
            if (refreshAlert) {
                fragment.searchText = ""
                fragment.reloadFirstPage()
            } else {
                fragment.showListNoInternetAlert {
                    fragment.searchText = ""
                    fragment.reloadFirstPage()
                }
            }
            // The icon follows isSortFlag, which may have just been replaced from the FilterStatus
            // extra.
            fragment.updateFilterIcon(BaseFileListFragment.isSortFlag)
        }

        /**
         * Sort counterpart of applyFilterIntent. It changes only sortIndex, which defaults to 2
         * when the extra is absent. With no filter label passed, updateFilterSortingValue falls
         * back to the first my_file_filter entry.
         */
        fun applySortIntent(fragment: AbstractMyFilesFragment, intent: Intent) {
            if (!fragment.isVisible) return
            fragment.sortIndex = intent.getIntExtra("selectedSortIndex", 2)
            val refreshAlert: Boolean
            fragment.initSortOptions()
            fragment.updateFilterSortingValue()
            fragment.viewModel?.intentResult?.postValue(null)
            refreshAlert = fragment.checkNetworkConnection(0)
            if (refreshAlert) {
                fragment.searchText = ""
                fragment.reloadFirstPage()
            } else {
                fragment.showListNoInternetAlert {
                    fragment.searchText = ""
                    fragment.reloadFirstPage()
                }
            }
        }

        /**
         * onDriveItemAction and onDriveItemUpdate both forward the intent unchanged to
         * handleItemIntent.
         */
        fun onDriveItemAction(fragment: AbstractMyFilesFragment, intent: Intent?) {
            fragment.handleItemIntent(intent)
        }

        fun onDriveItemUpdate(fragment: AbstractMyFilesFragment, intent: Intent?) {
            fragment.handleItemIntent(intent)
        }

        /**
         * onItemsLoaded and onItemsReceived both forward the list unchanged to displayDriveItems.
         */
        fun onItemsLoaded(fragment: AbstractMyFilesFragment, list: List<DriveItem>?) {
            fragment.displayDriveItems(list)
        }

        fun onItemsReceived(fragment: AbstractMyFilesFragment, list: List<DriveItem>?) {
            fragment.displayDriveItems(list)
        }

        /**
         * Merges a loaded batch into driveItems and updates the surrounding views; a null list
         * changes nothing.
         */
        fun handleLoadedItems(fragment: AbstractMyFilesFragment, list: List<DriveItem>?) {
            val updatedFileList: ArrayList<DriveItem>
            val hasMoreData: Boolean
            val isToActionLayout: Boolean

            if (list != null) {
                // A batch shorter than 20 sets hasFooter and gets fFFooterItem appended. For
                // example, 7 items become an 8-item list, while a batch of 20 or more is added
                // without a footer.
                if (list.size < ("20".toInt())) {
                    fragment.hasFooter = true
                    hasMoreData = true
                } else {
                    fragment.hasFooter = false
                    hasMoreData = false
                }

                updatedFileList = ArrayList(list)
                if (hasMoreData) {
                    updatedFileList.add(fragment.fFFooterItem)
                }

                // Items are flagged for multi-select when either the toolbar or the drive options
                // bar is visible, so the new rows match a selection mode already open.
                var layoutActionBar = fragment.view?.findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)
                var lLDriveOptions = fragment.view?.findViewById<LinearLayout>(ViewIds.lLDriveOptions)
                isToActionLayout = (layoutActionBar != null && layoutActionBar.visibility == View.VISIBLE) || ((lLDriveOptions != null) && lLDriveOptions.visibility == View.VISIBLE)
                if (isToActionLayout) {
                    for (i in 0 until updatedFileList.size) {
                        updatedFileList[i].isMultiSelectEnabled = true
                    }
                }

                // Page 1 replaces the list contents. An empty batch leaves driveItems cleared,
                // without the footer. Later pages append to both driveItems and the adapter.
                if (fragment.pageIndex == 1) {
                    fragment.driveItems.clear()
                    if (list.isNotEmpty()) {
                        fragment.driveItems.addAll(updatedFileList)
                    }
                    fragment.adapter?.replaceItems(fragment.driveItems, fragment.isNonComplianceFiles(), fragment.isToBeExpiredFiles())
                } else {
                    fragment.driveItems.addAll(updatedFileList)
                    fragment.adapter?.appendItems(updatedFileList)
                    if (updatedFileList.size > 0) {
                        // If any appended item is already selected, select-all is turned off:
                        // isLoading becomes false and the icon shows unselected.
                        val selectedItemCount = DriveListHelper.countSelectedItems(updatedFileList, false, null)
                        if (selectedItemCount > 0) {
                            fragment.isLoading = false
                            fragment.requireView().findViewById<ImageView>(ViewIds.selectAll).setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
                        }
                    }
                }

                val progress = fragment.view?.findViewById<ProgressBar>(ViewIds.progressBar)
                val typeSorting = fragment.view?.findViewById<ConstraintLayout>(ViewIds.type_sorting_cl)

                // Shimmer, FAB and swipe state are reset on every non-null load, and the type
                // sorting bar is hidden whatever the result.
                fragment.updateShimmerState()
                val swipe = fragment.swipeRefresh
                fragment.updateFabState(swipe, progress)
                typeSorting?.visibility = View.GONE
                swipe?.isRefreshing = false

                // A non-empty list shows content and leaves selection mode; an empty one shows the
                // no-data layout and hides clData.
                if (fragment.driveItems.size > 0) {
                    fragment.showContentLayout()
                    fragment.view?.findViewById<LinearLayout>(ViewIds.llNoDataLayout)?.visibility = View.GONE
                    fragment.resetSelectionMode()
                } else {
                    fragment.showNoDataView()
                    fragment.view?.findViewById<LinearLayout>(ViewIds.llNoDataLayout)?.visibility = View.VISIBLE
                    fragment.view?.findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.GONE

                    // Filter types 1 and 3 each check their own stored index array, and any true
                    // entry hides the type sorting bar.
                    if (BaseFileListFragment.filterType == 1 && BaseFileListFragment.expFilterIndex.any { it }) {
                        fragment.view?.findViewById<ConstraintLayout>(ViewIds.type_sorting_cl)?.visibility = View.GONE
                    } else if (BaseFileListFragment.filterType == 3 && BaseFileListFragment.nonComFilterIndex.any { it }) {
                        fragment.view?.findViewById<ConstraintLayout>(ViewIds.type_sorting_cl)?.visibility = View.GONE
                    }
                }
                // After every load the select-all toggle ends in the unselected state.
                fragment.isLoading = false
                fragment.requireView().findViewById<ImageView>(ViewIds.selectAll).setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
            }
        }

        /**
         * Routes a drive item event. Any non-null intent sets isFilterFlag, even when no branch
         * matches and only an error is logged. Each matched branch runs its work on the main
         * looper after 250 ms.
         */
        fun dispatchDriveItemEvent(fragment: AbstractMyFilesFragment, intent: Intent?) {
            if (intent != null) {
                BaseFileListFragment.isFilterFlag = true
                // Only this branch checks visibility before posting. The filter and sort paths
                // check isVisible when the delayed call runs.
                if (intent.hasExtra("requestData") && intent.getIntExtra("requestData", 0) == 11 && fragment.isVisible) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        reloadAll(fragment)
                    }, 250)
                } else if (intent.hasExtra("type") && intent.getStringExtra("type") == "flcmFilterSort") {
                    Handler(Looper.getMainLooper()).postDelayed({
                        applyFilterIntent(fragment, intent)
                    }, 250)
                } else if (intent.hasExtra("type") && intent.getStringExtra("type") == "filterSort") {
                    Handler(Looper.getMainLooper()).postDelayed({
                        applySortIntent(fragment, intent)
                    }, 250)
                } else {
                    AppLogger.error("MyFilesFragment", "driveItemAction observer calling")
                }
            }
        }

        /**
         * Shows the loading state, loads the list, then resets selection mode, in that order.
         */
        fun reloadAll(fragment: AbstractMyFilesFragment) {
            fragment.showLoadingState()
            fragment.loadFileList()
            fragment.resetSelectionMode()
        }

        fun reloadFromList(fragment: AbstractMyFilesFragment, list: ArrayList<DriveItem>) {
            fragment.loadFileList()
        }

        /**
         * Does the same as reloadAll, but only when shouldRefresh is true and the fragment is
         * visible.
         */
        fun onRefreshRequested(fragment: AbstractMyFilesFragment, shouldRefresh: Boolean) {
            if (shouldRefresh && fragment.isVisible) {
                fragment.showLoadingState()
                fragment.loadFileList()
                fragment.resetSelectionMode()
            }
        }

        /**
         * resetAndReload and resetAndReloadOnRetry are identical: each clears searchText and
         * reloads from page 1.
         */
        fun resetAndReload(fragment: AbstractMyFilesFragment) {
            fragment.searchText = ""
            fragment.reloadFirstPage()
        }

        fun resetAndReloadOnRetry(fragment: AbstractMyFilesFragment) {
            fragment.searchText = ""
            fragment.reloadFirstPage()
        }
    }

    /**
     * Builds the "filter, sort" label, writes it to tvFilterSorting and passes it, with the reset
     * flag, to the adapter.
     */
    fun updateFilterSortingValue(requestStatus: String = "", shouldClear: Boolean = false) {
        val filterRS = resources.getStringArray(com.lansabex.brity.drive.R.array.my_file_filter)
        // sortIndex must be a valid index into the sort items for the current listMode; a null
        // listMode is passed as an empty string.
        val filterSort = DriveListHelper.getSortItems(requireContext(), listMode ?: "")[sortIndex].labelText
        // An empty requestStatus falls back to the first my_file_filter entry. For example,
        // requestStatus "A" and sort label "B" give "A, B".
        val combinedText = (if (requestStatus.isEmpty()) filterRS[0] else requestStatus) + ", " + filterSort
        view?.findViewById<TextView>(ViewIds.tvFilterSorting)?.text = combinedText
        // notifyDataSetChanged rebinds every row so the new label and reset flag show.
        adapter?.let {
            it.filterLabel = combinedText
            it.showReset = shouldClear
            it.notifyDataSetChanged()
        }
    }

    /**
     * Fills the no-data title, description and icon, but only when viewState is 1, 2, 4 or 5;
     * other states leave the views as they are.
     */
    fun showNoDataView() {
        if (viewState == 1 || viewState == 2 || viewState == 4 || viewState == 5) {
            var icon: Int
            val tvTitleNoData = view?.findViewById<TextView>(ViewIds.tvTitleNoData)
            tvTitleNoData?.visibility = View.VISIBLE
            val ivNoData = view?.findViewById<ImageView>(ViewIds.ivNoData)
            ivNoData?.visibility = View.VISIBLE
            val tvTitle = view?.findViewById<TextView>(ViewIds.tvTitleNoData)
            tvTitle?.text = getString(com.lansabex.brity.drive.R.string.no_item_found_to_display)
            // filterType 1, 2 and 3 each set their own description text and icon key; any other
            // value shows only the title with the my_files icon.
            if (BaseFileListFragment.filterType == 1) {
                val tvDesc = view?.findViewById<TextView>(ViewIds.tvDescNoData)
                tvDesc?.visibility = View.VISIBLE

                val toBeExpire = view?.findViewById<TextView>(ViewIds.tvDescNoData)
                toBeExpire?.text = getString(com.lansabex.brity.drive.R.string.no_files_expire_soon)
                // Casting context to Activity requires the fragment to be attached to an Activity
                // when this runs.
                icon = UiUtils.getNoDataIconResId(context as Activity, "no_data_to_be_expired")
            } else if (BaseFileListFragment.filterType == 2) {
                val tvDesc = view?.findViewById<TextView>(ViewIds.tvDescNoData)
                tvDesc?.visibility = View.VISIBLE

                val shareToMe = requireView().findViewById<TextView>(ViewIds.tvDescNoData)
                shareToMe.text = getString(com.lansabex.brity.drive.R.string.no_shared_files_by_me)
                icon = UiUtils.getNoDataIconResId(context as Activity, "no_data_share_to_me")
            } else if (BaseFileListFragment.filterType == 3) {
                val tvDesc = view?.findViewById<TextView>(ViewIds.tvDescNoData)
                tvDesc?.visibility = View.VISIBLE

                val noncompliance = view?.findViewById<TextView>(ViewIds.tvDescNoData)
                noncompliance?.text = getString(com.lansabex.brity.drive.R.string.file_containing_non_compliance_words)
                icon = UiUtils.getNoDataIconResId(context as Activity, "no_data_non_compliance")
            } else {
                icon = UiUtils.getNoDataIconResId(context as Activity, "my_files")
            }
            val imageView = view?.findViewById<ImageView>(ViewIds.ivNoData)
            imageView?.setImageResource(icon)
        }
    }

    /**
     * Setting pageIndex to 1 before loading makes the next result replace the list instead of
     * appending to it.
     */
    fun reloadFirstPage() {
        pageIndex = 1
        showLoadingState()
        loadFileList()
    }

    /**
     * Toggles select-all, using isLoading as the toggle state. Only viewState 1, 5, 2 and 4 are
     * handled; any other state does nothing.
     */
    fun toggleSelectAll() {
        when (viewState)
        {
            1, 5 -> {
                if (isLoading) {
                    isLoading = false
                    view?.findViewById<ImageView>(ViewIds.selectAll)?.setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
                    // In states 1 and 5, deselecting walks every item, including a footer if one
                    // is present.
                    val size = driveItems.size
                    for (i in 0 until size) {
                        driveItems[i].isSelected = false
                    }
                    adapter?.replaceItems(driveItems, isNonComplianceFiles(), isToBeExpiredFiles())
                    requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "0"
                } else {
                    isLoading = true
                    view?.findViewById<ImageView>(ViewIds.selectAll)?.setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_selected)
                    // The select path passes driveItems to updateSelectedCount and then rebinds
                    // the adapter.
                    updateSelectedCount(driveItems)
                    adapter?.replaceItems(driveItems, isNonComplianceFiles(), isToBeExpiredFiles())
                }
                // Whichever branch ran, a displayed count of "0" triggers a click on clearAll.
                if (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text == "0") {
                    requireView().findViewById<ImageView>(ViewIds.clearAll).performClick()
                }

                // isOwnFilter decides whether the selection state is refreshed or cleared.
                if (isOwnFilter()) {
                    refreshSelectionState()
                } else {
                    clearSelectionState()
                }
            }
            2, 4 -> {
                // States 2 and 4 empty selectedItemsMap before both the select and deselect paths.
                selectedItemsMap.clear()
                if (isLoading) {
                    isLoading = false
                    requireView().findViewById<ImageView>(ViewIds.selectAll)
                        .setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
                    // the footer item, when present, is not selectable
                    val itemCount = if (hasFooter) driveItems.size - 1 else driveItems.size
                    for (i in 0 until itemCount) {
                        driveItems[i].isSelected = false
                    }
                    adapter?.replaceItems(driveItems)
                    view?.findViewById<TextView>(ViewIds.selectedItemCount)
                        ?.setText("0")

                    refreshSelectionState()
                } else {
                    isLoading = true
                    requireView().findViewById<ImageView>(ViewIds.selectAll)
                        .setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_selected)
                    updateSelectedCount(driveItems)
                    adapter?.replaceItems(driveItems)

                    refreshSelectionState()
                }
                if (view?.findViewById<TextView>(ViewIds.selectedItemCount)?.text == "0") {
                    view?.findViewById<ImageView>(ViewIds.clearAll)?.performClick()
                }
            }
        }
    }

    /**
     * Page-loading path used by onItemsLoaded and onItemsReceived. It follows the same footer and
     * page rules as handleLoadedItems, but differs in the steps below.
     */
    override fun displayDriveItems(list: List<DriveItem>?) {
        if (list != null) {
            // A pending refresh resets selection mode once, and isRefreshing is cleared so later
            // pages keep the selection.
            if (isRefreshing) {
                resetSelectionMode()
                isRefreshing = false
            }
            val updatedFileList: ArrayList<DriveItem>
            val hasMoreData: Boolean
            val isToActionLayout: Boolean
            if (list.size < ("20".toInt())) {
                hasFooter = true
                hasMoreData = true
            } else {
                hasFooter = false
                hasMoreData = false
            }
            updatedFileList = ArrayList(list)
            if (hasMoreData) {
                updatedFileList.add(fFFooterItem)
            }
            var layoutActionBar = view?.findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)
            // Here only the toolbar's visibility enables multi-select; the drive options bar is
            // not checked.
            isToActionLayout = layoutActionBar != null && layoutActionBar.visibility == View.VISIBLE
            if (isToActionLayout) {
                for (i in 0 until updatedFileList.size) {
                    updatedFileList[i].isMultiSelectEnabled = true
                }
            }
            if (pageIndex == 1) {
                // On page 1 an empty batch becomes an empty copy without a footer. Otherwise
                // updatedFileList itself becomes driveItems and is passed to the adapter.
                driveItems = if (list.isEmpty()) ArrayList(list) else updatedFileList
                adapter?.replaceItems(driveItems)
            } else {
                driveItems.addAll(updatedFileList)
                adapter?.appendItems(updatedFileList)
                if (updatedFileList.size > 0) {
                    val selectedItemCount = DriveListHelper.countSelectedItems(updatedFileList, false, null)
                    if (selectedItemCount > 0) {
                        isLoading = false
                        requireView().findViewById<ImageView>(ViewIds.selectAll)
                            .setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
                    }
                }
            }
            val progress = view?.findViewById<ProgressBar>(ViewIds.progressBar)
            progress?.visibility = View.GONE
            updateShimmerState()
            // The FAB update and hiding the type sorting bar happen only when loadState is 2.
            if(loadState == 2) {
                val swipe = swipeRefresh
                updateFabState(swipe, progress)
                val typeSorting = view?.findViewById<ConstraintLayout>(ViewIds.type_sorting_cl)
                typeSorting?.visibility = View.GONE
            }
            // An empty list shows the no-data views while online; offline, it shows the
            // no-internet alert with no retry callback.
            if (driveItems.isEmpty()) {
                if (checkNetworkConnection(0)) {
                    view?.findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(ViewIds.llNoDataLayout)?.visibility =
                        View.VISIBLE
                    view?.findViewById<TextView>(ViewIds.tvTitleNoData)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(ViewIds.ivNoData)?.visibility = View.VISIBLE
                } else {
                    showListNoInternetAlert()
                }
            } else {
                showContentLayout()
            }
            val swipe = swipeRefresh
            swipe?.isRefreshing = false
        }
    }

    /**
     * Handles an item intent. An itemPosition extra takes priority, then requestData 11 on a
     * visible fragment, then removed_logged_in_user; anything else only logs.
     */
    fun handleItemIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra("itemPosition")) {
                val pos = intent.getIntExtra("itemPosition", -1)
                // Non-negative positions remove that item from driveItems and rebind the adapter;
                // a negative or missing position only logs.
                if (pos >= 0) {
                    driveItems.removeAt(pos)
                    adapter?.replaceItems(driveItems)
                } else {
                    AppLogger.debug("", "Nothing")
                }

            } else if (intent.hasExtra("requestData") &&
                intent.getIntExtra("requestData", 0) == 11 && isVisible
            ) {
                // Reloads the list and simulates a click on clearAll.
                showLoadingState()
                loadFileList()
                view?.findViewById<ImageView>(ViewIds.clearAll)?.performClick()
            } else if (intent.hasExtra("removed_logged_in_user")) {
                showLoadingState()
                loadFileList()
                view?.findViewById<ImageView>(ViewIds.clearAll)?.performClick()
                viewModel?.intentResult?.postValue(null)
            } else {
                AppLogger.debug("", "Nothing")
            }
        }
    }

    /**
     * Takes the selection flags and keyword and returns the label text; the matching query string
     * is stored in str or txtSort depending on filterType.
     */
    fun applyFilterSelection(selectedRSIndexArr: BooleanArray, keyword: String): String {
        // stores the filter selection and builds its display label
        val filterRS = resources.getStringArray(com.lansabex.brity.drive.R.array.my_file_filter)
        var label: String

        var filterCU = ""
        // To-be-expired files keep their keyword and flags in the exp fields and also build a
        // current-usage query. All other files store the non-compliance fields.
        if(isToBeExpiredFiles()) {
            val filterRS2 = resources.getStringArray(com.lansabex.brity.drive.R.array.flcm_current_usage_filter)
            //save flcm filter values
            BaseFileListFragment.expKeyword = keyword
            BaseFileListFragment.expFilterIndex = selectedRSIndexArr
            var searchQuery = StringBuilder()
            var sb = StringBuilder()
            val lenCU = BaseFileListFragment.selectedCuIndexArr.size
            // Index 0 adds actionAll and stops, index 1 adds NONE, index 2 adds USED, and higher
            // indices are ignored. For example, [false, true, true] gives "NONE,USED" and two
            // labels joined by ", ".
            for (i in 0 until lenCU) {
                if (BaseFileListFragment.selectedCuIndexArr[i]) {
                    if (i == 0) {
                        searchQuery.append(Constants.actionAll)
                        sb.append(filterRS2[0])
                        break
                    } else {
                        when (i) {
                            1 -> {
                                searchQuery.append("NONE")
                                sb.append(filterRS2[1])
                            }

                            2 -> {
                                if (searchQuery.isNotEmpty()) {
                                    searchQuery.append(",")
                                    searchQuery.append("USED")
                                    sb.append(", ")
                                    sb.append(filterRS2[2])
                                } else {
                                    searchQuery.append("USED")
                                    sb.append(filterRS2[2])
                                }
                            }
                        }
                    }
                }
            }

            BaseFileListFragment.searchQuery = searchQuery.toString()
            filterCU = sb.toString()
        }else {
            //save non-compliance filter values
            BaseFileListFragment.nonComFilterIndex = selectedRSIndexArr
            BaseFileListFragment.nonComKeyword = keyword
        }
        var filterRS2 = StringBuilder()
        var filterRS3 = StringBuilder()
        val len = selectedRSIndexArr.size
        // Index 0 means All and stops the loop. Index 1 always comes first, so it needs no comma.
        // For example, [false, true, false, true] gives "PROCESSING,REJECTED" and labels 1 and 3
        // joined by ", ".
        for (i in 0 until len) {
            if (selectedRSIndexArr[i]) {
                if (i == 0) {
                    // All
                    filterRS2.append(Constants.actionAll)
                    filterRS3.append(filterRS[0])
                    break
                } else {
                    when (i) {
                        1 -> {
                            filterRS2.append("PROCESSING")
                            filterRS3.append(filterRS[1])
                        }

                        2 -> {
                            if (filterRS2.isNotEmpty()) {
                                filterRS2.append(",")
                                filterRS2.append("NONE")
                                filterRS3.append(", ")
                                filterRS3.append(filterRS[2])
                            } else {
                                filterRS2.append("NONE")
                                filterRS3.append(filterRS[2])
                            }
                        }

                        3 -> {
                            if (filterRS2.isNotEmpty()) {
                                filterRS2.append(",")
                                filterRS2.append("REJECTED")
                                filterRS3.append(", ")
                                filterRS3.append(filterRS[3])
                            } else {
                                filterRS2.append("REJECTED")
                                filterRS3.append(filterRS[3])
                            }
                        }

                    }
                }
            }
        }

        // For filterType 3 the query goes to str and the label is returned as is. Otherwise the
        // query goes to txtSort and the current-usage label is appended after ", ".
        if (BaseFileListFragment.filterType == 3) {
            str = filterRS2.toString()
            label = filterRS3.toString()
        } else {
            txtSort = filterRS2.toString()
            val filterRSString = filterRS3.toString()
            label = filterRSString + ", " + filterCU
        }
        return label
    }

    /**
     * True sets ic_btn_filter; false sets ic_btn_filter_sel.
     */
    fun updateFilterIcon(isSortFlag: Boolean) {
        if (isSortFlag) {
            val ivFilterFlcm = view?.findViewById<ImageView>(ViewIds.ivFilterFlcm)
            ivFilterFlcm?.setImageResource(com.lansabex.brity.drive.R.drawable.ic_btn_filter)
        } else {
            val ivFilterFlcm = view?.findViewById<ImageView>(ViewIds.ivFilterFlcm)
            ivFilterFlcm?.setImageResource(com.lansabex.brity.drive.R.drawable.ic_btn_filter_sel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
