/*
 * Runs a folder-browsing screen. The open path is kept in several places that must stay in step:
 * folderIdList, folderNameList, BaseApplication.pathArray, the breadcrumb layout and bucket, and
 * Constants.currentFolderPath. openFolder adds one level to each and navigateToBreadcrumb trims
 * them back. Loading takes two steps: loadFolderData asks viewModelFolderDetail for the folder's
 * own record, and handleFolderResponse reads its owner and access fields before calling
 * loadFolderItems. onDataLoaded merges each page of items into driveItems and the adapter, while
 * the selection handlers keep the selectedItemCount text as the running count.
 */
package app.drive.folderdetail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.data.share.DrivePair
import com.lansabex.brity.drive.data.upload.UploadFileModel
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionHandler
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.crash.Constants
import app.media.files.UiUtils
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import app.upload.progress.updateUploadUi

/**
 * Holds the navigation and selection state that the handlers below read and write. Nearly every
 * handler reaches its views through requireView, so it may only run while the fragment has a view.
 */
abstract class FolderDetailFragment2 : FolderDetailBaseFragment() {

    /**
     * Stack of onpstFolderId values, one per opened level. openFolder pushes to it without
     * duplicates, and navigateToBreadcrumb cuts it back to the tapped index.
     */
    val folderIdList = ArrayList<String>()
    /**
     * Grows only while it is shorter than folderIdList, so it never holds more names than
     * folderIdList holds ids.
     */
    val folderNameList = ArrayList<String>()

    // The open folder as the screen was given it: where it was opened from, its names and ids.
    var favDriveItem: DriveItem? = null
    /**
     * Shown in the toolbar by updateEmptyState. It is also chosen from folderNameList or pathArray
     * when a crumb is tapped.
     */
    var currentFolderName: String? = null
    /**
     * "fileInfo" makes onItemClick reset and reload the list, "folder" is set on every open, and
     * "Home" makes updateEmptyState show moreIvQuick.
     */
    var screenType: String? = null
    /**
     * Picks the titleView text in updateEmptyState. BaseApplication.sessionKey can override it
     * afterwards.
     */
    var tabType: String? = null
    /**
     * Only "my_files" matters here; it selects the my-files empty-state icon.
     */
    var sourceTab: String? = null
    /**
     * Passed with folderIdGeneric to getSingleItem, and to the dashboard for crop-result uploads.
     * It is overwritten from each loaded folder record.
     */
    var onpstId: String? = null
    /**
     * "SYSTFOLDER" selects the workgroup empty-state icon when no full-access case applies.
     */
    var onpstSectCd: String? = null
    /**
     * Compared case-insensitively with "U80OWN" in updateEmptyState; a null value counts as no
     * match.
     */
    var maxAuthCd: String? = null
    var breadcrumbPath: String? = null
    /**
     * Mirrors the select-all icon. toggleSelectAll flips it, and partial selections reset it to
     * false.
     */
    var allSelected = false
    /**
     * Set by onDataLoaded to whether the last page held fewer than 20 items. openFolder sets it to
     * true before loading.
     */
    var lastPage = false
    var refreshing = false
    /**
     * Built by enterMultiSelect with a blank Drive and a fixed action policy.
     */
    var placeholderItem: DriveItem? = null
    var sortIndex = 0
    var pathCrumbsPending = true

    /**
     * Both stacks are cleared first, whatever the title. Each branch casts activity to
     * DashboardActivity, which throws if the fragment sits in any other activity.
     */
    fun onTitleClick(view: View) {
        folderIdList.clear()
        folderNameList.clear()

        when (titleView?.text.toString()) {
            // The three tab titles each set sessionKey, switch the dashboard to pages 1, 2 and 4,
            // and empty pathArray. The fallback branch switches to page 1 but leaves pathArray as
            // it is.
            getString(R.string.my_files) -> {
                val myFiles = getString(R.string.my_files)
                BaseApplication.sessionKey = myFiles
                val mainActivity = activity as DashboardActivity
                mainActivity.moveToPage(1)
                BaseApplication.pathArray.clear()
            }

            getString(R.string.shared_files) -> {
                val sharedByMe = getString(R.string.shared_by_me)
                BaseApplication.sessionKey = sharedByMe
                val mainActivity = activity as DashboardActivity
                mainActivity.moveToPage(2)
                BaseApplication.pathArray.clear()
            }

            getString(R.string.Workgroups) -> {
                val workgroups = getString(R.string.Workgroups)
                BaseApplication.sessionKey = workgroups
                val mainActivity = activity as DashboardActivity
                mainActivity.moveToPage(4)
                BaseApplication.pathArray.clear()
            }

            "Search" -> {
                // Going back is allowed only while the progress overlay is gone, so a tap during a
                // load does nothing.
                if (requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility == View.GONE) {
                    onBackNavigation()
                }
            }

            else -> {
                val mainActivity = activity as DashboardActivity
                mainActivity.moveToPage(1)
            }
        }
    }

    /**
     * Only objtSectCd "FOLDER" counts as a folder; every other item is opened as a document. The
     * !! calls mean an item missing its drive, id, name or onpstId throws.
     */
    fun onItemClick(position: Int) {
        if (driveItems[position].drive?.objtSectCd.equals("FOLDER")) {
            // On the fileInfo screen, openFolder runs and then the list is emptied and reloaded
            // from page 1. On other screens openFolder does the loading alone.
            if (screenType == "fileInfo") {

                folderIdGeneric = driveItems[position].drive?.objtId!!

                currentFolderName = getDriveName(driveItems[position].drive!!)

                breadcrumbPath =
                    breadcrumbPath.toString()
                // The path is seeded before openFolder, because openFolder appends " > " and the
                // new folder's name to whatever Constants.currentFolderPath holds.
                Constants.currentFolderPath = breadcrumbPath!!

                openFolder(driveItems[position])
                requireView().findViewById<TextView>(ViewIds.toolbar_title)?.text =
                    currentFolderName
                driveItems.clear()
                adapter?.replaceItems(driveItems)
                requireView().findViewById<LinearLayout>(ViewIds.modify_layout).visibility =
                    View.GONE
                pageNo = 1
                loadFolderData()
            } else {
                openFolder(driveItems[position])

            }
        } else {
            AppLogger.error("FolderDetailFragment", "changing file to pdf started")

            openDoc(
                driveItems[position].drive?.objtId!!,
                driveItems[position].drive?.objtNm!!,
                driveItems[position].drive?.onpstId!!,
                this
            )
        }
    }

    /**
     * The count text is parsed with toInt, so it must always hold a plain number. For example, "2"
     * becomes "3" on selecting and "1" on deselecting.
     */
    fun onItemSelectToggle(position: Int) {
        if (driveItems[position].isSelected) {
            driveItems[position].isSelected = false
            requireView().findViewById<TextView>(ViewIds.selectedItemCount).text =
                (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                    .toInt() - 1).toString()
            refreshDriveOptions()

        } else {
            driveItems[position].isSelected = true
            requireView().findViewById<TextView>(ViewIds.selectedItemCount).text =
                (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                    .toInt() + 1).toString()
            refreshDriveOptions()
        }
        adapter?.replaceItems(driveItems)

        // Reaching "0" simulates a tap on clearAll, which ends the selection from the same path as
        // the user's own clear.
        if (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text == "0") {
            requireView().findViewById<ImageView>(ViewIds.clearAll).performClick()
        }
        // When the running count equals what DriveListHelper.countSelectedItems returns for
        // driveItems, toggleSelectAll runs. Otherwise the select-all icon drops back to
        // unselected.
        if (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                .toInt() == DriveListHelper.countSelectedItems(
                driveItems, false, null
            )
        ) {
            toggleSelectAll()

        } else {
            allSelected = false
            requireView().findViewById<ImageView>(ViewIds.selectAll)
                .setBackgroundResource(R.drawable.round_unslected)
        }
    }

    fun onSelectAllClick(view: View) {
        toggleSelectAll()
    }

    fun onFabTopClick(view: View) {
        // The list scrolls smoothly to the first row, and the floating button is hidden straight
        // away instead of waiting for the scroll.
        requireView().findViewById<RecyclerView>(ViewIds.recentFilesRV).smoothScrollToPosition(0)
        hideFabIcon(requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles))
    }

    fun onSearchClick(view: View) {
        // The button is disabled only for the synchronous navigateToSearch call and is enabled
        // again as soon as that call returns.
        view.isEnabled = false
        (context as DashboardActivity).navigateToSearch("Search")
        view.isEnabled = true
    }

    fun onMoreClick(view: View) {
        // Passes the fixed position value with selectedItem. selectedItem is the folder record set
        // by openFolder or handleFolderResponse, not a list row.
        openBottomSheet(1212121212, this.selectedItem, "FolderDetailFragment")
    }

    fun openFolder(driveItem: DriveItem) {
        // Marks the listing as finished until onDataLoaded reports the new folder's first page.
        lastPage = true
         BaseApplication.rootChecked = false
        
        // Each open must add exactly one pathArray entry, one crumb, one bucket name and one " > "
        // segment, because navigateToBreadcrumb removes one of each per level. The crumb shows
        // objtNm, while the path string uses getDriveName.
        BaseApplication.pathArray.add(
            DrivePair(
                driveItem, driveItem.drive?.objtNm!!
            )
        )

        breadcrumbs?.add(driveItem.drive?.objtNm!!)
        Constants.currentFolderPath = Constants.currentFolderPath + " > " + getDriveName(driveItem.drive!!)

        breadcrumbLayout?.apply {
            addCrumb(
                newCrumb()!!.setText(driveItem.drive?.objtNm!!), true, true
            )
        }

        // A repeated onpstFolderId is not pushed again. In that case folderNameList stays the same
        // length too, because it only grows while shorter.
        if (!folderIdList.contains(driveItem.drive?.onpstFolderId!!)) {
            folderIdList.add(driveItem.drive?.onpstFolderId!!)
        }
        if (folderNameList.size < folderIdList.size) {
            folderNameList.add(driveItem.drive?.objtNm!!)
        }
        screenType = "folder"
        folderIdGeneric = driveItem.drive?.objtId!!


        currentFolderName = getDriveName(driveItem.drive!!)

        selectedItem = driveItem
        
        favDriveItem = driveItem
        if (screenType != "fileInfo") {
            onpstId = driveItem.drive?.onpstId!!
            val canCreate = driveItem.actionPolicy?.create ?: false
            onpstSectCd = driveItem.drive?.onpstSectCd
            maxAuthCd = driveItem.maxAuthCd

        }
        breadcrumbPath = Constants.currentFolderPath
        // updateEmptyState runs before the load so that the title and empty-state icon match the
        // new folder during the fetch.
        updateEmptyState()
        loadFolderData()
    }

    @SuppressLint("FragmentLiveDataObserve")
    /** The retry of the offline view: it goes away and the folder loads again. */
    fun hideNetworkAndRetry(): Runnable = Runnable {
        view?.findViewById<LinearLayout>(ViewIds.no_internet_ll)?.visibility = View.GONE
        loadFolderData()
    }

    fun loadFolderData() {
        // Online, the shimmer is shown and the folder record is observed with this fragment as the
        // lifecycle owner. Each call adds another observer, and every response goes to
        // handleFolderResponse.
        if (checkNetworkConnection(0)) {
            showShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )
            viewModelFolderDetail.getSingleItem(folderIdGeneric, onpstId)
                .observe(this) { apiResponse: ApiResponse<*> ->
                    handleFolderResponse(apiResponse)
                }
        } else {
            // Offline, only a dialog appears; nothing is loaded until its positive action runs
            // actionLoginRunnableFolderDetail.
            showAlertDialog(
                null,
                getString(R.string.network_connect_error),
                null,
                getString(R.string.cancel),
                object : ActionHandler {
                    override fun performAction(actionId: Int) {
                        // 1001 is the dialog's positive action
                        if (actionId == 1001) {
                            actionLoginRunnableFolderDetail.run()
                        }
                    }
                })
        }
    }

    /**
     * Deselecting clears every row. Selecting skips rows with no drive, such as the footer, and
     * takes only mobile-viewable files and folders. For example, 5 rows with a footer and one
     * unviewable file give a count of 3.
     */
    private fun toggleSelectAll() {
        if (allSelected) {
            allSelected = false
            requireView().findViewById<ImageView>(ViewIds.selectAll)
                .setBackgroundResource(R.drawable.round_unslected)

            for (i in driveItems.indices) {
                driveItems[i].isSelected = false
            }
            requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "0"
        } else {

            allSelected = true
            requireView().findViewById<ImageView>(ViewIds.selectAll)
                .setBackgroundResource(R.drawable.round_selected)
            var count = 0
            for (i in driveItems.indices) {

                val drive = driveItems[i].drive ?: continue
                // Every row that has a drive must also carry extra, or the !! throws.
                val extra = driveItems[i].extra!!

                if (extra.viewableOnMobile || drive.objtSectCd.equals("FOLDER")) {
                    driveItems[i].isSelected = true
                    count++

                }
            }
            requireView().findViewById<TextView>(ViewIds.selectedItemCount).text =
                count.toString()
        }
        // A select-all that found nothing eligible leaves the count at "0", which triggers
        // clearAll just as a deselect does.
        adapter?.replaceItems(driveItems)
        refreshDriveOptions()
        if (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text == "0") {
            requireView().findViewById<ImageView>(ViewIds.clearAll).performClick()
        }


    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; cancelled or failed results are ignored.
        if (resultCode== Activity.RESULT_OK) {
            when(requestCode) {
                113 -> {
                    // For request code 113, data must be present. A true IsVersionUpdated extra
                    // reloads the listing with the current sort values, order and field.
                    val updatedFiles = data?.getBooleanExtra("IsVersionUpdated", false)
                    if(updatedFiles!!){
                        loadFolderItems(sortValues,sortOrder,sortField)
                    }
                }

                else -> {
                    // Other request codes go to the dashboard's crop-result upload into this folder,
                    // with an empty string when onpstId is null.
                    (context as DashboardActivity).checkForCropImageResult(data, folderIdGeneric, onpstId ?: "")
                }

            }
        }
    }

    fun updateEmptyState() {
        val noDataMessage: String = getString(R.string.no_item_found_to_display)
        val messages: List<String> = noDataMessage.split("\n")
        // With folderCreateAllowed the full message is shown, otherwise only its first line.
        if (BaseApplication.folderCreateAllowed) {
            requireView().findViewById<TextView>(ViewIds.tvDescNoData).text =
                getString(R.string.no_item_found_to_display)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvDescNoData).text = messages[0]
        }

        // These flags choose one icon, with full or my-files access checked first. For example,
        // maxAuthCd "u80own" in a "SYSTFOLDER" still gets the my-files icon.
        val isWorkGroup = onpstSectCd == "SYSTFOLDER"

        val isFullAccess =
            maxAuthCd?.equals(
                "U80OWN",
                ignoreCase = true
            ) ?: false

        // Combined with isFullAccess on the next line, this is true for full access or for any
        // folder reached from the my_files tab.
        val isMyFiles = !isFullAccess && sourceTab == "my_files"

        val hasFullOrMyAccess = isFullAccess || isMyFiles

        when {
            hasFullOrMyAccess -> {
                requireView().findViewById<ImageView>(ViewIds.ivNoData).setImageResource(
                    UiUtils.getNoDataIconResId(
                        requireActivity(), "my_files"
                    )
                )
            }

            isWorkGroup -> {
                requireView().findViewById<ImageView>(ViewIds.ivNoData).setImageResource(
                    UiUtils.getNoDataIconResId(
                        requireActivity(), "share_to_me_work"
                    )
                )
            }

            else -> {
                requireView().findViewById<ImageView>(ViewIds.ivNoData).setImageResource(
                    UiUtils.getNoDataIconResId(
                        requireActivity(), "no_data_share_to_me"
                    )
                )
            }
        }
        // The selection count is reset on every call, including every folder open and breadcrumb
        // jump.
        requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "0"
        requireView().findViewById<TextView>(ViewIds.toolbar_title).text = currentFolderName

        // "shared" also restores the full no-data message, whatever folderCreateAllowed says. Any
        // other tabType leaves the title untouched.
        when (tabType) {
            "own" -> {
                titleView?.text = getString(R.string.my_files)
            }

            "shared" -> {
                titleView?.text = getString(R.string.shared_to_me)
                requireView().findViewById<TextView>(ViewIds.tvDescNoData).text =
                    getString(R.string.no_item_found_to_display)
            }

            "workgroup" -> {
                titleView?.text = getString(R.string.Workgroups)
            }

            "Search" -> {
                titleView?.text = getString(R.string.search)
            }
        }
        val sessionKey = BaseApplication.sessionKey
        // Runs after the tabType switch, so a matching sessionKey decides the final title.
        when (sessionKey) {
            getString(R.string.my_files) -> titleView?.text = getString(R.string.my_files)
            getString(R.string.shared_to_me) -> titleView?.text = getString(R.string.shared_to_me)
            getString(R.string.Workgroups) -> titleView?.text = getString(R.string.Workgroups)
            else -> {
            }
        }

        when ((screenType ?: "")) {
            "Home" -> {
                requireView().findViewById<ImageView>(
                    ViewIds.moreIvQuick
                )?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the list and hides the no-data and no-internet panels, so only one of the three is
     * visible.
     */
    fun showContentLayout() {
        requireView().findViewById<LinearLayout>(ViewIds.clData).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll).visibility = View.GONE
    }

    /**
     * Long-press entry into selection mode: it shows the selection toolbar and options, hides the
     * app bar, and marks the pressed row as the only selection.
     */
    fun enterMultiSelect(position: Int) {

        requireView().findViewById<RecyclerView>(ViewIds.recentFilesRV)?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)
            ?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.lLDriveOptions)?.visibility =
            View.VISIBLE
        checkMultiSelect(requireView().findViewById<LinearLayout>(ViewIds.toolbar_fragmnet))
        // Pull-to-refresh is disabled so that a reload cannot replace the rows while they are
        // being selected. onRefreshSwipe and onRefreshClick leave the mode first.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = false

        // Every row, and in onDataLoaded every newly loaded row while the toolbar is visible, gets
        // the multi-select flag so the adapter draws checkboxes.
        for (i in driveItems.indices) {
            driveItems[i].isMultiSelectEnabled = true
        }
        driveItems[position].isSelected = true
        adapter?.replaceItems(driveItems)
        requireView().findViewById<TextView>(ViewIds.selectedItemCount).text = "1"

        requireView().findViewById<View>(ViewIds.appbar).visibility = View.GONE
        placeholderItem = DriveItem(
            drive = Drive(),
            actionPolicy = ActionPolicy(
                create = true,
                viewList = true,
                download = true,
                delete = false,
                move = false,
                versionup = false,
                manageShare = false,
                copy = false,
                rename = true,
                upload = true
            )
        )
        val context = requireContext()
        DriveHelper.fillDriveOptions(context, driveOptions)
        refreshDriveOptions()

        // The same full-selection check as in onItemSelectToggle. With one eligible row, for
        // example, the count of 1 matches and toggleSelectAll runs.
        if (requireView().findViewById<TextView>(ViewIds.selectedItemCount).text.toString()
                .toInt() == DriveListHelper.countSelectedItems(
                driveItems, false, null
            )
        ) {
            toggleSelectAll()
        } else {
            allSelected = false
            requireView().findViewById<ImageView>(ViewIds.selectAll)
                .setBackgroundResource(R.drawable.round_unslected)
        }

    }

    fun onRefreshClick(view: View) {
        exitMultiSelectMode()
    }

    fun onDataLoaded(driveItemList: List<DriveItem>?) {
        // A null list changes nothing, not even the spinner or shimmer.
        driveItemList?.let { data ->
            var isEnd = false
            // Pages hold at most 20 items, so a shorter page, including an empty one, is taken as
            // the last.
            if (data.size < 20) {
                isEnd = true
                lastPage = true
            } else {
                isEnd = false
                lastPage = false
            }
            val list = ArrayList(data)
            val seenIds: MutableSet<String?> = HashSet()
            val distinctList: MutableList<DriveItem> = ArrayList()

            // Keeps the first item per objtId, within this page only. For example, [A, B, A, x, y]
            // where x and y have no drive becomes [A, B, x], because rows without a drive share
            // the null key.
            for (item in list) {
                if (seenIds.add(item.drive?.objtId)) {
                    distinctList.add(item)
                }
            }
            // A short page is the last one and gets the footer item
            val itemsToSubmit: List<DriveItem> = if (isEnd) {
                distinctList + fFFooterItem
            } else {
                distinctList
            }
            // Rows that arrive while the selection toolbar is up join the selection mode.
            if (requireView().findViewById<LinearLayout>(ViewIds.toolbar_fragmnet)?.visibility == View.VISIBLE) {
                for (i in itemsToSubmit.indices) {
                    itemsToSubmit[i].isMultiSelectEnabled = true
                }
            }
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)
                .isRefreshing = false
            removeShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )


            // Page 1 with items replaces the list. The test uses the raw page, so a page of
            // duplicates still counts as non-empty.
            if (pageNo == 1 && data.isNotEmpty()) {
                showContentLayout()
                if (pageNo == 1) {
                    driveItems.clear()

                    driveItems.addAll(itemsToSubmit)

                    adapter?.replaceItems(itemsToSubmit)
                } else {
                    driveItems.addAll(itemsToSubmit)
                    adapter?.appendItems(itemsToSubmit)
                    lastPage = false
                    if (itemsToSubmit.size > 0 && DriveListHelper.countSelectedItems(
                            ArrayList(itemsToSubmit),
                            false,
                            null
                        ) > 0
                    ) {
                        allSelected = false
                        requireView().findViewById<ImageView>(ViewIds.selectAll).setBackgroundResource(
                            R.drawable.round_unslected
                        )
                    }
                }
            } else if (pageNo > 1) {
                showContentLayout()
                driveItems.addAll(itemsToSubmit)
                adapter?.appendItems(itemsToSubmit)
                lastPage = isEnd
                if (itemsToSubmit.size > 0 && DriveListHelper.countSelectedItems(
                        ArrayList(itemsToSubmit),
                        false,
                        null
                    ) > 0
                ) {
                    allSelected = false
                    requireView().findViewById<ImageView>(ViewIds.selectAll).setBackgroundResource(
                        R.drawable.round_unslected
                    )
                }
            } else {
                // Reached for an empty first page, or a pageNo below 1. The list is hidden;
                // offline, the no-internet view offers hideNetworkAndRetry, and online, the
                // no-data layout appears.
                requireView().findViewById<LinearLayout>(ViewIds.modify_layout)?.visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.clData)?.visibility = View.GONE
                if (!checkNetworkConnection(0)) {
                    (activity as CommonBaseActivity).showNoInternetView(false,
                        retryAction = hideNetworkAndRetry(),
                        retryActionNegative = {},
                        fileDetails = requireView().findViewById<LinearLayout>(ViewIds.clData),
                        noInternetView = requireView().findViewById<LinearLayout>(
                            ViewIds.no_internet_ll
                        ),
                        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)
                    )
                    requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout)
                        ?.visibility =
                        View.GONE
                } else {

                    requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout)
                        ?.visibility =
                        View.VISIBLE
                }
            }
            if (refreshing) {
                refreshing = false
            }

        }

    }

    fun onUploadClick(view: View) {
        val UploadIntent = Intent(context, UploadActivity::class.java)
        startActivity(UploadIntent)
    }

    fun openItemSheet(position: Int) {

        val actionPolicy = this.driveItems[position].actionPolicy
        // The sheet opens only when the row's policy allows viewList; otherwise a long tap does
        // nothing.
        if (actionPolicy?.viewList!!) {
            openBottomSheet(position, driveItems[position], "FolderDetailFragment")
        }
    }

    fun onRefreshSwipe() {
        // Selection mode is left before reloading so that the rows arrive without checkboxes.
        exitMultiSelectMode()
        refreshSwipeFolderDetail()
    }

    fun onRefreshIntentReceived(intent: Intent?) {
        // Request code 11 asks for a reload of the visible folder
        if (intent != null && intent.hasExtra("requestData") && intent.getIntExtra("requestData", 0) == 11
            && isVisible
        ) {
            // The shimmer is shown here and shown again by refreshSwipeFolderDetail, because that
            // call does not pass silentRefresh.
            showShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )
            refreshSwipeFolderDetail()
        }
    }

    /**
     * silentRefresh skips the shimmer. In both cases loadFolderItems is called with "refresh" as
     * the sort value and the current order and field.
     */
    fun refreshSwipeFolderDetail(silentRefresh: Boolean = false) {

        if (!silentRefresh) {
            showShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )
        }
        sortValues = "refresh"
        loadFolderItems(sortValues, sortOrder, sortField)
    }

    fun handleFolderResponse(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            // This local shadows the fragment's driveItems. Only the response is read here, and
            // the on-screen list is left untouched.
            val driveItems = response.data as DriveItems?
            if ((driveItems?.list) != null && driveItems.list.isNotEmpty()) {
                // The first element is taken as the open folder's own record, and it drives the
                // add button and the owner fields below.
                selectedItem = driveItems.list[0]

                val canUpload = selectedItem?.actionPolicy?.upload
                val isWorkGroup = selectedItem?.actionPolicy?.create
                // The add button's target view depends on permissionsGranted. A null upload or
                // create flag counts as false.
                if (BaseApplication.permissionsGranted) {
                    possibleVisibleAdd(
                        canUpload == true,
                        isWorkGroup == true,
                        requireView().findViewById<ImageView>(
                            ViewIds.ivAddCopyMove
                        )
                    )
                } else {
                    possibleVisibleAdd(
                        canUpload == true,
                        isWorkGroup == true,
                        requireView().findViewById<ImageView>(
                            ViewIds.ivAdd
                        )
                    )
                }

                // The folder record must carry an onpstId. The same value becomes ownerId.
                onpstId = selectedItem!!.drive?.onpstId!!
                ownerId = onpstId
                val canCreate = selectedItem!!.actionPolicy?.create ?: false
                onpstSectCd = selectedItem!!.drive?.onpstSectCd
                maxAuthCd = selectedItem!!.maxAuthCd

                updateEmptyState()
                if (checkNetworkConnection(0)) {
                    // Online, the listing restarts from page 1, sorted by objtNm with an empty
                    // sort value, and the content panel is shown before loadFolderItems runs.
                    pageNo = 1
                    sortValues = ""
                    sortField = "objtNm"
                    requireView().findViewById<LinearLayout>(ViewIds.modify_layout).visibility =
                        View.GONE

                    showShimmerEffectAnimation(
                        requireView().findViewById(ViewIds.commonDriveShimmer),
                        requireView().findViewById(ViewIds.sflDriveFile)
                    )
                    requireView().findViewById<LinearLayout>(ViewIds.clData).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll).visibility =
                        View.GONE

                    loadFolderItems(sortValues, sortOrder, sortField)
                } else {

                    (activity as CommonBaseActivity).showNoInternetView(false,
                        retryAction = hideNetworkAndRetry(),
                        retryActionNegative = {},
                        fileDetails = requireView().findViewById<LinearLayout>(ViewIds.clData),
                        noInternetView = requireView().findViewById<LinearLayout>(
                            ViewIds.no_internet_ll
                        ),
                        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)
                    )
                }
            } else {
                // A 200 response with a null or empty list is treated like any other failure: the
                // shimmer stops and a toast appears.
                removeShimmerEffectAnimation(
                    requireView().findViewById(ViewIds.commonDriveShimmer),
                    requireView().findViewById(ViewIds.sflDriveFile)
                )
                ToastHelper.showToast(
                    getContext(),
                    getString(R.string.something_went_wrong)
                )
            }
        } else if (response.resultCode == 403) {
            // A 403 response shows the empty state instead of a toast, with the icon and title
            // chosen by updateEmptyState.
            requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
            removeShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )
            updateEmptyState()
        } else {
            removeShimmerEffectAnimation(
                requireView().findViewById(ViewIds.commonDriveShimmer),
                requireView().findViewById(ViewIds.sflDriveFile)
            )
            ToastHelper.showToast(
                getContext(),
                getString(R.string.something_went_wrong)
            )
        }
    }

    fun navigateToBreadcrumb(position: Int) {
        // position indexes pathArray and folderIdList; taps past the end of either are ignored.
        if (BaseApplication.pathArray.size > position && folderIdList.size > position) {
            // For position > 0, the name is folderNameList[position] when accessToken is "Home",
            // otherwise folderNameList[position - 1]. Position 0 uses the first pathArray entry.
            if (position > 0) {
                if (folderNameList.size > position - 1) {
                    currentFolderName =
                        if (BaseApplication.accessToken == "Home") folderNameList[position] else folderNameList[position - 1]
                }
            }
            if (position == 0) {
                if (folderNameList.size > 0) {
                    currentFolderName =
                        BaseApplication.pathArray[position]?.folderName
                }
            }
            screenType = "folder"
            // The tapped folder's id is read before the stacks are cut, because the cut removes it
            // along with everything after it.
            folderIdGeneric = folderIdList[position]
            // Both stacks are cut to position entries. For example, [a, b, c] tapped at 1 loads b
            // and leaves [a].
            for (i in folderIdList.size - 1 downTo position) {
                folderIdList.removeAt(i)
            }
            for (i in folderNameList.size - 1 downTo position) {
                folderNameList.removeAt(i)
            }
            // The crumbs after the tapped one go too, each with its entry in the crumb bucket and
            // its segment of the sort-order path, so the path shows the folder loaded.
            for (i in breadcrumbLayout!!.crumbCount - 1 downTo position + 1) {
                breadcrumbLayout!!.removeCrumbAt(i)
                breadcrumbs?.removeLastOrNull()
                Constants.currentFolderPath = Constants.currentFolderPath.substringBeforeLast(" > ")
            }
            // pathArray keeps the tapped entry, so a tap at 1 on three entries leaves two.
            for (i in BaseApplication.pathArray.size - 1 downTo position + 1) {
                BaseApplication.pathArray.removeAt(i)
            }
            updateEmptyState()
            loadFolderData()
            // Set after loadFolderData has started, from the already trimmed path.
            breadcrumbPath = Constants.currentFolderPath
        }
    }

    fun onFavClick(view: View) {

        // Needs favDriveItem from a previous openFolder, or the !! throws. The same item fills
        // both item arguments, and the rest are blanks, false, an empty list, null and 0.
        openDriveInfoPageForFav(
            favDriveItem!!,
            favDriveItem!!,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            false,
            ArrayList<DriveItem>(),
            null,
            0
        )

    }

    fun onUploadListChanged(uploadInfoList: MutableList<UploadFileModel>?) {
        val pendingUploads: RelativeLayout = requireView().findViewById<RelativeLayout>(ViewIds.uploading)
        // The list is cast to ArrayList, so a null list or any other MutableList type throws here.
        updateUploadUi(pendingUploads, uploadInfoList as ArrayList<UploadFileModel>)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
