/*
 * Provides the shared behavior of a folder-detail screen: paged loading of a folder's items, a
 * multi-select mode with its option bar, renaming, adding or removing frequent folders, and back
 * navigation through breadcrumbs. Everything works on one mutable list, driveItems, and each
 * item's isSelected and isMultiSelectEnabled flags hold the selection state. Methods read those
 * flags, change item fields in place, then push the whole list to the adapter with replaceItems.
 * Requests go through DriveApiViewModel LiveData observed with the fragment as owner. Rename and
 * frequent changes check connectivity before calling, while folder loading checks it only after an
 * error, to choose between ApiErrorHandler and the no-internet view.
 */
package app.drive.folderdetail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.AbstractBaseActivity
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveOption
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import app.download.ui.DriveItemActionsFragment
import app.drive.list.adapter.MyFilesAdapter
import app.crash.Constants
import app.device.identity.mergeSelectionPolicy
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel
import app.network.api.ApiErrorHandler
import app.drive.folderdetail.ListStateCallback
import app.upload.progress.AppLogger
import app.media.files.UiUtils
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback

/**
 * Subclasses supply the layout, which must contain every id looked up here (circularProgressBar,
 * progressBar, selectedItemCount, lLDriveOptions, commonDriveShimmer, sflDriveFile and others),
 * because several requireView().findViewById results are used directly.
 */
abstract class FolderDetailBaseFragment : DriveItemActionsFragment() {
    var isShareEnabled = false
    var isMultiSelect = false
    var reloadOnResume: Boolean = false
    var isFavoriteEnabled = false

    /**
     * Only id 1001 is handled and any other id is ignored; the cast means the hosting context must
     * be a DashboardActivity or a ClassCastException is thrown.
     */
    val actionListener = object : ActionHandler {
        override fun performAction(id: Int) {
            when (id) {
                1001 -> {
                    (context as DashboardActivity).navigateTo(R.id.destUploadDownloadWifiSetting)
                }
            }
        }
    }

    /**
     * Paging state: onBackNavigation resets pageNo to 1 and offset and totalCount to 0, and
     * loadFolderItems reads pageNo to choose between the first-page shimmer and the later-page
     * footer progress with a sortValues cursor.
     */
    var pageNo: Int = 1
    var offset: Int = 0
    var totalCount = 0
    /**
     * Shared with the adapter through replaceItems; every selection-based method in this class
     * reads each item's isSelected flag from this list.
     */
    var driveItems: ArrayList<DriveItem> = ArrayList()
    /**
     * Filled by mergeSelectionPolicy in refreshDriveOptions and rendered as the option bar; the
     * "share" menu branch also reads the name of its share entry.
     */
    val driveOptions = ArrayList<DriveOption>()
    val moreItems: ArrayList<MoreItem> = ArrayList()
    /**
     * Must be assigned before loadFolderItems fails while offline, because that branch passes it
     * to showNoInternetView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var actionLoginRunnableFolderDetail: Runnable
    var layoutManager: LinearLayoutManager? = null
    var adapter: MyFilesAdapter? = null

    /**
     * Default sort is ascending on objtNm.
     */
    var sortOrder: String = "ASC"
    var sortValues = ""
    var sortField: String = "objtNm"
    var rootPath: String? = null
    private var searchKeyword: String? = null
    var userId: String? = null
    private var userName: String? = null
    var folderId: String? = null
    var parentFolderId: String? = null
    var ownerId: String? = null
    lateinit var typeFilter: String
    lateinit var titleView: TextView
    lateinit var imageView: ImageView
    var breadcrumbLayout: BreadcrumbLayout? = null
    var breadcrumbs: ArrayList<String>? = null
    var shouldShowProgress = true
    var isFirstPage = true
    var isLoadMoreEnabled = true
    var loadMoreThreshold = 2
    var lastSortValue: String? = null
    lateinit var viewModelFolderDetail: DriveApiViewModel
    /**
     * Starts as an empty string rather than null, so the non-null assertion in loadFolderItems
     * holds unless something sets it to null.
     */
    private var sessionId: String? = ""
    /**
     * Passed as a callback of the offline dialog in renameItem, so that dialog can hide both
     * spinners.
     */
    private val hideProgressRunnable: Runnable = Runnable {
        hideLoadingViews()
    }

    /**
     * No-op callbacks for the places where showNoInternetView or a dialog requires a Runnable or
     * lambda.
     */
    private fun doNothingOnError() {
        // empty callback
    }

    private fun doNothingOnRetry() {
        // empty callback
    }

    private fun doNothingOnDismiss() {
        // empty callback
    }

    /**
     * Uses requireView, so calling it after the view is destroyed throws IllegalStateException.
     */
    private fun hideLoadingViews() {
        requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

    }

    /**
     * selectedItem is the target of the itemPos == -2 rename and of the fromFolderDetail frequent
     * toggle; currentItem decides which option handleSelectedItemAction runs and is passed to
     * mergeSelectionPolicy and openBottomSheet.
     */
    var selectedItem: DriveItem? = null
    var tempItem: DriveItem? = null
    var currentItem: DriveItem? = null
    var profileViewModel: ProfileViewModel? = null

    /**
     * Receives the rename result Intent posted from renameItem.
     */
    var activityViewModel: DriveOperationViewModel? = null


    /**
     * Runs the single option that currentItem implies: for a FOLDER, add or remove frequent
     * depending on whether personalization.preferred is set; for anything else, including a null
     * currentItem whose objtSectCd then reads as null, version history. The branch is chosen by
     * comparing the computed label with the same string resources, so the three labels must
     * differ. Version history uses only the first selected item, while the frequent branches send
     * the objtIds of all selected items; three selected folders give a three-element list. This
     * method is also the retry action of the offline view in addRemoveFrequentFolderDetail.
     */
    fun handleSelectedItemAction() {
        val list: ArrayList<DriveItem> = ArrayList<DriveItem>()
        val selectedDocIds: ArrayList<String?>
        val selectedOnpstIds: ArrayList<String?>
        val actionPolicies: ArrayList<ActionPolicy?>
        val optionTitle = if (currentItem?.drive?.objtSectCd == "FOLDER")
            if (currentItem?.personalization?.preferred != null) getString(R.string.remove_from_frequent) else getString(
                R.string.add_as_frequent
            )
        else {
            getString(R.string.version_history)
        }
        if (optionTitle
            == getString(R.string.version_history)
        ) {
            for (item in driveItems) {
                if (item.isSelected) list.add(item)
            }

            selectedDocIds = ArrayList<String?>()
            for (item in list) {
                selectedDocIds.add(item.drive?.objtId)
            }
            selectedOnpstIds = ArrayList<String?>()
            for (item in list) {
                selectedOnpstIds.add(item.drive?.onpstId)
            }
            actionPolicies = ArrayList<ActionPolicy?>()
            for (item in list) {
                actionPolicies.add(item.actionPolicy)
            }
            openItemVersionHistory(
                selectedDocIds[0],
                actionPolicies[0]!!.versionup,
                selectedOnpstIds[0]
            )
        } else if (optionTitle
            == getString(R.string.add_as_frequent)
        ) {
            for (item in driveItems) {
                if (item.isSelected) list.add(item)
            }
            selectedDocIds = ArrayList<String?>()
            for (item in list) {
                selectedDocIds.add(item.drive?.objtId)
            }
            addRemoveFrequentFolderDetail(selectedDocIds, "add")
        } else {
            for (item in driveItems) {
                if (item.isSelected) list.add(item)
            }
            selectedDocIds = ArrayList<String?>()
            for (item in list) {
                selectedDocIds.add(item.drive?.objtId)
            }
            addRemoveFrequentFolderDetail(selectedDocIds, "remove")
        }
    }

    /**
     * Recomputes driveOptions from currentItem, the items and the count shown in
     * selectedItemCount, then redraws the option bar with handleMultiSelectMenu as its click
     * handler. The count text must parse as an Int. With a null currentItem the options are not
     * recomputed, but the existing list is still rendered.
     */
    fun refreshDriveOptions() {
        currentItem?.let {
            mergeSelectionPolicy(
                it,
                driveItems,
                requireView().findViewById<TextView>(R.id.selectedItemCount).text.toString().toInt(),
                driveOptions
            )
        }
        renderDriveOptions(driveOptions, { handleMultiSelectMenu(it) }, requireView().findViewById(R.id.lLDriveOptions)
        )
    }



    /**
     * Returns the screen to browsing: shows the list and app bar, hides the multi-select toolbar
     * and the option bar, re-enables pull-to-refresh, clears both selection flags on every item
     * and redraws.
     */
    fun exitMultiSelectMode() {
        view?.findViewById<ViewGroup>(R.id.recentFilesRV)
            ?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.appbar)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.toolbar_fragmnet)?.visibility =
            View.GONE

        view?.findViewById<LinearLayout>(R.id.lLDriveOptions)?.visibility =
            View.GONE

        view?.findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isEnabled = true
        isMultiSelect = false

        // Reset before refreshDriveOptions runs at the end, because that method parses this text
        // as an Int.
        view?.findViewById<TextView>(R.id.selectedItemCount)?.text = "0"
        checkMultiSelect(requireView().findViewById<LinearLayout>(R.id.toolbar_fragmnet))
        view?.findViewById<ImageView>(R.id.selectAll)
            ?.setBackgroundResource(R.drawable.round_unslected)



        var item: DriveItem
        // Clearing isSelected here is why renameItem resolves its target before calling this
        // method.
        for (i in 0 until driveItems.size) {
            item = driveItems[i]
            item.isSelected = false
            item.isMultiSelectEnabled = false
        }
        driveItems.let { adapter?.replaceItems(it) }

        refreshDriveOptions()

    }


    /**
     * Leaves the folder tree. It clears BaseApplication.accessToken first, then compares
     * BaseApplication.sessionKey with three tab labels and moves the DashboardActivity pager to
     * page 1, 2 or 4. Any other key navigates up, and only that branch clears selectionMap, and
     * only when the host is a DashboardActivity. The first three branches assume the host is a
     * DashboardActivity.
     */
    fun navigateToRoot() {

        BaseApplication.accessToken = null
        val keyName: String? = BaseApplication.sessionKey
        if (keyName == getString(R.string.my_files)) {
            (activity as DashboardActivity).moveToPage(1)
        } else if (keyName == getString(R.string.shared_files)) {
            (activity as DashboardActivity).moveToPage(2)
        } else if (keyName == getString(R.string.Workgroups)) {
            (activity as DashboardActivity).moveToPage(4)
        } else if (activity is DashboardActivity) {
            BaseApplication.selectionMap.clear()
            (context as DashboardActivity).navigateUp()
        }

    }

    /**
     * Back handling. The item list and paging counters are reset first in every case, so the next
     * load starts at page 1. If multi-select is showing, back only leaves that mode; otherwise it
     * trims currentFolderPath and either pops the last breadcrumb when more than one exists or
     * leaves to the root.
     */
    fun onBackNavigation() {
        driveItems.clear()
        pageNo = 1
        offset = 0
        totalCount = 0

        if (BaseApplication.multiSelectVisible) {
            exitMultiSelectMode()
        } else {
            // Strips the path after its first '>'. For example, "A > B" becomes "A >" after replaceAfter,
            // and then "A".
            if (Constants.currentFolderPath.contains(">")) {
                // Deeper paths collapse the same way: "Root > X > Y" becomes "Root", not "Root >
                // X".
                val path: String = Constants.currentFolderPath.replaceAfter(">", "")

                // Keep the text up to '>', then drop the '>' and surrounding blanks
                Constants.currentFolderPath = path.substring(0, path.length - 1).trim()
            }
            // One crumb or a null breadcrumbs list means there is no parent inside this screen, so
            // navigateToRoot takes over.
            if (breadcrumbs != null && breadcrumbLayout!!.crumbCount > 1) {
                if (breadcrumbLayout!!.animation != null) {
                    breadcrumbLayout!!.clearAnimation()
                }
                breadcrumbLayout!!.removeCrumbAt(breadcrumbLayout!!.crumbCount - 1)
                AppLogger.debug("", "")
            } else {
                navigateToRoot()
            }
        }
    }

    /**
     * Sends an add or remove of frequent status for the given objtIds, with nulls dropped, and
     * mirrors a 200 result locally. With fromFolderDetail true it toggles selectedItem based on
     * its current preferred value, not on type, and sets FolderDetailFragment.needsRefresh to 1.
     * Otherwise it sets or clears preferred on each driveItems entry whose objtId is in list and
     * redraws. Any other result code shows a generic error toast.
     */
    fun addRemoveFrequentFolderDetail(
        list: ArrayList<String?>,
        type: String,
        fromFolderDetail: Boolean = false
    ) {
        // When offline, showNoInternetView gets handleSelectedItemAction as its action, which
        // rebuilds the id list from the current selection rather than reusing list.
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            viewModelFolderDetail.addDeleteFrequentFolder(list.filterNotNull(), type).observe(this) { response ->
                hideGenericProgress()
                if (response.resultCode == 200) {
                    if (fromFolderDetail) {
                        FolderDetailFragment.needsRefresh = 1
                        if (selectedItem?.personalization?.preferred == null) {
                            // A non-null preferred is what handleSelectedItemAction reads as
                            // already frequent, so after this the next menu offers removal.
                            selectedItem?.personalization?.preferred = 1234
                            ToastHelper.showToast(
                                context,
                                getString(R.string.add_folder_to_frequent_folder_success)
                            )
                        } else {
                            selectedItem?.personalization?.preferred = null
                            ToastHelper.showToast(
                                context,
                                getString(R.string.remove_folder_from_frequent_folder_success)
                            )
                        }
                    } else {
                        val driveItems: MutableList<DriveItem> = driveItems
                        if (type == "add") {
                            val context = requireContext()
                            // Each id is compared with every item, so 3 ids over 20 items cost 60
                            // comparisons; a duplicate id only writes the same value again.
                            for (i in list.indices) {
                                val objIDValue = list[i]

                                for (j in driveItems.indices) {
                                    val drive = driveItems[j].drive
                                    if (drive != null && objIDValue == drive.objtId) {
                                        driveItems[j].personalization?.preferred = "1234"
                                    }
                                }
                            }
                            ToastHelper.showToast(
                                context,
                                context.getString(R.string.add_folder_to_frequent_folder_success)
                            )

                        } else {
                            val context = requireContext()
                            for (i in list.indices) {
                                val objIDValue = list[i]

                                for (j in driveItems.indices) {
                                    val drive = driveItems[j].drive
                                    if (drive != null && objIDValue == drive.objtId) {
                                        driveItems[j].personalization?.preferred = null
                                    }
                                }
                            }
                            ToastHelper.showToast(
                                context,
                                context.getString(R.string.remove_folder_from_frequent_folder_success)
                            )
                        }
                        this.driveItems = driveItems as ArrayList<DriveItem>
                        driveItems.let {
                            adapter?.replaceItems(it)
                        }
                    }
                } else {
                    ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                }
            }
        } else {
            (activity as CommonBaseActivity).showNoInternetView(
                true, Runnable {
                    this.handleSelectedItemAction()
                }, Runnable {
                    this.doNothingOnRetry()
                }, requireView().findViewById(R.id.clData),
                requireView().findViewById(R.id.no_internet_ll),
                requireView().findViewById(R.id.swipePullToRefresh)
            )
        }
    }


    /**
     * itemPos picks the target: -2 renames selectedItem, -1 renames the selected row in
     * driveItems, and 0 or more renames that row directly. The ids are resolved before
     * exitMultiSelectMode runs, because that call clears the isSelected flags the -1 search reads.
     * The shimmer covers the list until the callback removes it on failure or on response.
     */
    fun renameItem(
        itemPos: Int,
        newName: String
    ) {
        if (checkNetworkConnection(0)) {
            var defaultDrivePos: Int = itemPos
            showShimmerEffectAnimation(
                requireView().findViewById(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            var objtId: String? = null
            var onpstId: String? = null

            // Skipped for -1 and -2, since both are negative.
            if (driveItems.size > 0 && defaultDrivePos >= 0) {
                objtId = driveItems[defaultDrivePos].drive?.objtId!!
                onpstId = driveItems[defaultDrivePos].drive?.onpstId!!
            }

            if (itemPos == -2) {
                objtId = selectedItem?.drive?.objtId!!
                onpstId = selectedItem?.drive?.onpstId!!
            } else if (itemPos == -1) {
                // The loop keeps the last selected index: with rows 2 and 5 selected, row 5 is
                // renamed. With none selected, defaultDrivePos stays -1, getOrNull yields null
                // ids, and those are sent as empty strings.
                for (i in 0 until driveItems.size) {
                    if (driveItems[i].isSelected) {
                        defaultDrivePos = i
                    }
                }
                objtId = driveItems.getOrNull(defaultDrivePos)?.drive?.objtId
                onpstId = driveItems.getOrNull(defaultDrivePos)?.drive?.onpstId
            }
            exitMultiSelectMode()
            (context as BaseActivity).renameFolderRequest(
                onpstId ?: "",
                newName, objtId ?: "", viewModelFolderDetail, object : ResultCallback {
                    override fun onFailure(t: Throwable) {

                        removeShimmerEffectAnimation(
                            requireView().findViewById(R.id.commonDriveShimmer),
                            requireView().findViewById(R.id.sflDriveFile)
                        )

                    }

                    override fun onResponse(data: Any?) {

                        val response = data as ApiResponse<*>?
                        removeShimmerEffectAnimation(
                            requireView().findViewById(R.id.commonDriveShimmer),
                            requireView().findViewById(R.id.sflDriveFile)
                        )
                        if (response != null) {
                            if (response.resultCode == 200) {
                                // For the -2 path, the name goes to objtNm when shareRootMrkNm is
                                // blank and to shareRootMrkNm otherwise. The toolbar title is
                                // updated, the detail fragment is flagged for refresh, and an
                                // Intent with driveId and action "rename" is posted through
                                // activityViewModel.intentResult before finish() is called.
                                if (itemPos == -2) {
                                    if (selectedItem?.drive?.shareRootMrkNm.isNullOrBlank()) {
                                        selectedItem?.drive?.objtNm = newName
                                    } else {
                                        selectedItem?.drive?.shareRootMrkNm = newName
                                    }
                                    requireView().findViewById<TextView>(R.id.toolbar_title).text =
                                        newName
                                    FolderDetailFragment.needsRefresh = 1
                                    val intent = Intent()
                                    intent.putExtra("driveId", folderIdGeneric)
                                    intent.putExtra("action", "rename")
                                    activityViewModel?.intentResult?.postValue(intent)
                                    finish()

                                } else {
                                    // For row renames, the new name comes from response.data
                                    // rather than newName, and which field receives it depends on
                                    // selectedItem's shareRootMrkNm, not the row's.
                                    if (selectedItem != null && selectedItem!!.drive?.shareRootMrkNm.isNullOrBlank()) {
                                        driveItems[defaultDrivePos].drive?.objtNm =
                                            response.data as String?
                                    } else {
                                        driveItems[defaultDrivePos].drive?.shareRootMrkNm =
                                            response.data as String?
                                    }
                                    adapter?.notifyItemChanged(defaultDrivePos)
                                    driveItems.let {
                                        adapter?.replaceItems(it)
                                    }
                                }

                                context.let {
                                    ToastHelper.showToast(
                                        it,
                                        getString(R.string.renamed_successfully)
                                    )
                                }
                            } else {
                                (activity as DashboardActivity).showErrorForResultCode(response.resultCode)
                            }
                        }
                    }
                })
        } else {
            // Offline rename shows a notice dialog; hideProgressRunnable is one of its callbacks
            // and doNothingOnDismiss the other.
            UiUtils.showCustomDialog(
                activity as BaseActivity,
                R.string.notice,
                R.string.network_connect_error, R.string.Ok, R.string.cancel,
                { this.doNothingOnDismiss() }, hideProgressRunnable
            )
        }
    }


    /**
     * type selects the mode: "" loads the page given by pageNo, "refresh" resets pageNo to 1
     * first, and any other value requests without changing the views. Page 1 shows the shimmer. A
     * later page with items already loaded disables pull-to-refresh, shows the footer progress bar
     * and sends the last item's extra.sortValues with the request. pageNo is not advanced here.
     * The lint check is suppressed because the LiveData is observed with the fragment rather than
     * its view lifecycle as owner.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadFolderItems(type: String = "", sortby: String, sortField: String) {
        // Local cursor that shadows the sortValues field; it stays empty unless a later page is
        // requested with items present.
        var sortValues = ""
        if (type == "") {
            if (this.pageNo == 1) {
                showShimmerEffectAnimation(
                    requireView().findViewById(R.id.commonDriveShimmer),
                    requireView().findViewById(R.id.sflDriveFile)
                )
            }
            if (this.pageNo > 1) {
                if (this.driveItems.isNotEmpty()) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isEnabled =
                        false
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.VISIBLE
                    // Requires the last item's extra and its sortValues to be non-null, otherwise
                    // the assertions throw.
                    sortValues = this.driveItems[this.driveItems.size - 1].extra!!.sortValues!!

                }
            }
        } else if (type == "refresh") {
            this.pageNo = 1
        }
        // Requests pages of 20. ownerId is the folder's onpstId, set when the folder itself is loaded.
        viewModelFolderDetail.getFolderDetails(
            this.folderIdGeneric,
            "20",
            sortby,
            sortField,
            this.ownerId!!,
            sortValues,
            this.sessionId!!
        ).observe(this) { response ->
            if (response.resultCode == 200) {

                view?.findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isEnabled =
                    true
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                    View.GONE
                // The successful response is handed to the view model; this callback does not
                // change driveItems itself.
                viewModelFolderDetail.postTrashItems(response)
                removeShimmerEffectAnimation(
                    requireView().findViewById(R.id.commonDriveShimmer),
                    requireView().findViewById(R.id.sflDriveFile)

                )
                isFirstPage = false
            } else {
                val code = response.resultCode
                val name = response.message
                // A failure always leaves multi-select first. Online, the code goes to
                // ApiErrorHandler, whose callback can retry, open login or show an error dialog;
                // offline, the no-internet view gets actionLoginRunnableFolderDetail as its
                // action.
                exitMultiSelectMode()
                if (checkNetworkConnection(0)) {
                    ApiErrorHandler.handleApiError(code.toString(),
                        object : FolderListErrorCallback {
                            override fun addData(data: Any?) {

                            }

                            override fun additionalClassName(): String {
                                return FolderDetailFragment::class.java.name
                            }

                            override fun redirectLogin(companyName: String?) {
                                // Opens LoginActivity with a MAIN action and LAUNCHER category;
                                // companyName is not used.
                                val mainIntent = Intent(
                                    requireContext(),
                                    LoginActivity::class.java
                                )
                                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                                mainIntent.action = Intent.ACTION_MAIN
                                startActivity(mainIntent)
                            }

                            override fun onError() {}
                            // Retries with the original type and sort arguments; pageNo and the
                            // cursor are read again from the state at that moment.
                            override fun retryRequest() {
                                loadFolderItems(
                                    type,
                                    sortby,
                                    sortField
                                )
                            }

                            override fun onUnknownError() {
                                // One callback finishes the activity; the other hides the shimmer
                                // and opens logReportFragment with the server message prefixed by
                                // "ServerLog:".
                                UiUtils.showCustomDialog(
                                    activity as BaseActivity, R.string.file_manager_download_error,
                                    R.string.data_error, R.string.Ok, R.string.cancel,
                                    { activity?.finish() }, {
                                        val logText = "ServerLog:$name"
                                        requireActivity().runOnUiThread {
                                            view?.findViewById<View>(R.id.sflDriveFile)?.visibility =
                                                View.GONE
                                            (requireActivity() as DashboardActivity).navigateTo(
                                                R.id.logReportFragment,
                                                Bundle().apply {
                                                    putString("logs", logText)
                                                }
                                            )
                                        }
                                    }
                                )

                            }

                            override fun responseSuccessfulButEmpty() {

                            }

                            override fun resumePulling(isForceCall: Boolean) {

                            }
                        })
                } else {
                    (activity as CommonBaseActivity).showNoInternetView(
                        false, actionLoginRunnableFolderDetail, Runnable {
                            this.doNothingOnError()
                        }, requireView().findViewById(R.id.clData),
                        requireView().findViewById(R.id.no_internet_ll),
                        requireView().findViewById(R.id.swipePullToRefresh)

                    )
                }

            }
        }
    }

    /**
     * Dispatches an option-bar action by its name, and unknown names do nothing. "copy" and "move"
     * collect the Drive of each selected item that has one and pass them to
     * openCopyMoveDestination with the matching mode string.
     */
    fun handleMultiSelectMenu(text: String) {
        when (text) {
            "copy" -> {
                val drive = ArrayList<Drive>()
                var name = ""
                driveItems.forEach {
                    val item = it.drive
                    if (item != null && it.isSelected) {
                        name = "$name," + getDriveName(item)
                        drive.add(item)
                    }
                }
                (context as DashboardActivity).openCopyMoveDestination(drive, "copy")
            }
            "more" -> {
                // With exactly one item selected, the sheet gets that row's index, found by
                // leaving the labeled run at the first selected row. pos stays -1 if that row has
                // no drive.
                if (requireView().findViewById<TextView>(R.id.selectedItemCount)
                        .text.toString().toInt() == 1
                ) {
                    var pos = -1
                    run loop@{
                        driveItems.forEachIndexed { index, it ->
                            val item = it.drive
                            if (item != null && it.isSelected) {
                                pos = index
                                return@loop
                            }
                        }

                    }
                    openBottomSheet(pos, currentItem, "FolderDetailFragment")
                } else {
                    // sentinel position for a multiple selection
                    openBottomSheet(
                        987654321,
                        currentItem,
                        "FolderDetailFragment"
                    )
                }
            }
            "move" -> {
                val drive = ArrayList<Drive>()
                var name = ""
                driveItems.forEach {
                    val item = it.drive
                    if (item != null && it.isSelected) {
                        name = "$name," + getDriveName(item)
                        drive.add(item)
                    }
                }
                (context as DashboardActivity).openCopyMoveDestination(drive, "move")
            }
            "share" -> {
                // The share option's label decides the screen: a label equal to R.string.Share
                // opens people sharing, and any other label, including the empty string when no
                // share option exists, opens share-with.
                val driveList = driveItems.filter { it.isSelected }
                val checkTitle = driveOptions.find { it.action == "share" }?.name ?: ""
                if (checkTitle == getString(R.string.Share)) {
                    openShareToPeopleActivity(driveList as ArrayList<DriveItem>)
                } else
                    openShareWithActivity(driveList)
            }
        }
    }

    /**
     * Rebuilds moreItems from scratch with four entries in a fixed order, ids 1015 to 1018, each
     * tagged with pos, which defaults to -1.
     */
    fun createMoreItemsForAddActionFolderDetail(pos: Int = -1) {
        moreItems.clear()
        run {
            val name: String = getString(R.string.new_folder)
            moreItems.add(
                MoreItem(1015, name, R.drawable.ic_bottom_sheet_create_folder, pos)
            )
        }

        run {
            val name: String = getString(R.string.file_upload)
            moreItems.add(
                MoreItem(1016, name, R.drawable.ic_bottom_sheet_upload_files, pos)
            )
        }

        run {
            val name: String = getString(R.string.upload_photo_video)
            moreItems.add(
                MoreItem(1017, name, R.drawable.ic_bottom_sheet_jpg_videos, pos)
            )
        }

        run {
            val name: String = getString(R.string.take_photo)
            moreItems.add(
                MoreItem(1018, name, R.drawable.ic_bottom_sheet_camera, pos)
            )
        }
    }


    /**
     * Only delegates to the superclass; no view references held in fields are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
