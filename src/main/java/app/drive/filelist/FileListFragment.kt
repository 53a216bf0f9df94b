/*
 * Adds list-screen behaviour on top of AbstractMyFilesFragment: it sets up the header, filter and
 * sort state for the current viewState and filterType, and it renames items, checks retention
 * requests, shows item info and re-sorts the list. Most actions follow one pattern. They check
 * checkNetworkConnection(0), show a loading state, and then call loadFileList, reloadFirstPage or
 * an API. When offline, they show an alert whose retry calls the same method again with the same
 * arguments. The methods share inherited state: viewState, filterType, sortIndex, pageIndex,
 * searchText, driveItems and adapter. sortItems and refreshModeViews both set searchText and
 * pageIndex before reloading, and onDestroy puts filterType back to 0 unless dontResetFileModeFlag
 * is set.
 */
package app.drive.filelist

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.CheckTarget
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.drive.Drive
import app.res.view.ids.ViewIds
import app.crash.Constants
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import app.ui.toast.ToastHelper
import app.network.api.ApiClientFactory
import app.device.identity.DriveHelper
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.media.files.UiUtils
import app.drive.viewmodel.DriveApiViewModel
import app.data.repository.DriveSearchApiCaller
import java.util.ArrayList

abstract class FileListFragment : AbstractMyFilesFragment() {
    /** Filter screen state: chosen dates, their labels, and the checked filter and sort options. */
    var filterStartSelection: String? = null
    var filterEndSelection: String? = null
    var filterStartText: String = ""
    var filterEndText: String = ""
    var filterStart: String? = null
    var filterEnd: String? = null
    /**
     * Four filter options; after refreshModeViews resets them they read [false, false, true,
     * true], so options 2 and 3 start checked.
     */
    val filterChecked = BooleanArray(4)
    /**
     * Kept equal to filterChecked whenever refreshModeViews resets the filter, so the applied and
     * pending selections start out the same.
     */
    val appliedFilterChecked = BooleanArray(4)
    /**
     * Used as a one-hot choice; a reset leaves only index 0 true.
     */
    val sortChecked = BooleanArray(4)

    /** Cancel action of the network error dialog; null only closes it. */
    var networkDialog: Runnable? = null

    /** Set to keep filterType when this fragment is destroyed. */
    var dontResetFileModeFlag = false

    /**
     * Turns off swipe refresh while the progress bar is shown; this method never turns it back on.
     */
    fun showLoading() {
        swipeRefresh?.isEnabled = false

        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
    }

    /**
     * Resets the filter and sort selections and updates the header views for the current view state.
     */
    fun refreshModeViews() {
        // View states 1 and 5 share one layout. filterType picks the tab: 1 is expiration, 2 is
        // sharing, 3 is compliance, and any other value is own files.
        when (viewState) {
            1, 5 -> {
                // One theme colour is painted on all four option rows; the filterType branch below
                // then repaints only the chosen row with the selected colour.
                val buttonColor = DriveHelper.getThemeColor(
                    requireContext(), R.attr.bottom_sheet_background_color, "default"
                )
                view?.findViewById<LinearLayout>(ViewIds.optionOneLl)?.setBackgroundColor(
                    buttonColor
                )
                view?.findViewById<LinearLayout>(ViewIds.optionTwoLl)?.setBackgroundColor(
                    buttonColor
                )
                view?.findViewById<LinearLayout>(ViewIds.optionThreeLl)
                    ?.setBackgroundColor(
                        buttonColor
                    )
                view?.findViewById<LinearLayout>(ViewIds.optionFourLl)
                    ?.setBackgroundColor(
                        buttonColor
                    )
                // All four check icons are hidden here, and each filterType branch below shows
                // exactly one, so exactly one option looks selected.
                view?.findViewById<ImageView>(ViewIds.optionOneIv)?.visibility = View.GONE
                view?.findViewById<ImageView>(ViewIds.optionTwoIv)?.visibility = View.GONE
                view?.findViewById<ImageView>(ViewIds.optionThreeIv)?.visibility = View.GONE
                view?.findViewById<ImageView>(ViewIds.optionFourIv)?.visibility = View.GONE

                // The add row is shown only for own files, filterType 0.
                if (filterType == 0) {
                    view?.findViewById<LinearLayout>(ViewIds.addLl)?.visibility =
                        View.VISIBLE
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.addLl)?.visibility = View.GONE
                }

                // The expiration and compliance lists swap the search row for the filter row;
                // every other tab keeps search.
                if (isToBeExpiredFiles() || isNonComplianceFiles()) {
                    view?.findViewById<LinearLayout>(ViewIds.searchLl)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(ViewIds.filterLl)?.visibility =
                        View.VISIBLE
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.filterLl)?.visibility =
                        View.GONE
                    view?.findViewById<LinearLayout>(ViewIds.searchLl)?.visibility =
                        View.VISIBLE
                }

                // This call runs before tabMode changes. Branches 1, 2 and 3 call initSortOptions
                // again after they set the new tabMode.
                initSortOptions()
                // Clears the whole date range: the picker selections, their display labels and the
                // values sent with the filter.
                filterEndSelection = null
                filterStartSelection = null
                filterEndText = ""
                filterStartText = ""
                filterEnd = null
                filterStart = null

                // Reset filter and sort selections to their defaults
                for (index in filterChecked.indices) {
                    if (index != 0 && index != 1) {
                        filterChecked[index] = true
                        appliedFilterChecked[index] = true
                    } else {
                        filterChecked[index] = false
                        appliedFilterChecked[index] = false
                    }
                }
                // For example, with four entries the loop leaves [true, false, false, false].
                for (index in sortChecked.indices) {
                    sortChecked[index] = index == 0
                }

                // Each branch paints its option row, shows its check icon, sets the title and
                // stores tabMode as one of "expiration", "compliance", "sharing" or "own".
                when (filterType) {
                    1 -> {
                        view?.findViewById<LinearLayout>(ViewIds.optionTwoLl)
                            ?.setBackgroundColor(
                                DriveHelper.getThemeColor(
                                    requireContext(), R.attr.select_background_color_f5f5ff, "default"
                                )
                            )
                        view?.findViewById<ImageView>(ViewIds.optionTwoIv)?.visibility =
                            View.VISIBLE

                        view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                            getString(R.string.to_be_expired_files)
                        tabMode = "expiration"
                        initSortOptions()
                    }

                    3 -> {
                        view?.findViewById<LinearLayout>(ViewIds.optionFourLl)
                            ?.setBackgroundColor(
                                DriveHelper.getThemeColor(
                                    requireContext(), R.attr.select_background_color_f5f5ff, "default"
                                )
                            )
                        view?.findViewById<ImageView>(ViewIds.optionFourIv)?.visibility =
                            View.VISIBLE

                        view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                            getString(R.string.non_compliance_files)
                        tabMode = "compliance"
                        initSortOptions()
                    }

                    2 -> {
                        view?.findViewById<LinearLayout>(ViewIds.optionThreeLl)
                            ?.setBackgroundColor(
                                DriveHelper.getThemeColor(
                                    requireContext(), R.attr.select_background_color_f5f5ff, "default"
                                )
                            )
                        view?.findViewById<ImageView>(ViewIds.optionThreeIv)?.visibility =
                            View.VISIBLE

                        view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                            getString(R.string.txt_shared_by_me)
                        view?.findViewById<TextView>(ViewIds.tvRoot)?.text =
                            getString(R.string.txt_shared_by_me)
                        tabMode = "sharing"
                        initSortOptions()
                    }
                    else -> {
                        view?.findViewById<LinearLayout>(ViewIds.optionOneLl)
                            ?.setBackgroundColor(
                                DriveHelper.getThemeColor(
                                    requireContext(), R.attr.select_background_color_f5f5ff, "default"
                                )
                            )
                        view?.findViewById<ImageView>(ViewIds.optionOneIv)?.visibility =
                            View.VISIBLE

                        view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                            getString(R.string.my_files)
                        view?.findViewById<TextView>(ViewIds.tvRoot)?.text =
                            getText(R.string.my_files)
                        tabMode = "own"
                    }
                }

                view?.findViewById<LinearLayout>(ViewIds.headerOptionsLl)?.visibility =
                    View.GONE
                view?.findViewById<LinearLayout>(ViewIds.llNoDataLayout)?.visibility =
                    View.GONE

                // Online, searchText is cleared before the first page reloads. Offline, the header
                // stays updated but no reload happens.
                if (checkNetworkConnection(0)) {
                    searchText = ""
                    reloadFirstPage()
                } else
                    showListNoInternetAlert()
            }

            // Resource ids of 0 remove every compound drawable from the title, so the shared and
            // workgroup headers show plain text.
            2 -> {
                view?.findViewById<TextView>(ViewIds.titleTv)
                    ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                    getString(R.string.shared_files)
                view?.findViewById<TextView>(ViewIds.tvRoot)?.text =
                    getString(R.string.shared_files)
                if (checkNetworkConnection(0)) {
                    showLoadingState()
                    loadFileList()
                } else
                    showListNoInternetAlert()
            }

            4 -> {
                view?.findViewById<TextView>(ViewIds.titleTv)
                    ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                view?.findViewById<TextView>(ViewIds.tvRoot)?.text =
                    getString(R.string.Workgroups)
                view?.findViewById<TextView>(ViewIds.titleTv)?.text =
                    getString(R.string.Workgroups)
                if (checkNetworkConnection(0)) {
                    showLoadingState()
                    loadFileList()
                } else
                    showListNoInternetAlert()
            }
            else -> {
            }
        }
    }

    /**
     * Applies the selected sort type to the adapter.
     */
    fun refreshListAdapter() {
        // With no adapter yet, the fragment's sortIndex is kept and nothing is redrawn.
        adapter?.let {
            it.sortIndex = sortIndex
            it.notifyDataSetChanged()
        }
    }

    fun renameItem(position: Int, newName: String) {
        if (checkNetworkConnection(0)) {
            // -1 means no selected item has been found yet.
            var pos = -1
            // Items whose drive is null are skipped. For example, if item 3 of five is the first
            // selected one, pos becomes 3 and the position argument is ignored.
            for ((index, i) in driveItems.withIndex()) {
                // Use the first selected item, otherwise the given position
                i.drive?.let {
                    if (i.isSelected == true) {
                        pos = index
                        // return@let leaves only the lambda, not the loop, so the check after it
                        // does the actual break.
                        return@let
                    }
                }
                if (pos > -1) break  // Exit the loop if pos is set
            }
            // With nothing selected, the item at the caller's position is renamed.
            if (pos <= -1) {
                pos = position
            }
            showLoadingState()
            // The chosen item's objtId and onpstId identify the file to the rename call; pos stays
            // fixed for the callbacks below.
            renameViaApi(
                newName,
                driveItems[pos].drive!!.objtId!!,
                driveItems[pos].drive!!.onpstId!!,
                driveViewModelGeneric,
                object : ResultCallback {
                    override fun onFailure(throwable: Throwable) {
                        // On failure only the shimmer stops: the item keeps its old name, no toast
                        // is shown and selection mode stays on.
                        updateShimmerState()
                    }

                    override fun onResponse(data: Any?) {
                        // The response's data is read as the new name string.
                        val response = data as ApiResponse<*>?
                        updateShimmerState()

                        // Items without a share root name keep their name in objtNm
                        if (driveItems[pos].drive?.shareRootMrkNm == null || driveItems[pos].drive?.shareRootMrkNm.isNullOrBlank()) {
                            driveItems[pos].drive?.objtNm = response?.data as String?
                        } else {
                            driveItems[pos].drive?.shareRootMrkNm = response?.data as String?
                        }
                        // After the single row is redrawn, replaceItems rebuilds the adapter list
                        // with the current compliance and expiration flags.
                        adapter?.notifyItemChanged(pos)

                        adapter?.replaceItems(
                            driveItems, isNonComplianceFiles(), isToBeExpiredFiles()
                        )
                        ToastHelper.showToast(activity, getString(R.string.renamed_successfully))

                        // Clears selection mode, so a later rename falls back to the position
                        // argument unless items are selected again.
                        resetSelectionMode()
                    }
                })
        } else {
            // The OK button calls renameItem again with the same position and name; the cancel
            // button runs networkDialog, which may be null.
            UiUtils.showCustomDialog(activity as DashboardActivity, R.string.notice,
                R.string.network_connect_error, R.string.Ok, R.string.cancel,
                { renameItem(position, newName) },
                networkDialog
            )
        }
    }

    fun requestRetentionCheck(position: Int) {
        if (checkNetworkConnection(0)) {
            // The check covers one target, the objtId of the item at position.
            val list = ArrayList<String>()
            list.add(driveItems[position].drive?.objtId!!)
            // "chgWGDt" is the check type sent with the target list.
            val listStringsCheckTarget = CheckTarget(list, "chgWGDt")
            val model: DriveApiViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
            val caller = DriveSearchApiCaller
            // A new LiveData is made on each call and observed with this fragment as lifecycle
            // owner, so each request has its own observer.
            val apiResponseMutableLiveData = MutableLiveData<ApiResponse<Any>>()
            caller.enqueue(
                ApiClientFactory.createApi().checkTarget(listStringsCheckTarget), apiResponseMutableLiveData
            )
            apiResponseMutableLiveData.observe(
                this
            ) { response ->
                if (response.resultCode == 200) {
                    var objtId: String? = null
                    val data: JsonObject
                    // With no data, or no objtId on the item, the screen opens without a status
                    // check.
                    if (response.data != null && driveItems[position].drive?.objtId != null) {
                        data = response.data as JsonObject
                        // An empty JSON object means there is no entry to inspect, so the request
                        // screen opens directly.
                        if (data.toString() != "{}") {
                            val jsonObject = response.data as JsonObject
                            // The response is keyed by objtId, and reqStatCd holds that target's
                            // request status.
                            val status = jsonObject.getAsJsonObject(driveItems[position].drive?.objtId ?: objtId!!)
                                .get("reqStatCd").asString
                            // While a request is "PROCESSING", only a notice is shown and no
                            // navigation happens.
                            if (status.equals("PROCESSING")) {
                                showAlertDialog(
                                    getString(R.string.notice),
                                    getString(R.string.ws_request_pending)
                                )
                            } else {
                                // The receiving screen gets the whole driveItems list, the request
                                // type and request_pos, which points into that list.
                                val bundle = Bundle()
                                bundle.putSerializable("retention_items", driveItems as java.io.Serializable)
                                bundle.putString("request_type", "WORKGROUP_RETENTION_DATE")
                                bundle.putInt("request_pos", position)
                                (context as DashboardActivity).navigateTo(
                                    R.id.destChangeRetentionRequestException,
                                    bundle
                                )
                            }
                        } else {
                            val bundle = Bundle()
                            bundle.putSerializable("retention_items", driveItems as java.io.Serializable)
                            bundle.putInt("request_pos", position)
                            bundle.putString("request_type", "WORKGROUP_RETENTION_DATE")

                            (context as DashboardActivity).navigateTo(
                                R.id.destChangeRetentionRequestException,
                                bundle
                            )
                        }
                    } else {
                        val bundle = Bundle()
                        bundle.putSerializable("retention_items", driveItems as java.io.Serializable)
                        bundle.putInt("request_pos", position)
                        bundle.putString("request_type", "WORKGROUP_RETENTION_DATE")
                        (context as DashboardActivity).navigateTo(
                            R.id.destChangeRetentionRequestException,
                            bundle
                        )
                    }
                } else {
                    // The error is reported with the "checkTgtReqType" tag and the item position,
                    // and the circular progress is then hidden.
                    showApiError(
                        response.resultCode,
                        response.message ?: "",
                        "checkTgtReqType",
                        position = position
                    )
                    hideCircularProgress()
                }
            }
        } else
            showNetworkErrorAlert(object : ActionHandler {
                // Only action 1001 from the network alert repeats the check for the same position;
                // any other action does nothing.
                override fun performAction(action: Int) {
                    if (action == 1001) {
                        requestRetentionCheck(position)
                    }
                }

            })
    }

    fun showSelectionInfo(i: Int) {
        if (checkNetworkConnection(0)) {
            // The selection counter's text decides the mode: "0" means no multi-selection, so info
            // is shown for item i alone.
            if (view?.findViewById<TextView>(ViewIds.selectedItemCount)!!.text.toString().equals("0", ignoreCase = true)) {
                showInfoDialog(listOf(driveItems[i].drive))
            } else {
                // For example, with the counter at "2" and items 1 and 4 selected, the dialog gets
                // those two drives in list order and i is ignored.
                val arrayList = ArrayList<DriveItem>()
                for (next in driveItems) {
                    if (next.isSelected) {
                        arrayList.add(next)
                    }
                }
                val list = ArrayList<Drive?>()
                for (driveItem2 in arrayList) {
                    list.add(driveItem2.drive)
                }
                showInfoDialog(list)
                // Selection mode ends once the multi-item dialog is open.
                resetSelectionMode()
            }
        } else {
            // The no-internet alert gets a retry that calls showSelectionInfo again with the same
            // index.
            showListNoInternetAlert(true) { showSelectionInfo(i) }
        }
    }

    fun confirmResetFilter() {
        // Confirming runs refreshModeViews, which resets every date, filter and sort choice and
        // reloads; cancel does nothing.
        showGenericAlert(
            getString(R.string.Confirm),
            getString(R.string.reset_filter_changes),
            { refreshModeViews() }) { }
    }

    fun sortItems(item: Int) {
        // The chosen index is stored before any viewState check, so even states that skip the rest
        // keep it.
        sortIndex = item
        when (viewState) {
            // Shared files start again at page 1; searchText is set to "refresh" and the list is
            // reloaded.
            2 -> {
                isSortingMode = true
                pageIndex = 1
                searchText = "refresh"
                adapter?.let {
                    // In these modes the adapter's sortIndex is read from the stored "shared"
                    // preference, not from item. item only lands in sortIndex.
                    it.sortIndex = AppPreferences.getInt(requireContext(), "shared")
                    it.notifyDataSetChanged()
                }
                initSortOptions()
                loadFileList()
                showLoadingState()
                return
            }
            // Workgroups follow the same steps as shared files, but the adapter reads the
            // "workgroup" preference.
            4 -> {
                isSortingMode = true
                pageIndex = 1
                searchText = "refresh"
                adapter?.let {
                    it.sortIndex = AppPreferences.getInt(requireContext(), "workgroup")
                    it.notifyDataSetChanged()
                }
                initSortOptions()
                loadFileList()
                showLoadingState()
                return
            }
        }
        // Any view state other than 1, 2, 4 and 5 only records sortIndex.
        if (viewState != 1 && viewState != 5) {
            return
        }
        // Own, compliance and expiration lists also start again at page 1.
        pageIndex = 1
        // Remember the chosen sort for the filtered file modes
        if (isNonComplianceFiles()) {
            val context = requireContext()
            // mainPrefs is created lazily with "Pref1" and mode 0 when it is still null, so the
            // putInt below has a target.
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs = SharedPrefs(context, "Pref1", 0, true)
            }
            AppPreferences.mainPrefs!!.putInt(
                "sortNonComp",
                item
            )
        } else if (isToBeExpiredFiles()) {
            // Expiration files store the choice under "sortToBeExpired", just as non-compliance
            // files use "sortNonComp".
            val context = requireContext()
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs = SharedPrefs(context, "Pref1", 0, true)
            }
            AppPreferences.mainPrefs!!.putInt(
                "sortToBeExpired",
                item
            )
        }
        searchText = "refresh"
        adapter?.let {
            it.sortIndex = AppPreferences.getInt(requireContext(), "own")
            it.notifyDataSetChanged()
        }
        initSortOptions()
        // refreshListAdapter sets the adapter's sortIndex to the fragment's, so the value read from the "own"
        // preference just above only holds until this call.
        refreshListAdapter()

        // The loading state is shown before loadFileList, which is the reverse of the order used
        // for view states 2 and 4.
        showLoadingState()
        loadFileList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unless dontResetFileModeFlag is set, the next instance starts on own files, because
        // filterType 0 picks the default tab.
        if (!dontResetFileModeFlag) {
            filterType = 0
        }
    }

    /**
     * Runs only when the fragment has a context and is added and visible, so hidden instances
     * leave currentFolderPath and the list as they are.
     */
    override fun onResume() {
        super.onResume()

        if (this.context != null) {
            if (this.isAdded && this.isVisible) {

                // viewState 5 has no branch here, so it leaves currentFolderPath unchanged.
                when (viewState) {
                    1 -> {
                        Constants.currentFolderPath = resources.getString(R.string.my_files)
                        view?.findViewById<LinearLayout>(ViewIds.searchLl)?.isClickable = true
                    }

                    2 -> {
                        view?.findViewById<LinearLayout>(ViewIds.searchLl)?.isClickable = true
                        Constants.currentFolderPath = getString(R.string.shared_files)
                    }

                    4 -> {
                        view?.findViewById<LinearLayout>(ViewIds.searchLl)?.isClickable = true
                        Constants.currentFolderPath = getString(R.string.Workgroups)
                    }
                }

                // Reload the list after a folder was created
                if (BaseApplication.registered) {
                    // Both flags are cleared before the reload, so each registration causes
                    // exactly one refresh.
                    BaseApplication.registered = false
                    folderCreatedGeneric = false
                    showLoadingState()
                    searchText = "refresh"
                    loadFileList()
                }
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
