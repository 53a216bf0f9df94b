/*
 * Shows the recycle bin list inside DashboardActivity and keeps the list, empty state and
 * selection controls in step with loaded data. A saved sort index is restored first. Items then
 * arrive page by page from DriveApiViewModel, and reload signals come from the activity-scoped
 * DriveOperationViewModel. Callers set currentPage and currentQuery before calling loadRecycleBin
 * or refreshFiles, and onDataLoaded either replaces fileList on page 1 or appends to it. The
 * page_position argument sets retentionType, which decides the option rows, the filter bar on an
 * empty result and which bottom options are built.
 */
package com.lansabex.brity.drive.fragment.recyclebin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.upload.UploadFileModel
import app.crash.Constants
import app.drive.databinding.DriveListBaseBinding
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import app.drive.recyclebin.click.BaseMyRecycleBinFragment
import app.drive.recyclebin.click.HeaderHideClickListener
import app.drive.recyclebin.click.HideInfoClickListener
import app.drive.recyclebin.click.NewItemMenuClickListener
import app.drive.recyclebin.click.RecycleBinDetailBase
import app.drive.recyclebin.click.RecycleBinRefreshClickListener
import app.drive.recyclebin.click.RecycleBinReloadClickListener
import app.drive.recyclebin.click.MyRecycleBinScrollListener
import app.drive.recyclebin.click.RecycleBinScrollTopClickListener
import app.drive.recyclebin.click.RecycleBinUploadClickListener
import app.upload.progress.AppLogger
import app.upload.progress.updateUploadUi
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.ImageFileHelper
import app.media.files.StateHolder
import app.media.files.UiUtils
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel

/**
 * Observers are registered with the fragment itself as lifecycle owner, not its view, and the
 * once-per-attachment guard in onViewCreated keeps them from being added twice while rootView is
 * reused.
 */
@SuppressLint("FragmentLiveDataObserve")
class MyRecycleBinFragment : BaseMyRecycleBinFragment(), PlayerPositionListener, ActionListener {

    /**
     * Maps the tapped entry in moreItems to an upload source by its actionId: 1016 opens the file
     * picker, 1017 the image picker and 1018 the camera. Each branch first runs the connection
     * check with the activity's ActionHandler and does nothing if it fails. Any other actionId is
     * ignored, and the casts require the host to be DashboardActivity.
     */
    override fun onPosition(itemPosition: Int) {
        when (moreItems[itemPosition].actionId) {
            1016 -> { if (checkNetworkConnectionForFileTransfer(getActionHandler())) (context as DashboardActivity).openFilePicker(true) }
            1017 -> { if (checkNetworkConnectionForFileTransfer(getActionHandler())) ImageFileHelper.openImagePicker(context as DashboardActivity, true, 0) }
            1018 -> { if (checkNetworkConnectionForFileTransfer(getActionHandler())) takePhotoFromCamera() }
        }
    }

    companion object {

        /**
         * Request code matched in onActivityResult; a RESULT_OK reply carrying IsVersionUpdated
         * set to true reloads the list from the start.
         */
        private val requestClearCache = 113

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means nothing was saved; any negative value falls back to index 0, so sortIndex
        // starts at 0 or above.
        val index = AppPreferences.getInt(requireContext(), "sortRecycleBin", -1)
        sortIndex =  if(index > -1) index else 0
        // When run, this runnable reloads the list with the sort index already stored, through
        // reapplySort and applySort.
        loginAction = Runnable { reapplySort() }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is kept in rootView and returned on later calls, so views and their
        // listeners survive view recreation until onDetach sets rootView to null.
        rootView ?: run {
            rootView = DataBindingUtil.inflate<DriveListBaseBinding>(
                inflater,
                R.layout.fragment_recylebin, container, false
            ).root
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFragment = this
        // The root view is reused across view recreations, so listeners and observers are set up
        // only once per attachment. onDetach clears the flag so the next attachment sets them up
        // again.
        if (!isPendingReload) {
            isPendingReload = true
            contentView = view.findViewById(R.id.spaceBottom)
            val rlFolderPath = requireView().findViewById<LinearLayout>(R.id.rlFolderPath)
            val args = arguments
            // page_position 1 shows option rows one and three; page_position 2 shows rows two and
            // four, hides the folder path and sets retentionType to 1. A missing argument or any
            // other value leaves the default layout and pagePosition untouched.
            args?.let { if (args.containsKey("page_position") && args.getInt(
                    "page_position"
                ) == 1
            ) {
                requireView().findViewById<LinearLayout>(R.id.optionOneLl).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.optionThreeLl).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.optionFourLl).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.optionTwoLl).visibility = View.GONE
                pagePosition = 1
            }
                if (args.containsKey("page_position") && args.getInt("page_position") == 2) {
                    requireView().findViewById<LinearLayout>(R.id.optionOneLl).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.optionThreeLl).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.optionFourLl).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.optionTwoLl).visibility = View.VISIBLE
                    // retentionType 1 changes what onDataLoaded does on an empty result and makes
                    // updateListUi call buildDriveOptions instead of refreshDriveOptions.
                    retentionType = 1
                    rlFolderPath.visibility = View.GONE
                    pagePosition = 2
                }
            }
            requireView().findViewById<TextView>(R.id.titleTv).text = resources.getString(R.string.txt_recycle_bin)
            requireView().findViewById<LinearLayout>(R.id.addLl).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.addLl)?.setOnClickListener(NewItemMenuClickListener(this))
            requireView().findViewById<LinearLayout>(R.id.infoL1)?.setOnClickListener(HideInfoClickListener(this))
            requireView().findViewById<LinearLayout>(R.id.headerOptionsLl)?.setOnClickListener(HeaderHideClickListener(this))
            loadSortItem()
            val tvSelectedItemLabel = requireView().findViewById<TextView>(R.id.selectedItemCount)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).isNestedScrollingEnabled = true
            tvSelectedItemLabel.text = "0"

            // DriveApiViewModel and ProfileViewModel are scoped to this fragment;
            // DriveOperationViewModel is shared with the hosting activity and is left null when no
            // activity is attached.
            viewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]
            uploadsViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
            activityViewModel = if (activity != null)
                ViewModelProvider(requireActivity())[DriveOperationViewModel::class.java]
            else
                null
            // Each page delivered by sharedWithItems goes through onDataLoaded, which decides
            // between replacing and appending by currentPage.
            viewModel.sharedWithItems.observe(this) { onDataLoaded(it) }
            uploadsViewModel?.repository?.uploads?.observe(this) { onUploadingChanged(it) }
            // These LiveData are activity-scoped but observed with the fragment as owner, so they
            // are removed when the fragment is destroyed.
            activityViewModel?.driveItems?.observe(this) { onItemsChanged(it) }
            activityViewModel?.successFlag?.observe(this) { onVisibleRefresh(it) }
            activityViewModel?.intentResult?.observe(this) { onDriveItemAction(it) }
            setupViews()
            // The empty state stays up until the first page arrives and onDataLoaded swaps in the
            // list.
            showNoDataView()
            requireView().findViewById<RecyclerView>(R.id.recentFilesRV).addOnScrollListener(MyRecycleBinScrollListener(this))
            requireView().findViewById<RelativeLayout>(R.id.uploading)?.setOnClickListener(RecycleBinUploadClickListener(this))
            requireView().findViewById<ImageView>(R.id.reset)?.setOnClickListener(RecycleBinRefreshClickListener(this))
            requireView().findViewById<AppCompatImageView>(R.id.fabTopFiles)?.setOnClickListener(RecycleBinScrollTopClickListener(this))
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).setOnRefreshListener { onSwipeRefresh() }
            requireView().findViewById<TextView>(R.id.tvFilterSorting)?.setOnClickListener(RecycleBinReloadClickListener(this))
        }
        // Runs on every view creation, outside the guard, so the bottom view state is reapplied
        // even when setup is skipped.
        showHideBottomViewMyRecycleBin(true)
    }

    /**
     * The host must be a DashboardActivity, or this cast throws.
     */
    fun getActionHandler(): ActionHandler {
        return (context as DashboardActivity).actionHandler
    }

    /**
     * Only "itemsSorting" is handled, and position is taken as the new sort index.
     */
    override fun performAction(action: String, position: Int) {
        when (action) {
            "itemsSorting" -> applySort(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestClearCache -> {
                    // A missing intent gives null and a missing extra gives false, so only an
                    // explicit true triggers the reload.
                    val clearedData = data?.getBooleanExtra("IsVersionUpdated", false)
                    if (clearedData == true) {
                        currentQuery = "refresh"
                        loadRecycleBin()
                    }
                }
                // Forwarded to the activity.
                203 -> (context as DashboardActivity).onNewIntentRequest(data)
            }
        }
    }
    /**
     * Looks up the entry at sortIndex among the "recycler" sort items; sortIndex must be within
     * that list's range or the lookup throws.
     */
    fun loadSortItem() {
        val sortItems = DriveListHelper.getSortItems(requireContext(), "recycler")
        val selectedItem = DriveHelper.getSortItem(requireContext(), sortItems[sortIndex].labelText, false)
    }
    /**
     * Resets to page 1 and sets currentQuery to "refresh", so the next onDataLoaded replaces
     * fileList instead of appending. The index is saved under "sortRecycleBin" and handed to the
     * adapter before reloading.
     */
    fun applySort(position: Int) {
        currentPage = 1
        sortIndex = position
        AppPreferences.saveInt(requireContext(), "sortRecycleBin", position)
        currentQuery = "refresh"
        loadSortItem()
        fileListAdapter?.let {
            it.sortIndex = sortIndex
            it.notifyDataSetChanged()
        }
        showLoading()
        loadRecycleBin()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Selection state lives in BaseApplication statics; clearing it on each attach starts this
        // screen with nothing selected.
        BaseApplication.selectionMap.clear()
        BaseApplication.rootChecked = false
    }

    /**
     * Sets the empty-state title, description and icon. It runs during first setup and again
     * whenever a load leaves fileList empty.
     */
    fun showNoDataView() {
        requireView().findViewById<TextView>(R.id.tvTitleNoData).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDescNoData).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTitleNoData).text =
            getString(R.string.no_item_found)
        val res = if(retentionType == 1) {
            requireView().findViewById<TextView>(R.id.tvDescNoData).text = getString(R.string.no_deleted_files)
            UiUtils.getNoDataIconResId(context as Activity, "nodeletedfiles")
        } else {
            requireView().findViewById<TextView>(R.id.tvDescNoData).text = getString(R.string.no_deleted_files)
            UiUtils.getNoDataIconResId(context as Activity, "nodeletedfiles")
        }
        requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(res)
    }
    /**
     * Offline, the error's retry action calls back into this method through onNetworkRetry, so
     * each retry repeats the connection check before loading.
     */
    fun refreshWithNetworkCheck() {
        if (checkNetworkConnection(0)) {
            loadRecycleBin()
        } else {
            isFirstLoad = false
            showNetworkError(true, Runnable { onNetworkRetry() })
        }
    }

    /**
     * Only acts while visible; when hidden the intent is ignored and intentResult keeps its value.
     */
    private fun onFilterSortResult(data: Intent) {
        if (isVisible) {
            val selectedDataTypeIndex = data.getIntExtra("selectedDataTypeIndex", 0)
            sortIndex = data.getIntExtra("selectedSortIndex", 0)
            AppPreferences.saveInt(requireContext(), "sortRecycleBin", sortIndex)
            // The selected data-type index goes to the expiration index or the noncompliance index
            // depending on isExpirationFilter; onDestroy resets both to 0.
            if (isExpirationFilter) RecycleBinDetailBase.toBeExpiredIndex = selectedDataTypeIndex else RecycleBinDetailBase.nonComplianceIndex = selectedDataTypeIndex
            loadSortItem()
            updateFilterLabel()
            // Posting null clears the stored intent; onDriveItemAction skips null, so a later
            // observer delivery does not handle the same filter result again.
            activityViewModel?.intentResult?.postValue(null)
            if (checkNetworkConnection(0)) {
                currentQuery = ""
                refreshFiles()
            } else {
                showNetworkError(retryAction = Runnable { reloadAfterSort() })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Picks up any cached player control and resumes playback when one is present.
        playerControlListener = StateHolder.cachedSetting
        if (playerControlListener != null) {
            playerControlListener?.onPlay()
        }
        Constants.currentFolderPath = resources.getString(R.string.txt_recycle_bin)
        // The flag is cleared before reloading, so one pending request gives one reload on resume.
        if (isRequesting) {
            isRequesting = false
            showLoading()
            currentQuery = "refresh"
            loadRecycleBin()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // retentionType and both RecycleBinDetailBase filter indexes go back to 0 when the
        // fragment is destroyed.
        retentionType = 0
        RecycleBinDetailBase.toBeExpiredIndex = 0
        RecycleBinDetailBase.nonComplianceIndex = 0
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing rootView and the guard flag makes the next attachment inflate a new root and
        // register listeners and observers again.
        rootView = null
        isPendingReload = false
    }

    /**
     * Three outcomes: online reloads with currentQuery "refresh"; offline with items keeps them
     * and shows a retryable error; offline with an empty list only stops the loader and the
     * refresh spinner.
     */
    fun refreshData() {
        showLoading()
        if (checkNetworkConnection(0)) {
            currentQuery = "refresh"
            loadRecycleBin()
        } else if (fileList.size > 0) {
            // Offline with items already listed, those items stay and a retry is offered. Offline
            // with nothing listed, only the loader and the refresh spinner are stopped.
            showNetworkError(true, Runnable { retryRefresh() })
        } else {
            hideLoading()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).isRefreshing = false
        }
    }
    /**
     * A null list is ignored. Fewer than 20 items marks the last page: for 7 items isFirstLoad
     * becomes true and the footer is appended, giving 8 rows. A full page of 20 sets isFirstLoad
     * to false and adds no footer.
     */
    private fun onDataLoaded(newItems: List<DriveItem>?) {
        if (newItems != null) {
            val isLastPage = newItems.size < 20
            if (isLastPage) {
                isFirstLoad = true
            } else {
                isFirstLoad = false
            }
            val data: ArrayList<DriveItem> = ArrayList(newItems)
            if (isLastPage) {
                data.add(fFFooterItem)
            }
            val multiSelect = requireView().findViewById<LinearLayout>(R.id.toolbar_fragmnet)
            // While the multi-select toolbar or the drive options bar is visible, new rows come in
            // already in multi-select mode.
            if ((multiSelect != null && multiSelect.visibility == View.VISIBLE) || requireView().findViewById<LinearLayout>(R.id.lLDriveOptions).visibility == View.VISIBLE) {
                for (i in data.indices) {
                    val driveItem: DriveItem = data[i]
                    driveItem.isMultiSelectEnabled = true
                    driveItem.rootRecycleMutiSelect = false
                }
            }
            // Page 1 replaces the list. An empty response leaves fileList empty even though data
            // holds the footer, so the empty state is shown below.
            if (currentPage == 1) {
                fileList.clear()
                if (!newItems.isEmpty()) fileList.addAll(data)
                fileListAdapter?.setItems(fileList, isComplianceFilter, isExpirationFilter)
            } else {
                // Later pages are appended both to fileList and to the adapter's own driveItems
                // before the adapter redraws.
                fileList.addAll(data)
                fileListAdapter?.apply {
                    driveItems.addAll(data)
                    notifyDataSetChanged()
                }
                if (data.size > 0 && DriveListHelper.countSelectedItems(
                        data, false, null
                    ) > 0
                ) {
                    isLoading = false
                    requireView().findViewById<ImageView>(R.id.selectAll).setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
                }
            }
            hideLoading()
            setControlsEnabled()
            requireView().findViewById<ConstraintLayout>(R.id.type_sorting_cl).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).isRefreshing = false
            // A non-empty list shows the content and leaves multi-select through updateListUi; an
            // empty one shows the no-data layout and hides clData.
            if (fileList.size > 0) {
                showContentLayout()
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
                updateListUi()
            } else {
                showNoDataView()
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.clData).visibility = View.GONE
                // The filter bar stays visible on an empty result only when the filter index for
                // the current retentionType (1 or 3) is not 0.
                if (retentionType == 1 && RecycleBinDetailBase.toBeExpiredIndex != 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.type_sorting_cl).visibility = View.VISIBLE
                } else if (retentionType == 3 && RecycleBinDetailBase.nonComplianceIndex != 0) requireView().findViewById<ConstraintLayout>(
                    R.id.type_sorting_cl
                ).visibility = View.VISIBLE
                if (!checkNetworkConnection(0)) {
                    showNetworkError()
                }
            }
            isLoading = false
            requireView().findViewById<ImageView>(R.id.selectAll).setBackgroundResource(com.lansabex.brity.drive.R.drawable.round_unslected)
        }
    }

    /**
     * Hands the current upload list to updateUploadUi to redraw the uploading indicator; the list
     * is cast to ArrayList first.
     */
    private fun onUploadingChanged(uploadingItems: List<UploadFileModel>?) {
        val uploading = requireView().findViewById<RelativeLayout>(R.id.uploading)
        updateUploadUi(
            uploading,
            uploadingItems as ArrayList<UploadFileModel>
        )
    }

    /**
     * The item list itself is not used; any change to driveItems triggers a full refresh.
     */
    private fun onItemsChanged(items: ArrayList<DriveItem>?) {
        refreshData()
    }

    /**
     * Only a true flag while the fragment is visible reloads the list; false or a hidden fragment
     * does nothing.
     */
    private fun onVisibleRefresh(shouldVisible: Boolean) {
        if (shouldVisible && isVisible) {
            showLoading()
            refreshData()
            updateListUi()
        }
    }

    private fun refreshAndShowList() {
        showLoading()
        refreshData()
        updateListUi()
    }

    /**
     * requestData 11 schedules a refresh after 250 ms and checks visibility again when it fires. A
     * "filterSort" intent is passed to onFilterSortResult after the same delay, and that method
     * checks visibility itself. Anything else is only logged.
     */
    private fun onDriveItemAction(intent: Intent?) {
        intent?.let {
            if (intent.hasExtra("requestData") && (intent.getIntExtra("requestData", 0) == 11) && isVisible) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isVisible) refreshAndShowList()
                }, 250)
            } else if(intent.hasExtra("type") && intent.getStringExtra("type").equals("filterSort")) {
                Handler(Looper.getMainLooper()).postDelayed({
                    onFilterSortResult(intent)
                }, 250)
            } else {
                AppLogger.debug("MyFilesFragment", "driveItemAction observer calling")
            }
        }
    }

    private fun retryRefresh() {
        refreshData()
    }

    private fun reloadAfterSort() {
        currentQuery = ""
        refreshFiles()
    }

    private fun onNetworkRetry() {
        refreshWithNetworkCheck()
    }

    /**
     * refreshData calls showLoading right after, so the loader ends up shown while the reload
     * runs.
     */
    private fun onSwipeRefresh() {
        hideLoading()
        refreshData()
    }

    /**
     * Runs applySort with the current index, which resets to page 1 and saves the index again
     * before loading.
     */
    private fun reapplySort() {
        showLoading()
        applySort(sortIndex)
    }

    /**
     * Leaves multi-select mode: hides the selection toolbar and drive options, resets the count to
     * "0" and the select-all icon, and clears isSelected and isMultiSelectEnabled on every item
     * before handing the list back to the adapter.
     */
    private fun updateListUi() {
        requireView().findViewById<ViewGroup>(R.id.recentFilesRV).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.toolbar_fragmnet)?.visibility = View.GONE
        (activity as DashboardActivity
                ).setBottomViewVisible(true)
        requireView().findViewById<LinearLayout>(R.id.lLDriveOptions).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).isEnabled =
            true
        requireView().findViewById<TextView>(R.id.selectedItemCount)
            .text = "0"
        isLoading = false
        requireView().findViewById<ImageView>(R.id.selectAll)
            .setBackgroundResource(R.drawable.round_unslected)

        for (i in fileList.indices) {
            fileList[i].isSelected = false
            fileList[i].isMultiSelectEnabled = false
        }
        // retentionType 0 or 2 refreshes the existing bottom options; 1, 3 or any other value
        // builds them anew.
        val showBottomOptions: Boolean =
            retentionType == 0
                    || retentionType == 2
        if (showBottomOptions) {
            refreshDriveOptions()
        } else {
            buildDriveOptions()
        }
        fileListAdapter?.setItems(fileList, isComplianceFilter, isExpirationFilter)
    }
}
