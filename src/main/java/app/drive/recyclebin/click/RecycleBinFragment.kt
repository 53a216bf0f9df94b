/*
 * Runs a recycle bin list screen. setupViews connects view models, a RecyclerView with a
 * RecycleBinAdapter, and the click, refresh, scroll and breadcrumb listeners. It also registers
 * LiveData observers whose pages are merged into driveItemList, allItems and the adapter by
 * handleFolderList and handleItemsChanged. Paging follows pageNumber: page 1 replaces the list,
 * later pages append, and a page under 20 items sets isLastPage. Selection lives in the items'
 * isSelected flags, in allSelected and in the number shown by selectedItemCount, which
 * toggleItemSelection and applySelectAll keep in step. Choosing a breadcrumb resets the folder
 * fields and runs setupViews again, so setupViews avoids stacking observers and scroll listeners,
 * and onDestroyView empties the per-id view cache.
 */
package app.drive.recyclebin.click

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.RecylebinItemItem
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail

import app.res.view.ids.ViewIds
import app.device.identity.DriveListHelper
import app.drive.list.RecycleBinAdapter
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel

abstract class RecycleBinFragment : RecycleBinFolderBase() {

    // Views already looked up, keyed by id; cleared when the view is destroyed
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()
    // Whether the select-all indicator is on
    var allSelected = false
    // Set when the last page held fewer than 20 items
    var isLastPage = false

    /**
     * Runs on first setup and again from onBreadcrumbSelected; each call builds a new layout
     * manager and adapter, and the folder fields set beforehand decide which layout is shown and
     * what loginAction loads.
     */
    fun setupViews() {
        updateEmptyState()
        // ViewModelProvider on the same owner returns one instance per class, so viewModel and
        // viewModelRecylebinDetail refer to the same DriveApiViewModel.
        viewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]
        // Scoped to the activity, so this DriveOperationViewModel is shared with anything else in
        // the same activity that asks for it; it stays null when the fragment has no activity.
        operationViewModel = activity?.let { ViewModelProvider(it)[DriveOperationViewModel::class.java] }
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        viewModelRecylebinDetail = ViewModelProvider(this)[DriveApiViewModel::class.java]
        // A breadcrumb runs this again; the observers are registered once, as a new one would be
        // handed the last page again.
        if (!viewModelRecylebinDetail.folderItems.hasObservers()) {
            // The intentResult observer sits inside the folderItems check as well, so it too is
            // added only on the first call.
            operationViewModel?.intentResult?.observe(this) { handleDriveItemAction(it) }
            viewModelRecylebinDetail.folderItems.observe(this) { handleFolderList(this, it) }
            viewModelRecylebinDetail.recycleBinItems.observe(this) { handleItemsChanged(this, it) }
        }

        // The Runnable reads loadMode, sortOrder and sortField when it runs, not when it is built,
        // so later changes to those fields are picked up; with no connection it shows the network
        // error instead of loading.
        loginAction = Runnable {
            if (checkNetworkConnection(0)) {
                showDataAndHideError()
                loadRecycleList(loadMode, sortOrder, sortField)
            } else {
                showNetworkError()
            }
        }

        layoutManager = LinearLayoutManager(context)
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView).layoutManager = layoutManager
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView).isNestedScrollingEnabled = true

        // A fresh adapter on each call starts empty until the observers deliver the next page;
        // sortIndex is copied onto it before the first notifyDataSetChanged.
        adapter = RecycleBinAdapter(
            context,
            RecycleBinActionHandler(this)
        )
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView).adapter = adapter
        (findCachedViewById(ViewIds.swipePullToRefresh) as SwipeRefreshLayout).isNestedScrollingEnabled = true
        adapter?.sortIndex = sortIndex
        adapter?.notifyDataSetChanged()
        // onBreadcrumbSelected sets sortField to "folder" before calling here, so that path takes
        // showContentLayout.
        if (this.sortField == "fileInfo"){
            showDataAndHideError()
        } else{
            showContentLayout()
        }
        // Removing before observing keeps a single upload observer however many times setupViews
        // runs; the folder and recycle bin observers rely on the hasObservers check instead.
        profileViewModel?.repository?.uploads?.removeObservers(this)
        profileViewModel?.repository?.uploads?.observe(this) { stages ->
            showUploadingFiles(stages)
        }

        breadcrumbLayout?.setOnBreadcrumbSelectedListener(
            BreadcrumbSelectListener(this)
        )
        breadcrumbLayout?.setOnCrumbViewChangedListener(
            CrumbViewListener(this)
        )
        // homeView and titleView are nullable, so their listeners are skipped when absent; the
        // views below are cast non-null, except moreIv, and throw if findCachedViewById returns
        // null.
        homeView?.setOnClickListener(InfoClickListener(this))
        titleView?.setOnClickListener {
            navigateBack()
        }
        (findCachedViewById(ViewIds.ivBack) as ImageView).setOnClickListener(FilterResetClickListener(this))
        (findCachedViewById(ViewIds.uploading) as RelativeLayout).setOnClickListener(UploadClickListener(this))
        (findCachedViewById(ViewIds.selectAll) as ImageView).setOnClickListener(FragmentToggleClickListener(this))
        (findCachedViewById(ViewIds.clearAll) as ImageView).setOnClickListener(ClearClickListener(this))
        (findCachedViewById(ViewIds.fabTopFiles) as AppCompatImageView).setOnClickListener(ScrollTopClickListener(this))

        (findCachedViewById(ViewIds.swipePullToRefresh) as SwipeRefreshLayout).setOnRefreshListener {
            // The spinner is switched off again only when handleFolderList or handleItemsChanged
            // receives a non-null page.
            refresh()
        }
        // Stored in a class-level field of BaseRecycleBinDetail, so one value is shared across
        // instances; the scroll listeners are then cleared before a single
        // RecycleBinScrollListener is added, so repeated calls leave only one.
        BaseRecycleBinDetail.firstVisiblePosition =
            layoutManager?.findFirstVisibleItemPosition()!!
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView).clearOnScrollListeners()
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView)
            .addOnScrollListener(RecycleBinScrollListener(this))
        (findCachedViewById(ViewIds.ivfilter) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(ViewIds.ivfilter) as ImageView).setOnClickListener(FilterClickListener(this))
        (findCachedViewById(ViewIds.moreIv) as ImageView?)?.setOnClickListener(MoreOptionsClickListener(this))
        (findCachedViewById(ViewIds.ivAdd) as ImageView).setOnClickListener(DeleteDialogClickListener(this))
        (findCachedViewById(ViewIds.linDelete) as LinearLayout).setOnClickListener(DeleteDialogClickListener(this))
        (findCachedViewById(ViewIds.linRestore) as LinearLayout).setOnClickListener(ClearClickListener(this))
        (findCachedViewById(ViewIds.modify_layout) as LinearLayout).setOnClickListener(SortClickListener(this))
    }

    /**
     * Called for each intentResult value; the nullable cast makes the scroll do nothing once the
     * view is gone, since findCachedViewById then returns null.
     */
    private fun handleDriveItemAction(intent: Intent?) {
        applyFilterIntent(intent)
        (findCachedViewById(ViewIds.recentFilesRV) as RecyclerView?)?.smoothScrollToPosition(0)
    }

    /**
     * Flips one row of allItems and moves the shown count by one, parsing it back from the
     * selectedItemCount text, which must hold a plain integer or toInt throws. Example: with "3"
     * shown, tapping a selected row unselects it and shows "2". The select-all part further down
     * works on driveItemList, a separate list.
     */
    override fun toggleItemSelection(position: Int) {
        if (allItems[position].isSelected) {
            allItems[position].isSelected = false
            val count = (findCachedViewById(ViewIds.selectedItemCount) as TextView).text.toString().toInt() - 1
            (findCachedViewById(ViewIds.selectedItemCount) as TextView).text = count.toString()
        } else {
            allItems[position].isSelected = true
            val count = (findCachedViewById(ViewIds.selectedItemCount) as TextView).text.toString().toInt() + 1
            (findCachedViewById(ViewIds.selectedItemCount) as TextView).text = count.toString()
        }
        // replaceItems is handed the full allItems list, not only the changed row.
        adapter?.replaceItems(allItems)
        // Reaching "0" clicks clearAll, which runs its ClearClickListener just as a user tap
        // would.
        if ((findCachedViewById(ViewIds.selectedItemCount) as TextView).text == "0") {
            (findCachedViewById(ViewIds.clearAll) as ImageView).performClick()
        }
        // When the shown count equals DriveListHelper.countSelectedItems over driveItemList, the
        // select-all state flips; otherwise the select-all indicator is turned off.
        if ((findCachedViewById(ViewIds.selectedItemCount) as TextView).text.toString().toInt() ==
            DriveListHelper.countSelectedItems(driveItemList, false, null)
        ) {
            // Example: allSelected on and the counts equal, so every driveItemList entry is
            // cleared and "0" is shown, which then triggers clearAll below.
            if (allSelected) {
                allSelected = false
                (findCachedViewById(ViewIds.selectAll) as ImageView).setBackgroundResource(R.drawable.round_unslected)
                for (i in 0 until driveItemList.size) {
                    driveItemList[i].isSelected = false
                }
                (findCachedViewById(ViewIds.selectedItemCount) as TextView).text = "0"
            } else {
                allSelected = true
                (findCachedViewById(ViewIds.selectAll) as ImageView).setBackgroundResource(R.drawable.round_selected)
                // Counts only what it marks: with 10 entries of which 7 are viewable on mobile or
                // folders, "7" is shown; entries with a null drive are skipped.
                var count = 0
                for (i in 0 until driveItemList.size) {
                    val drive = driveItemList[i].drive
                    if (drive != null) {
                        // extra is expected whenever drive is set; a null extra throws here.
                        val extra = driveItemList[i].extra!!
                        // Only items viewable on mobile and folders can be selected
                        if (extra.viewableOnMobile || drive.objtSectCd.equals("FOLDER")) {
                            driveItemList[i].isSelected = true
                            count++
                        }
                    }
                }
                (findCachedViewById(ViewIds.selectedItemCount) as TextView).text = count.toString()
            }
            // The adapter's driveItems is refilled from driveItemList so the flag changes above
            // are drawn.
            adapter?.let {
                it.driveItems.clear()
                it.driveItems.addAll(driveItemList)
                it.notifyDataSetChanged()
            }
            if ((findCachedViewById(ViewIds.selectedItemCount) as TextView).text == "0") {
                (findCachedViewById(ViewIds.clearAll) as ImageView).performClick()
            }
        } else {
            // No item flags change in this case.
            allSelected = false
            (findCachedViewById(ViewIds.selectAll) as ImageView).setBackgroundResource(R.drawable.round_unslected)
        }
    }

    /**
     * When allSelected is on, only allItems entries whose objtDelCd is "DTEMPORARY" get selected
     * and multi-select enabled, and the count shows how many, so 5 items with 3 such entries show
     * "3"; other entries keep their flags. When off, resetSelectionState does the clearing.
     */
    fun applySelectAll() {
        if (allSelected) {
            (findCachedViewById(ViewIds.selectAll) as ImageView?)?.setBackgroundResource(R.drawable.ic_body_checkbox_on)
            var count = 0
            for (i in 0 until allItems.size) {
                if (allItems[i].objtDelCd == "DTEMPORARY") {
                    count++
                    allItems[i].isMultiSelectEnabled = true
                    allItems[i].isSelected = true
                }
            }
            (findCachedViewById(ViewIds.selectedItemCount) as TextView).text = count.toString()
            adapter?.setItems(allItems)
        } else {
            resetSelectionState()
        }
    }

    /**
     * Rebuilds moreItems in place with four entries, ids 1015 to 1018 in that order, each carrying
     * position, which is -1 when none is given.
     */
    open fun createMoreItemsForAddAction(position: Int = -1) {
        moreItems.clear()
        val list = moreItems
        list.add(MoreItem(1015, getString(R.string.new_folder), R.drawable.ic_bottom_sheet_create_folder, position))
        list.add(MoreItem(1016, getString(R.string.file_upload), R.drawable.ic_bottom_sheet_upload_files, position))
        list.add(MoreItem(1017, getString(R.string.upload_photo_video), R.drawable.ic_bottom_sheet_jpg_videos, position))
        list.add(MoreItem(1018, getString(R.string.take_photo), R.drawable.ic_bottom_sheet_camera, position))
    }

    /**
     * Out-of-range positions are ignored. A non-DriveItem entry throws at the cast before any
     * field changes; a null drive or objtId throws after sortField has already been set.
     */
    fun onBreadcrumbSelected(selectedPosition: Int) {
        if (BaseApplication.pathArray.size > selectedPosition) {
            val driveModel = BaseApplication.pathArray[selectedPosition].driveModel as DriveItem
            // setupViews reads sortField to choose between showDataAndHideError and
            // showContentLayout.
            sortField = "folder"
            folderId = driveModel.drive?.objtId!!
            onpstFolderId = folderId
            toolbarTitle = getDriveName(driveModel.drive!!)
            hasPendingPathStatus = false
            currentDriveItem = driveModel
            if (sortField != "fileInfo") {
                onpstId = driveModel.drive?.onpstId!!
                canCreate = driveModel.actionPolicy?.create ?: false
                folderType = driveModel.drive?.onpstSectCd
                maxAuthCd = driveModel.maxAuthCd
            }
            // folderKey follows the page name held in BaseApplication, not the selected crumb.
            folderKey = BaseApplication.selectedPageName
            // Rebuilds the screen for the chosen folder.
            setupViews()
        }
    }

    fun clearFindViewByIdCache() {
        cachedViews.clear()
    }

    /**
     * Looks a view up once and keeps it; when the fragment has no view or the id is not in it,
     * null is returned and nothing is cached, so a later call tries again.
     */
    fun findCachedViewById(id: Int): View? {
        var cached = cachedViews[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            cachedViews[id] = cached
        }
        return cached
    }

    /**
     * Cached views belong to the hierarchy being destroyed; without clearing, a recreated view
     * would be served stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    companion object {
        /**
         * Pages are 20 items long; page 1 replaces driveItemList, later pages append to it and to
         * the adapter.
         */
        fun handleFolderList(fragment: RecycleBinFragment, response: List<DriveItem>?) {
            // A null response does nothing at all, so the refresh spinner and shimmer stay as they
            // were.
            response?.let {
                // A page with fewer than 20 items is the last one
                fragment.isLastPage = it.size < 20

                // A new ArrayList, so appends to driveItemList leave the response list untouched;
                // the DriveItem objects themselves are shared.
                val items = ArrayList(it)

                val toolbar = fragment.findCachedViewById(ViewIds.toolbar_fragmnet) as LinearLayout?
                if (toolbar != null && toolbar.visibility == View.VISIBLE) {
                    // While the selection toolbar is shown, up to allItems.size rows of the
                    // page arrive with multi-select enabled.
                    for (i in 0 until minOf(fragment.allItems.size, items.size)) {
                        // Example: with 5 entries in allItems and a 20-item page, indexes 0 to 4
                        // get the flag, and since the objects are shared the response's items
                        // carry it too.
                        items[i].isMultiSelectEnabled = true
                    }
                }

                (fragment.findCachedViewById(ViewIds.swipePullToRefresh) as SwipeRefreshLayout).isRefreshing = false
                // The shimmer is removed here and again after the branches below.
                fragment.removeShimmerEffectAnimation(fragment.findCachedViewById(ViewIds.recycleBinFolderShimmer), fragment.findCachedViewById(ViewIds.sflFolderDetail) as ShimmerFrameLayout?)
                // Only a non-empty first page lands here; an empty first page falls through to the
                // last branch and shows the empty or offline state.
                if (fragment.pageNumber == 1 && it.isNotEmpty()) {
                    fragment.showDataLayout()
                    if (fragment.pageNumber == 1) {
                        fragment.driveItemList.clear()
                        // The old list object is emptied before driveItemList points at the copy,
                        // and the adapter's driveItems is refilled from it rather than sharing it.
                        fragment.driveItemList = items
                        fragment.adapter?.let { adapter ->
                            adapter.driveItems.clear()
                            adapter.driveItems.addAll(fragment.driveItemList)
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        fragment.driveItemList.addAll(items)
                        fragment.adapter?.driveItems?.addAll(items)
                        fragment.adapter?.notifyDataSetChanged()
                        fragment.isLoading = false

                        if (items.isNotEmpty()) {
                            val selectedCount = DriveListHelper.countSelectedItems(
                                items,
                                false,
                                null
                            )
                            if (selectedCount > 0) {
                                fragment.allSelected = false
                                (fragment.findCachedViewById(ViewIds.selectAll) as ImageView).setBackgroundResource(R.drawable.round_unslected)
                            }
                        }
                    }
                } else if (fragment.pageNumber > 1) {
                    // Later pages append even when empty: a 0-item page 2 still shows the data
                    // layout, clears isLoading and sets isLastPage.
                    fragment.showDataLayout()
                    fragment.driveItemList.addAll(items)
                    fragment.adapter?.driveItems?.addAll(items)
                    fragment.adapter?.notifyDataSetChanged()
                    fragment.isLoading = false

                    if (items.isNotEmpty()) {
                        val selectedCount = DriveListHelper.countSelectedItems(
                            items,
                            false,
                            null
                        )
                        // When countSelectedItems reports more than zero for the new page, the
                        // select-all indicator is switched off.
                        if (selectedCount > 0) {
                            fragment.allSelected = false
                            (fragment.findCachedViewById(ViewIds.selectAll) as ImageView).setBackgroundResource(R.drawable.round_unslected)
                        }
                    }
                } else {
                    (fragment.findCachedViewById(ViewIds.clData) as LinearLayout).visibility = View.GONE
                    // Reached for an empty first page or a pageNumber below 1; the offline views
                    // are used when checkNetworkConnection(0) is false, the empty state otherwise.
                    if (!fragment.checkNetworkConnection(0)) {
                        fragment.showNetworkError()
                        fragment.showNoInternetViewRecyclebinDetail()
                    } else {
                        fragment.updateEmptyState()
                    }
                }

                fragment.removeShimmerEffectAnimation(fragment.findCachedViewById(ViewIds.recycleBinFolderShimmer), fragment.findCachedViewById(ViewIds.sflFolderDetail) as ShimmerFrameLayout?)
                // Runs after the list is in place, so the reset applies to the new rows; clearing
                // the flag makes it fire once.
                if (fragment.isPendingReload) {
                    fragment.resetSelectionState()
                    fragment.isPendingReload = false
                }
            }
        }

        /**
         * Same paging rules as handleFolderList, but fills allItems and the adapter's recycle
         * bin list; any error view is hidden first.
         */
        fun handleItemsChanged(fragment: RecycleBinFragment, response: List<RecylebinItemItem>?) {
            // Called before the null check, so even a null response hides the error view.
            fragment.showDataAndHideError()
            response?.let {
                // A page with fewer than 20 items is the last one
                fragment.isLastPage = it.size < 20

                val items = ArrayList(it)

                (fragment.findCachedViewById(ViewIds.swipePullToRefresh) as SwipeRefreshLayout?)?.isRefreshing = false
                // Same branch choice as handleFolderList; a non-empty first page replaces
                // allItems, so toggleItemSelection and applySelectAll then work on this page's
                // rows.
                if (fragment.pageNumber == 1 && it.isNotEmpty()) {
                    fragment.showDataLayout()
                    if (fragment.pageNumber == 1) {
                        fragment.allItems.clear()
                        fragment.allItems = items
                        fragment.adapter?.setItems(items)
                    } else {
                        fragment.allItems.addAll(items)
                        fragment.adapter?.setItems(items)
                        fragment.isLoading = false
                    }
                } else if (fragment.pageNumber > 1) {
                    fragment.showDataLayout()
                    fragment.allItems.addAll(items)
                    // Later pages go straight into the adapter's recycleItems rather than through
                    // setItems, and unlike handleFolderList no multi-select flag or select-all
                    // check is applied.
                    fragment.adapter?.let { adapter ->
                        adapter.recycleItems.addAll(items)
                        adapter.notifyDataSetChanged()
                    }
                    fragment.isLoading = false
                } else {
                    (fragment.findCachedViewById(ViewIds.clData) as LinearLayout?)?.visibility = View.GONE
                    if (!fragment.checkNetworkConnection(0)) {
                        fragment.showNetworkError()
                        fragment.showNoInternetViewRecyclebinDetail()
                    } else {
                        fragment.updateEmptyState()
                    }
                }

                // Here the shimmer is removed only once, after the list is updated.
                fragment.removeShimmerEffectAnimation(fragment.findCachedViewById(ViewIds.recycleBinFolderShimmer), fragment.findCachedViewById(ViewIds.sflFolderDetail) as ShimmerFrameLayout?)
                if (fragment.isPendingReload) {
                    fragment.resetSelectionState()
                    fragment.isPendingReload = false
                }
            }
        }
    }
}
