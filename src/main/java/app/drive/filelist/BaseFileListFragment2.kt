/*
 * Adds dashboard-level actions to the file list fragment: creating folders, starting uploads,
 * wiring the screen's click handlers, applying filters and toggling item selection. Folder actions
 * take the target folder id from the first entry of driveItems, or use a fixed id when the list is
 * empty. Dialogs and navigation are handed to the host, which is cast to DashboardActivity. Share
 * mode follows the global BaseApplication.permissionsGranted flag: exitSelectionMode clears that
 * flag, restores the toolbar and calls setupClickListeners again. The selection count is kept as
 * text in selectedItemCount and compared with DriveListHelper.countSelectedItems.
 */
package app.drive.filelist

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveListHelper
import app.upload.progress.showActionSnackbar
import app.upload.progress.updateUploadUi
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.upload.UploadFileModel
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.callback.TextListener
import java.util.Locale

/**
 * Works on state that this class does not declare, such as driveItems, viewState,
 * selectedItemsMap, adapter and the selection flags.
 */
abstract class BaseFileListFragment2 : FileListFragment() {

    /**
     * Returns true if the share back button is visible, after leaving share mode; false otherwise.
     */
    fun hideShareBarIfShown(): Boolean {
        val shareBar = view?.findViewById<ImageView>(R.id.ivBackShare)
        // A null view or a hidden back arrow returns false and changes nothing. Only a visible
        // arrow makes this call leave share mode.
        return if (shareBar != null && shareBar.visibility == View.VISIBLE) {
            exitSelectionMode()
            true
        } else false
    }

    /**
     * Create new folder
     */
    fun createFolder() {
        // checkNetworkConnection(0) gates the whole action. When it fails, only the no-internet
        // alert is shown.
        if (checkNetworkConnection(0)) {
            // The folder id comes from the first item's drive. Both !! and the ?. chain throw a
            // NullPointerException when that drive or its onpstFolderId is null. An empty list
            // uses the fixed id instead.
            val folderId = if (driveItems.size <= 0) {
                "111100000000000000"
            } else {
                driveItems[0].drive?.onpstFolderId!!
            }
            (activity as DashboardActivity).showCreateFolderDialog(
                folderId,
                this@BaseFileListFragment2,
                driveViewModelGeneric,
                { code ->
                    if (code == 0) {
                        // The activity passes a status code to this lambda. A code of 0 ends the
                        // shimmer, and any other value shows the loading state.
                        updateShimmerState()
                    } else {
                        showLoadingState()
                    }
                },
                object : ResultCallback {
                    // A failure only stops the shimmer; no message is shown from here.
                    override fun onFailure(t: Throwable) {
                        updateShimmerState()
                    }

                    override fun onResponse(data: Any?) {
                        // This is a nullable cast, so null data is passed on as a null response to
                        // openFolderDetailPage.
                        val driveFileFolderInfo = data as FileFolderInfo?
                        updateShimmerState()
                        // The list is reloaded before the snackbar appears, so the new folder is
                        // already listed when the user taps Open.
                        loadFileList()
                        showActionSnackbar(
                                requireView().findViewById<ConstraintLayout>(R.id.toplayout),
                                getString(R.string.created_successfully),
                                getString(R.string.open).uppercase(Locale.getDefault()),
                                View.OnClickListener {
                                    // folderCreatedGeneric is set only when the user taps the
                                    // snackbar's Open action, not when the folder is created.
                                    folderCreatedGeneric = true
                                    openFolderDetailPage(
                                        response = driveFileFolderInfo,
                                        parent = "my_files"
                                    )
                                })
                    }
                })
        } else {
            showListNoInternetAlert(true)
        }
    }

    /**
     * Get Dashboard helper
     */
    fun getDashboardHelper(): ActionHandler {
        // This throws if the fragment is detached (null context) or if the host is not a
        // DashboardActivity.
        return (context as DashboardActivity).actionHandler
    }

    /**
     * Hide Check Expire sheet
     */
    fun hideExpireSheet() {
        // Besides hiding the sheet and showing the bottom bar again, this resets selectedIndex to
        // -1.
        selectedIndex = -1
        requireView().findViewById<LinearLayout>(R.id.toBeExpiredBottomSheetLl).visibility =
            View.GONE
        (context as DashboardActivity).setBottomViewVisible(true)
    }

    /**
     * Upload files to drive
     */
    fun uploadToFolder() {
        // The folder id is picked with the same rule as createFolder, but here it is read before
        // any network check.
        val folderId = if (driveItems.size > 0) {
            driveItems[0].drive?.onpstFolderId!!
        } else {
            "111100000000000000"
        }
        // General connectivity is checked first, then a transfer-specific check through the
        // dashboard's ActionHandler. The upload intent is handled and selection mode is left only
        // when both pass.
        if (checkNetworkConnection(0)) {
            if (checkNetworkConnectionForFileTransfer(getDashboardHelper())) {
                (activity as DashboardActivity).handleIncomingIntent(folderId)
                exitSelectionMode()
            }
        } else {
            // The retry lambda calls uploadToFolder again, so every check runs again. The second
            // lambda is a no-op dismiss.
            showNetworkErrorAlert({ uploadToFolder() }, {})
        }
    }

    /**
     * Set up the click listeners and the upload view observer
     */
    private var uploadsObserved = false

    /**
     * The lint suppression covers observing uploads with the fragment itself as lifecycle owner.
     * uploadsObserved stops a second observer being added when this method runs again, for example
     * from exitSelectionMode.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun setupClickListeners() {

        // Open work group creation
        view?.findViewById<LinearLayout>(R.id.addLlcreate)?.setOnClickListener {
            (context as DashboardActivity).navigateTo(R.id.workGpCreate)
        }

        // Back button when in Share mode
        view?.findViewById<ImageView>(R.id.ivBackShare)?.setOnClickListener {
            exitSelectionMode()
        }

        view?.findViewById<RelativeLayout>(R.id.uploading)?.setOnClickListener {
            // Tapping the upload progress strip opens the upload screen.
            startActivity(Intent(activity, UploadActivity::class.java))
        }

        view?.findViewById<ImageView>(R.id.reset)?.setOnClickListener {
            confirmResetFilter()
        }

        view?.findViewById<AppCompatImageView>(R.id.fabTopFiles)?.setOnClickListener {
            // The list scrolls back to the top first, and then the scroll-to-top button is hidden.
            requireView().findViewById<RecyclerView>(R.id.recentFilesRV)?.smoothScrollToPosition(0)
            hideFabIcon(requireView().findViewById<AppCompatImageView>(R.id.fabTopFiles))
        }

        // Refresh
        swipeRefresh?.setOnRefreshListener {
            // A pull-to-refresh clears any selection and sets pageIndex back to 1, so the reload
            // starts from the first page.
            resetSelectionMode()
            pageIndex = 1
            showLoadingState()
            loadFileList()
        }

        // Clear All
        view?.findViewById<ImageView>(R.id.clearAll)?.setOnClickListener {
            resetSelectionMode()
        }

        // Select All tab click listener
        view?.findViewById<ImageView>(R.id.selectAll)?.setOnClickListener {
            toggleSelectAll()
        }

        // Filter options
        view?.findViewById<LinearLayout>(R.id.optionOneLl)?.setOnClickListener {
            // The option views map to filter positions as follows: optionOne is 0, optionTwo is 1,
            // optionThree is 2 and optionFour is 3.
            applyFilter(0)
        }

        // Filter options
        view?.findViewById<LinearLayout>(R.id.optionThreeLl)?.setOnClickListener {
            applyFilter(2)
        }

        // Filter options
        view?.findViewById<LinearLayout>(R.id.optionTwoLl)?.setOnClickListener {
            // Options two and four also set both showIntro and showTutorial on BaseApplication
            // before filtering.
            BaseApplication.showIntro = true
            BaseApplication.showTutorial = true
            applyFilter(1)
        }

        // Filter options
        view?.findViewById<LinearLayout>(R.id.optionFourLl)?.setOnClickListener {
            BaseApplication.showIntro = true
            BaseApplication.showTutorial = true
            applyFilter(3)
        }

        // Hide to be expired sheet
        view?.findViewById<LinearLayout>(R.id.toBeExpiredBottomSheetLl)?.setOnClickListener {
            hideExpireSheet()
        }

        // Filter, Sort and Group
        view?.findViewById<TextView>(R.id.tvFilterSorting)?.setOnClickListener {
            openFilterSorting()
        }

        view?.findViewById<LinearLayout>(R.id.addLl)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // When permissionsGranted is set, a tap creates a folder directly, but only if
                    // folderCreateAllowed allows it; otherwise a restriction message is shown.
                    if (BaseApplication.permissionsGranted) {
                        // The permission flags are read at tap time, not when the listener is
                        // attached.
                        if (BaseApplication.folderCreateAllowed) {
                            createFolder()
                        } else {
                            showAlertDialog(null, getString(R.string.menu_restriction_msg))
                        }
                    } else {
                        // folderIdGeneric is chosen with the same empty-list fallback. drive!!
                        // throws if the first item has no drive.
                        folderIdGeneric = if (driveItems.size <= 0) "111100000000000000" else driveItems[0].drive!!.onpstFolderId!!
                        // The list is cleared first, so repeated taps do not add duplicate
                        // entries. Four entries follow, with ids 1015 to 1018: new folder, file
                        // upload, photo/video upload and take photo.
                        moreItems.clear()
                        moreItems.add(
                            MoreItem(
                                1015,
                                getString(R.string.new_folder),
                                R.drawable.ic_bottom_sheet_create_folder,
                                -1
                            )
                        )
                        moreItems.add(
                            MoreItem(
                                1016,
                                getString(R.string.file_upload),
                                R.drawable.ic_bottom_sheet_upload_files,
                                -1
                            )
                        )
                        moreItems.add(
                            MoreItem(
                                1017,
                                getString(R.string.upload_photo_video),
                                R.drawable.ic_bottom_sheet_jpg_videos,
                                -1
                            )
                        )
                        moreItems.add(
                            MoreItem(
                                1018,
                                getString(R.string.take_photo),
                                R.drawable.ic_bottom_sheet_camera,
                                -1
                            )
                        )

                        openMoreOptionsDialog(moreItems)
                    }
                }
            })

        // Search files
        view?.findViewById<LinearLayout>(R.id.searchLl)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Search is made unclickable before navigating, so a second tap cannot
                    // navigate again. Nothing in this class makes it clickable again.
                    requireView().findViewById<LinearLayout>(R.id.searchLl)?.isClickable = false
                    (activity as DashboardActivity).navigateToSearch("Search")
                }
            })

        // Filter, Sort and Group
        view?.findViewById<LinearLayout>(R.id.filterLl)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // The action runs only when checkClickState accepts alreadyClicked. The flag
                    // is cleared 500 ms later by a runnable posted on the tapped view.
                    if (checkClickState(alreadyClicked)) {
                        openFilterSorting()

                        v.postDelayed(Runnable { this@BaseFileListFragment2.alreadyClicked = false }, 500)
                    }
                }
            })

        // Show header options
        view?.findViewById<LinearLayout>(R.id.title_ll)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Header options open only once the shimmer is gone and viewState is 1 or 5.
                    // In any other state the tap does nothing.
                    if (requireView().findViewById<View>(R.id.flcmShimmer)?.visibility == View.GONE) {
                        if (viewState == 1 || viewState == 5) {
                            requireView().findViewById<LinearLayout>(R.id.headerOptionsLl)?.visibility =
                                View.VISIBLE
                            showHideBottomViewMyRecycleBin(false)
                            bottomSpacer?.visibility = View.VISIBLE
                        }
                    }
                }
            })

        // Hide header options
        view?.findViewById<LinearLayout>(R.id.headerOptionsLl)
            ?.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Hiding the header options reverses the opening steps: the bottom view is
                    // shown and the spacer is hidden. The flag is again reset after 500 ms.
                    if (checkClickState(alreadyClicked)) {
                        requireView().findViewById<LinearLayout>(R.id.headerOptionsLl).visibility =
                            View.GONE

                        showHideBottomViewMyRecycleBin(true)
                        if (bottomSpacer != null) {
                            bottomSpacer?.visibility = View.GONE
                        }

                        v.postDelayed(Runnable { this@BaseFileListFragment2.alreadyClicked = false }, 500)
                    }
                }
            })

        // Refresh Upload View
        val uploads = if (uploadsObserved) null else fileViewModel?.repository?.uploads
        if (uploads != null) uploadsObserved = true
        uploads
            ?.observe(this@BaseFileListFragment2) { uploadFileModels ->
                val layout = requireView().findViewById<RelativeLayout>(R.id.uploading)
                // The unchecked cast throws if the observed list is not an ArrayList.
                updateUploadUi(layout, uploadFileModels as ArrayList<UploadFileModel>)
            }
    }

    /** 1 while the list is in share (permission-selection) mode, else 0. */
    val shareState: Int
        get() = if (BaseApplication.permissionsGranted) 1 else 0

    /**
     * Exit selection mode
     */
    fun exitSelectionMode() {
        // Nothing happens unless permissionsGranted is set. Leaving share mode clears
        // pendingIntent, hides the back and tick icons, and shows search, add and the title's
        // drop-down arrow again.
        if (shareState == 1) {
            BaseApplication.permissionsGranted = false
            view?.findViewById<ImageView>(R.id.ivBackShare)?.visibility = View.GONE
            BaseApplication.pendingIntent = null
            view?.findViewById<LinearLayout>(R.id.searchLl)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.addLl)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.titleTv)?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_arrow_drop_down, 0
            )
            view?.findViewById<ImageView>(R.id.ivTickDone)?.visibility = View.GONE
            // Listeners are wired again here; the uploads observer is not added twice because of
            // uploadsObserved.
            setupClickListeners()
            // The bottom bar comes back only when multi-select is not visible.
            if (!BaseApplication.multiSelectVisible) (context as DashboardActivity).setBottomViewVisible(true)
        }
    }


    /**
     * Filter method - files
     */
    fun applyFilter(position: Int) {
        view?.findViewById<ImageView>(R.id.ivFilterFlcm)
            ?.setImageResource(R.drawable.ic_btn_filter_sel)
        // sortIndex is set to 2 whatever filter position is chosen. Both fields are assigned
        // before the view, adapter and label refreshes that follow.
        sortIndex = 2
        filterType = position
        refreshModeViews()
        refreshListAdapter()
        updateFilterSortingValue()
        showHideBottomViewMyRecycleBin(true)
        // requireView throws if the fragment's view is already gone.
        requireView().findViewById<LinearLayout>(R.id.headerOptionsLl).visibility = View.GONE
    }

    /**
     * Toggle the selection of the item at the given position and update the selection count
     */
    fun toggleItemSelection(
        driveItem: Int
    ) {
        // driveItem is an index into driveItems. Only view states 1, 5, 4 and 2 are handled, and
        // any other state leaves the selection unchanged.
        when (viewState) {
            1, 5 -> {
                driveItems[driveItem].isSelected = !driveItems[driveItem].isSelected
                // The count is parsed from the TextView, so non-numeric text throws
                // NumberFormatException. For example, text "3" with the item now selected is
                // written back as "4".
                var selectedItems = requireView().findViewById<TextView>(R.id.selectedItemCount).text.toString().toInt()
                if (driveItems[driveItem].isSelected) selectedItems++ else selectedItems--
                requireView().findViewById<TextView>(R.id.selectedItemCount).setText(
                    selectedItems.toString()
                )
                // Under the own filter the selection state is refreshed; under other filters it is
                // cleared.
                if (isOwnFilter()) {
                    refreshSelectionState()
                } else {
                    clearSelectionState()
                }
                adapter?.replaceItems(driveItems, isNonComplianceFiles(), isToBeExpiredFiles())
                // When the count text reaches "0", clicking clearAll runs the same reset as the
                // clear-all button.
                if (view?.findViewById<TextView>(R.id.selectedItemCount)?.text == "0") {
                    requireView().findViewById<ImageView>(R.id.clearAll).performClick()
                }
                // When the count text equals the helper's count as a string, toggleSelectAll is
                // called. For example, text "5" matches a result of 5. Otherwise isLoading is
                // cleared and the select-all icon shows as unselected.
                if (view?.findViewById<TextView>(R.id.selectedItemCount)?.text ==
                        DriveListHelper.countSelectedItems(
                            driveItems,
                            false,
                            null
                        ).toString()
                ) {
                    toggleSelectAll()
                } else {
                    isLoading = false
                    view?.findViewById<ImageView>(R.id.selectAll)
                        ?.setBackgroundResource(R.drawable.round_unslected)
                }
            }
            4 -> {
                // In state 4 the index is also toggled in selectedItemsMap, separately from
                // isSelected. The isSelected flip below is what moves the counter.
                if (selectedItemsMap.containsKey(driveItem)) {
                    selectedItemsMap.remove(driveItem)
                } else {
                    selectedItemsMap[driveItem] = driveItems[driveItem]
                }
                if (driveItems[driveItem].isSelected) {
                    driveItems[driveItem].isSelected = false
                    val selectedItems = Integer.parseInt(
                        requireView().findViewById<TextView>(R.id.selectedItemCount).text.toString()
                    ) - 1
                    requireView().findViewById<TextView>(R.id.selectedItemCount).setText(
                        selectedItems.toString()
                    )
                    refreshSelectionState()
                } else {
                    driveItems[driveItem].isSelected = true
                    val selectedItems = Integer.parseInt(
                        view?.findViewById<TextView>(R.id.selectedItemCount)?.text.toString()
                    ) + 1
                    view?.findViewById<TextView>(R.id.selectedItemCount)
                        ?.setText(selectedItems.toString())
                    refreshSelectionState()
                }
                // Unlike states 1 and 5, this branch passes only the list to replaceItems.
                adapter?.replaceItems(driveItems)
                if (view?.findViewById<TextView>(R.id.selectedItemCount)?.text == "0") {
                    requireView().findViewById<ImageView>(R.id.clearAll).performClick()
                }
                if (view?.findViewById<TextView>(R.id.selectedItemCount)?.text ==
                        DriveListHelper.countSelectedItems(
                            driveItems,
                            false,
                            null
                        ).toString()
                ) {
                    toggleSelectAll()
                } else {
                    isLoading = false
                    view?.findViewById<ImageView>(R.id.selectAll)
                        ?.setBackgroundResource(R.drawable.round_unslected)
                }
            }
            // State 2 always refreshes the selection state. It tests the numeric count for 0
            // instead of comparing text.
            2 -> {
                driveItems[driveItem].isSelected = !driveItems[driveItem].isSelected
                var selectedItems = requireView().findViewById<TextView>(R.id.selectedItemCount).text.toString().toInt()
                if (driveItems[driveItem].isSelected) selectedItems++ else selectedItems--
                requireView().findViewById<TextView>(R.id.selectedItemCount)
                    .setText(selectedItems.toString())
                refreshSelectionState()
                adapter?.replaceItems(driveItems)
                if (selectedItems == 0) {
                    view?.findViewById<ImageView>(R.id.clearAll)?.performClick()
                }
                if (requireView().findViewById<TextView>(R.id.selectedItemCount).text ==
                        DriveListHelper.countSelectedItems(
                            driveItems,
                            false,
                            null
                        ).toString()
                ) {
                    toggleSelectAll()
                } else {
                    isLoading = false
                    view?.findViewById<ImageView>(R.id.selectAll)
                        ?.setBackgroundResource(R.drawable.round_unslected)
                }
            }
        }
    }

    /**
     * Ask for a new name and rename the item
     */
    fun showRenameDialog(
        objtNm: String,
        sectionType: String,
        pos: Int
    ) {
        (context as DashboardActivity).showRenameDialog(
            objtNm,
            sectionType,
            object : TextListener {
                // The new name from the activity's dialog is applied to the item at pos through
                // renameItem.
                override fun onText(driveUpdatedName: String) {
                    renameItem(pos, driveUpdatedName)
                }
            })
    }
}
