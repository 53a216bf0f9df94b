/*
 * Shows a list of requests under two tabs, sent and received, where a tap opens the request's
 * details and a long press starts multi-select for bulk cancel, approve or reject. Setup happens
 * once in onViewCreated, which reads the "page" argument to pick the starting tab and wires the
 * views and both view models. Switching tabs resets the sort and data-type indexes, builds a new
 * adapter and calls applySortAndReload. Row events come back from the adapter through
 * performAction(action, position), and bottom-bar buttons come back through onClick. The private
 * top-level helpers take the fragment as a parameter and handle scroll-to-top, pull-to-refresh,
 * filter results delivered through the shared view model, back navigation and the filter icon.
 */
package com.lansabex.brity.drive.activity.activitybase.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.RequestDetailsActivity
import com.lansabex.brity.drive.data.manage.ManageRequestModel
import app.drive.adapter.ManageRequestAdapter
import e.g.a.a.g.callback.ActionListener
import app.push.callback.RegistrationCallback
import app.download.ui.ManageRequestScrollListener
import app.download.ui.SelectableRequestFragment
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.UiUtils
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import kotlinx.android.synthetic.main.fragment_manage_request.*
import java.util.ArrayList

/**
 * Acts as both the click listener for the toolbar and bottom-bar views and the ActionListener the
 * adapter reports row events to. It also receives onComplete as a RegistrationCallback.
 */
@SuppressLint("FragmentLiveDataObserve")
class ManageRequestFragment: SelectableRequestFragment(), View.OnClickListener,
    ActionListener, RegistrationCallback {
    /**
     * Replaced by a new instance on every setupRecyclerView call. Because it is lateinit, reading
     * it before onViewCreated has run throws.
     */
    lateinit var layoutManagerManageRequest: LinearLayoutManager

    /**
     * The inflated layout is kept in emptyView and returned again on later calls. Coming back to
     * the fragment therefore reuses the same view tree, with the listeners already attached to it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this
        if (emptyView == null) emptyView = inflater.inflate(R.layout.fragment_manage_request, container, false)
        return emptyView
    }

    /**
     * The isRefreshed guard makes the setup below run only once while isRefreshed stays true.
     * Later view creations get the reused view and skip all wiring.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isRefreshed) {
            isRefreshed = true
            // A "page" argument of 2 opens the received tab. A missing argument or any other value
            // opens the sent tab.
            btnType = 1
            arguments?.let { btnType = it.getInt("page", 1) }

            // DriveApiViewModel is scoped to this fragment. DriveOperationViewModel is scoped to
            // the activity, so other fragments of the same activity get the same instance, and its
            // LiveData carries filter results and the cancel flag between them.
            callbacks = ViewModelProvider(this)[DriveApiViewModel::class.java]
            // Stays null when the fragment has no activity, and every later use of dataSource is
            // null-safe.
            dataSource = activity?.let { ViewModelProvider(requireActivity())[DriveOperationViewModel::class.java] }

            // The observer is tied to the fragment lifecycle rather than the fragment's view; the
            // lint warning is suppressed on the class for this.
            dataSource?.intentResult?.observe(this){ intent ->
                handleFilterIntent(this,intent)
            }

            toolbar?.visibility = View.VISIBLE
            toolbar_selectAll?.visibility = View.GONE
            linBottomBar?.visibility = View.GONE
            type_sorting_cl?.visibility = View.VISIBLE
            tvTitleOne?.text = getString(R.string.sent)
            tvTitleTwo?.text = getString(R.string.received)

            // Builds the initial query parameters from the page size, current page, reqType and
            // sortOrder fields as they stand at this point. "reloadYn" is fixed to "true" and
            // "sortBy" to "regDt".
            hashMapManageRequest = HashMap()
            hashMapManageRequest["limit"] = pageSize.toString()
            hashMapManageRequest["page"] = currentPage.toString()
            hashMapManageRequest["reloadYn"] = "true"
            hashMapManageRequest["reqListType"] = ""
            hashMapManageRequest["reqType"] = reqType
            hashMapManageRequest["sortBy"] = "regDt"
            hashMapManageRequest["sortOrder"] = sortOrder

            // The cast throws ClassCastException if the fabTopFiles view is not an ImageView.
            floatingActionManageRequest = view.findViewById<View>(R.id.fabTopFiles) as ImageView
            // Either branch sets reqType and calls applySortAndReload, so the first list load
            // starts here.
            if (btnType == 2) {
                switchToReceived()
            } else {
                applySentTab()
            }

            floatingActionManageRequest.setOnClickListener { onScrollTopClicked(this,it) }

            // Pull-to-refresh removes the shimmer placeholder and then calls refreshRequests
            // through onLoadFinished.
            swipeToRefreshLayout.isNestedScrollingEnabled = true
            swipeToRefreshLayout.setOnRefreshListener { onLoadFinished(this) }
            rvManageRequest.addOnScrollListener(ManageRequestScrollListener(this))

            tvTitleOne?.setOnClickListener(this)
            tvTitleTwo?.setOnClickListener(this)
            img_back?.setOnClickListener { onBackClicked(this,it) }
            ivSelectAll?.setOnClickListener(this)
            ivClearAll?.setOnClickListener(this)
            linReject?.setOnClickListener(this)
            linApprove?.setOnClickListener(this)
            linCancel?.setOnClickListener(this)
            tvFilterSorting?.setOnClickListener { onSortClicked(this,it) }
            ivFilter?.setOnClickListener { onFilterClicked(this,it) }

            // Sets the no-data texts for the tab chosen above. It must run after the tab methods
            // because it reads reqType.
            updateEmptyState()

            setupRecyclerView()

            // Posts true before observing, so the observer first receives true and shows the plain
            // filter icon. The observer's !! throws if null is ever posted to cancelFlag.
            dataSource?.postCancelFlag(true)
            dataSource?.cancelFlag?.observe(this) { isTrigger: Boolean? ->
                updateFilterIcon(this,isTrigger!!)
            }
        }
    }
    /**
     * Each call discards the previous adapter and its row state. Tab switches rely on this to
     * start from an empty list.
     */
    fun setupRecyclerView(){
        layoutManagerManageRequest = LinearLayoutManager(activity)
        rvManageRequest.layoutManager = layoutManagerManageRequest
        adapter = ManageRequestAdapter(activity, this)
        rvManageRequest.adapter = adapter
    }
    /**
     * Order matters: the indexes are reset and a new adapter is built before applyReceivedTab sets
     * reqType and reloads. updateEmptyState comes last because it reads the new reqType.
     */
    fun switchToReceived() {
        hideFabIcon(floatingActionManageRequest)
        dataSource?.postCancelFlag(true)
        btnType = 2
        selectedDataTypeIndex = 0
        selectedSortIndex = 1
        setupRecyclerView()
        applyReceivedTab()
        updateEmptyState()
    }

    /**
     * Tab two gets the selected text colour and tab one the unselected one. resetTabSelection also
     * calls this method, so the indexes are reset here as well as in switchToReceived.
     */
    fun applyReceivedTab() {
        tvTitleOne.setTextColor(
            DriveHelper.getThemeColor(requireContext(), R.attr.toolbar_text_color_unselect, "default")
        )
        tvTitleTwo.setTextColor(
            DriveHelper.getThemeColor(requireContext(), R.attr.toolbar_text_color, "default")
        )
        selectedSortIndex = 1
        selectedDataTypeIndex = 0
        // reqType is set before applySortAndReload is called. Elsewhere the tab is told apart only
        // by comparing against "received" and "send".
        reqType = "received"
        applySortAndReload()
    }

    /**
     * Mirror of applyReceivedTab with the colours swapped and reqType set to "send".
     */
    fun applySentTab() {
        tvTitleTwo.setTextColor(
            DriveHelper.getThemeColor(requireContext(), R.attr.toolbar_text_color_unselect, "default")
        )
        tvTitleOne.setTextColor(
            DriveHelper.getThemeColor(requireContext(), R.attr.toolbar_text_color, "default")
        )
        selectedSortIndex = 1
        selectedDataTypeIndex = 0
        reqType = "send"
        applySortAndReload()
    }

    /**
     * The cast of context to Activity throws if the fragment is detached. The description text is
     * the received one only when reqType is "received"; any other value gets the sent text.
     */
    fun updateEmptyState() {
        ivNoData?.setImageResource(UiUtils.getNoDataIconResId(context as Activity, "manage_request"))
        tvTitleNoData?.visibility = View.VISIBLE
        tvTitleNoData?.text = getString(R.string.no_item_found)
        if (reqType == "received") {
            tvDescNoData?.text = getString(R.string.no_requests_received)
        } else {
            tvDescNoData?.text = getString(R.string.no_requests_sent)
        }
    }

    /**
     * rowIndex == -1 means every checked row in the list; any other value is the index of a single row.
     * Matching positions go into intArray so the rows can be marked CANCEL locally through
     * selectSingle.
     */
    fun cancelRequests(rowIndex: Int) {
        // In single-row mode this holds that row's id. Both the id and the JSON body are handed to
        // confirmAndCancelManageRequest.
        var reqId = ""
        val jsonArray = JsonArray()
        val jsonObject = JsonObject()
        val intArray: ArrayList<Int> = ArrayList()
        // Example: with four rows where rows 1 and 3 are checked, jsonArray gets their two reqIds
        // and intArray gets [1, 3].
        if (rowIndex == -1) {
            for (position in manageRequests.indices) {
                if (manageRequests[position].checked){
                    jsonArray.add(manageRequests[position].reqId)
                    intArray.add(position)
                }
                if (reqId.isEmpty()) reqId = manageRequests[position].reqId!!
            }
        }
        else {
            // The !! throws if the row has no reqId.
            reqId = manageRequests[rowIndex].reqId!!
            jsonArray.add(reqId)
            intArray.add(rowIndex)
        }
        // The body sent is {"reqPrcsList": [ids...], "reqPrcsType": "CANCEL"}.
        jsonObject.add("reqPrcsList", jsonArray)
        jsonObject.addProperty("reqPrcsType", "CANCEL")
        // The cancel only proceeds while isLoading is true. Both callers set it to true just
        // before the call, and it is cleared here, so a second call without setting it again does
        // nothing. A null callbacks also skips the cancel.
        if (isLoading) {
            callbacks?.let { driveApiViewModel ->
                isLoading = false
                adapter?.headerVisible = true
                // Takes a row position, marks that row CANCEL in memory, and resubmits the whole
                // list to the adapter with the current reqType.
                val selectSingle : (Int)->Unit = { index ->
                    try {
                        manageRequests[index].reqStatCd = "CANCEL"
                        adapter?.updateRequests(manageRequests, reqType)
                    } catch (e : ArrayIndexOutOfBoundsException){
                        Log.e( "error", "")
                    }
                }
                confirmAndCancelManageRequest(intArray,reqId, selectSingle, driveApiViewModel, circularProgressBar, jsonObject, this)
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks on views that match none of these ids are ignored.
        when(v?.id){
            // Same steps as switchToReceived, but for the sent tab: btnType 1 and applySentTab.
            R.id.tvTitleOne -> {
                hideFabIcon(floatingActionManageRequest)
                dataSource?.postCancelFlag(true)
                btnType = 1
                selectedDataTypeIndex = 0
                selectedSortIndex = 1
                setupRecyclerView()
                applySentTab()
                updateEmptyState()
            }

            R.id.tvTitleTwo -> switchToReceived()

            R.id.ivSelectAll -> {
                // The flag is flipped first so toggleSelectAll works with the new value.
                isAllSelected = !isAllSelected
                toggleSelectAll()
            }

            // Leaves multi-select and shows the list header again.
            R.id.ivClearAll -> {
                adapter?.headerVisible = true
                resetSelectionMode()
                isMultiSelectMode = false
            }

            // More than one checked id opens the bulk alert with "REJECT". Exactly one opens the
            // reason dialog with code 1007. None does nothing.
            R.id.linReject -> {
                // the checked ids are read before resetSelectionMode clears them
                val checkedIds = getCheckedRequestIds()
                if (getCheckedRequestIds().size > 1) {
                    adapter?.headerVisible = true
                    resetSelectionMode()
                    showSubmitAlert("REJECT", checkedIds, resources.getString(R.string.reject_reason))
                }
                else if (getCheckedRequestIds().size == 1){
                    resetSelectionMode()
                    adapter?.headerVisible = true
                    showReasonDialog(1007, checkedIds, resources.getString(R.string.reject_reason))
                }
            }
            // Same split as reject: the bulk alert with "APPROVAL" for several ids, or the reason
            // dialog with code 1006 for one.
            R.id.linApprove ->{
                // the checked ids are read before resetSelectionMode clears them
                val checkedIds = getCheckedRequestIds()
                if (getCheckedRequestIds().size > 1) {
                    resetSelectionMode()
                    adapter?.headerVisible = true
                    showSubmitAlert("APPROVAL", checkedIds, resources.getString(R.string.approval_reason))
                }
                else if (getCheckedRequestIds().size == 1){
                    resetSelectionMode()
                    adapter?.headerVisible = true
                    showReasonDialog(1006, checkedIds, resources.getString(R.string.approval_reason))
                }
            }

            // isLoading is set to true so that cancelRequests passes its guard. -1 means every
            // checked row.
            R.id.linCancel -> {
                adapter?.headerVisible = true
                isLoading = true
                // the checked rows are read before resetSelectionMode clears them
                cancelRequests(-1)
                resetSelectionMode()
            }
        }
    }

    override fun performAction(action: String, position: Int) {
        // "sort" and "itemsSorting" are handled even when the list is empty or not yet loaded. All
        // other actions need the guard further down.
        if (action == "sort") {
            openSortingDialog(selectedSortIndex, "manage_request")
            return
        }
        if (action == "itemsSorting") {
            // Picking the sort option already selected skips the header update but still reloads.
            // Otherwise the label and icon for the new option are looked up by its label text and
            // pushed into header row 0.
            if (context != null && position != selectedSortIndex) {
                selectedSortIndex = position
                val items = DriveListHelper.getSortItems(requireContext(), "manage_request")
                val item = DriveHelper.getSortItem(requireContext(), items[position].labelText, false)
                adapter?.apply {
                    dateLabel = item.labelText
                    placeholderIcon = item.drawable
                }
                adapter?.notifyItemChanged(0)
            }
            applySortAndReload()
            return
        }
        // Row actions are ignored until rows exist and isDataLoaded is set, so position always
        // refers to a loaded row.
        if (manageRequests.isNotEmpty() && isDataLoaded) {
            if (action.isNotEmpty()) {
                when (action) {
                    "item_click" -> {
                        // On the sent tab only PROCESSING rows toggle. On the received tab the
                        // tapped row always toggles and then goes through the list-name check
                        // below.
                        if (isMultiSelectMode) {
                            if (reqType != "received" && manageRequests[position].reqStatCd.equals(
                                    "PROCESSING",
                                    ignoreCase = true
                                )
                            ) manageRequests[position].checked =
                                !manageRequests[position].checked
                            if (reqType == "received") {
                                manageRequests[position].checked =
                                    !manageRequests[position].checked
                                // Example: row A (list X) is checked and B (list Y) is tapped and
                                // becomes checked. At i = 0 the names differ, so approve and
                                // reject are disabled and dimmed to 0.5, isFirstLoad becomes false
                                // and the loop stops. If the tapped row is now unchecked, every
                                // pass takes the else branch and isFirstLoad ends up true.
                                for (i in manageRequests.indices) {
                                    if (manageRequests[i].checked && manageRequests[position].checked) {
                                        if (!manageRequests[position].reqLstNm.equals(
                                                manageRequests[i].reqLstNm
                                            )
                                        ) {
                                            isFirstLoad = false
                                            linBottomBar
                                                .isEnabled = false
                                            linReject.isEnabled =
                                                false
                                            linApprove.isEnabled =
                                                false
                                            linReject.alpha =
                                                0.5f
                                            linApprove.alpha =
                                                0.5f
                                            isFabEnabled = false
                                            break
                                        }
                                    } else {
                                        isFirstLoad = true
                                    }
                                }
                            }
                            // The running count is parsed from the counter text, and toInt throws
                            // if that text is not a number. It moves by one for PROCESSING rows or
                            // any received row, and a negative result is not shown.
                            var count = tvSelectedItemCount.text.toString().toInt()
                            if (manageRequests[position].reqStatCd.equals(
                                    "PROCESSING",
                                    ignoreCase = true
                                )
                            ) {
                                if (!manageRequests[position].checked) count-- else count++
                            } else if (reqType == "received") {
                                if (!manageRequests[position].checked) count-- else count++
                            }
                            if (count >= 0) tvSelectedItemCount.text =
                                count.toString()
                            adapter?.notifyDataSetChanged()
                            // Sent tab example: with five rows of which three are PROCESSING, a
                            // count of 3 turns select-all on. Any other count shows the unchecked
                            // box.
                            if (reqType == "send") {
                                var treCount = 0
                                for (i in manageRequests.indices) {
                                    if (manageRequests[i].reqStatCd.equals(
                                            "PROCESSING",
                                            ignoreCase = true
                                        )
                                    ) treCount++
                                }
                                if (treCount == count && count > 0) {
                                    isAllSelected = true
                                    toggleSelectAll()
                                } else {
                                    isAllSelected = false
                                    ivSelectAll
                                        .setBackgroundResource(R.drawable.ic_body_checkbox_off)
                                }
                            } else if (reqType == "received") {
                                // On the received tab, select-all turns on only when every row in
                                // the list is counted.
                                if (manageRequests.size == count && count > 0) {
                                    isAllSelected = true
                                    toggleSelectAll()
                                } else {
                                    isAllSelected = false
                                    ivSelectAll
                                        .setBackgroundResource(R.drawable.ic_body_checkbox_off)
                                }
                            }
                            // The selection is only reported when the list-name check did not find
                            // a mismatch.
                            val selectedItems = ArrayList<ManageRequestModel>()
                            for (i in manageRequests) {
                                if (i.checked) selectedItems.add(i)
                            }
                            if (isFirstLoad) updateSelectionState(selectedItems)
                        } else {
                            // Outside multi-select a tap opens the details screen, passing the
                            // row's reqId as "requestId" and the current tab.
                            val intent = Intent(context, RequestDetailsActivity::class.java)
                            intent.putExtra("requestId", manageRequests[position].reqId)
                            intent.putExtra("reqType", reqType)
                            startActivity(intent)
                        }
                    }
                    "long_press" -> {
                        // Starts multi-select: hides the list header, swaps the toolbar for the
                        // select-all bar, turns off pull-to-refresh and flags every row so the
                        // adapter can show checkboxes.
                        isMultiSelectMode = true
                        adapter?.headerVisible = false
                        if (reqType == "received") {
                            toolbar.visibility =
                                View.GONE
                            toolbar_selectAll.visibility =
                                View.VISIBLE
                            linBottomBar.visibility =
                                View.VISIBLE
                            if (reqType == "received") {
                                linReject.visibility =
                                    View.VISIBLE
                                linApprove.visibility =
                                    View.VISIBLE
                                linCancel.visibility =
                                    View.GONE
                            } else {
                                linReject.visibility =
                                    View.GONE
                                linApprove.visibility =
                                    View.GONE
                                linCancel.visibility =
                                    View.VISIBLE
                            }
                            swipeToRefreshLayout.isEnabled =
                                false
                            for (i in manageRequests.indices) {
                                manageRequests[i].isMultiSelectEnabled = true
                            }
                            if (manageRequests[position].reqStatCd.equals(
                                    "PROCESSING",
                                    ignoreCase = true
                                )
                            ) manageRequests[position].checked = true
                            // On the received tab the pressed row is always checked and the
                            // counter starts at "1", with approve and reject shown.
                            if (reqType == "received") manageRequests[position].checked =
                                true
                            tvSelectedItemCount.text =
                                "1"
                            adapter?.updateRequests(manageRequests, reqType)
                            val selectedItems = ArrayList<ManageRequestModel>()
                            for (i in manageRequests) {
                                if (i.checked) selectedItems.add(i)
                            }
                            updateSelectionState(selectedItems)
                        } else {
                            toolbar.visibility =
                                View.GONE
                            toolbar_selectAll.visibility =
                                View.VISIBLE
                            linBottomBar.visibility =
                                View.VISIBLE
                            // On the sent tab the row is cleared first and then checked only if it
                            // is PROCESSING. The counter and the cancel button are only updated in
                            // that case.
                            manageRequests[position].checked = false
                            swipeToRefreshLayout.isEnabled =
                                false
                            for (i in manageRequests.indices) {
                                manageRequests[i].isMultiSelectEnabled = true
                            }
                            if (manageRequests[position].reqStatCd.equals(
                                    "PROCESSING",
                                    ignoreCase = true
                                )
                            ) {
                                manageRequests[position].checked = true
                            }
                            if (manageRequests[position].reqStatCd.equals(
                                    "PROCESSING",
                                    ignoreCase = true
                                )
                            ) tvSelectedItemCount.text =
                                "1"
                            if (reqType == "received") {
                                linReject.visibility =
                                    View.VISIBLE
                                linApprove.visibility =
                                    View.VISIBLE
                                linCancel.visibility =
                                    View.GONE
                            } else {
                                if (manageRequests[position].checked) {
                                    linReject.visibility =
                                        View.GONE
                                    linApprove.visibility =
                                        View.GONE
                                    linCancel.visibility =
                                        View.VISIBLE
                                }
                            }
                            adapter?.updateRequests(manageRequests, reqType)
                            val selectedItems = ArrayList<ManageRequestModel>()
                            for (i in manageRequests) {
                                if (i.checked) selectedItems.add(i)
                            }
                            updateSelectionState(selectedItems)
                        }
                    }
                    "delete" -> {
                        // Cancels just this row. isLoading is set first so cancelRequests passes
                        // its guard.
                        isLoading = true
                        cancelRequests(position)
                    }
                    "info" -> {
                        // Opens the bottom sheet in reason mode and hides the floating button.
                        // Tapping the sheet calls hideBottomSheetAndUpdateFab.
                        fabTopFiles?.visibility = View.GONE
                        ll_bottomSheet?.visibility = View.VISIBLE
                        ll_bottomSheet?.setOnClickListener { hideBottomSheetAndUpdateFab(it) }
                        ll_returnReason?.visibility = View.VISIBLE
                        ll_cancelRequest?.visibility = View.GONE
                        linBottomSheetApprove?.visibility = View.GONE
                        linBottomSheetReject?.visibility = View.GONE
                        val model: ManageRequestModel = manageRequests[position]
                        // APPROVAL rows get the req_reason title and all other statuses get
                        // request_reason.
                        if (model.reqStatCd.equals("APPROVAL", ignoreCase = true)) {
                            tvReasonTitle?.text = getString(R.string.req_reason)
                        } else {
                            tvReasonTitle?.text = getString(R.string.request_reason)
                        }
                        bottomSheetHeader(model, iv_header)
                        tvHeader?.text = model.reqContent
                        // A null reason, or the literal text "null", is shown as an empty string.
                        if (model.reqRsn != null && model.reqRsn != "null") {
                            tvRejectReason?.text = model.reqRsn
                        } else {
                            tvRejectReason?.text = ""
                        }
                    }
                    "more" -> {
                        // Opens the bottom sheet with approve and reject buttons for this one
                        // request.
                        fabTopFiles?.visibility = View.GONE
                        ll_bottomSheet?.visibility = View.VISIBLE
                        linBottomSheetApprove?.visibility = View.VISIBLE
                        linBottomSheetReject?.visibility = View.VISIBLE
                        ll_returnReason?.visibility = View.GONE
                        ll_cancelRequest?.visibility = View.GONE
                        ll_bottomSheet?.setOnClickListener { onCloseBottomSheetClick(it) }
                        tvHeader?.text = manageRequests[position].reqContent
                        val requestIds = ArrayList<String>()
                        // The !! throws if the row has no reqId. The one-element list is captured
                        // by both button listeners.
                        requestIds.add(manageRequests[position].reqId!!)
                        linBottomSheetApprove?.setOnClickListener { approveRequest(requestIds) }
                        linBottomSheetReject?.setOnClickListener { onRejectClick(requestIds, it) }
                        val model: ManageRequestModel = manageRequests[position]
                        bottomSheetHeader(model, iv_header)
                    }
                    "reset" -> {
                        val message = getString(R.string.reset_filter_changes)
                        val title   = getString(R.string.Confirm)
                        // Confirming reapplies the current tab through resetTabSelection. The
                        // cancel action does nothing.
                        showGenericAlert(title, message, { resetTabSelection(this) }, { })
                    }
                    "filter" -> openFilterSorting()
                }
            }
        }
    }
    /**
     * Leaves selection mode once the callback reports completion.
     */
    override fun onComplete() { resetSelectionMode() }
}

/* --------------------------------------------------------------------
 *  Top-level helpers
 * ------------------------------------------------------------------*/

/** The sheet header shows the same icon as the request's row. */
private fun bottomSheetHeader(model: ManageRequestModel, icon: ImageView?) {
    // The substrings are checked in order and the first match wins. A null reqLstId is treated as
    // empty and gets the workgroup-creation icon.
    icon?.setImageResource(
        when {
            model.reqLstId.orEmpty().contains("extExptDt") -> R.drawable.ic_body_file_retention
            model.reqLstId.orEmpty().contains("excProhWrd") -> R.drawable.ic_body_non_compliance
            model.reqLstId.orEmpty().contains("reqOffMd") -> R.drawable.ic_body_secure_mode
            else -> R.drawable.ic_body_workgroup_creation
        }
    )
}

/**
 * Re-runs the current tab's setup, which resets the sort and data-type indexes and reloads, and
 * then refreshes the empty-state text.
 */
private fun resetTabSelection(frg: ManageRequestFragment) {
    if (frg.reqType == "received") {
        frg.applyReceivedTab()
    } else {
        frg.applySentTab()
    }
    frg.updateEmptyState()
}

/**
 * Scrolls the list back to the first row and hides the scroll-to-top button.
 */
private fun onScrollTopClicked(
    frg: ManageRequestFragment,
    v:   View
) {
    frg.rvManageRequest.smoothScrollToPosition(0)
    frg.hideFabIcon(frg.floatingActionManageRequest)
}

/**
 * Removes the shimmer placeholder before asking for fresh data.
 */
private fun onLoadFinished(frg: ManageRequestFragment) {
    frg.removeShimmerEffectAnimation(frg.manageRequestShimmer, frg.sflFolderDetail)
    frg.refreshRequests()
}

/**
 * Null intents are ignored. That includes the null that applyFilterSortResult posts back, so
 * clearing the LiveData does not apply the result again. The result is applied 250 ms later on the
 * main thread.
 */
private fun handleFilterIntent(
    frg:     ManageRequestFragment,
    intent:  Intent?
) {
    intent?.let {
        Handler(Looper.getMainLooper()).postDelayed(
            { applyFilterSortResult(frg, it) },
            250L
        )
    }
}

/**
 * Runs only while the fragment is visible and the intent's "type" extra is "filterSort". A missing
 * index defaults to 0. Posting null afterwards clears the shared LiveData, so a later observer
 * does not receive the same result.
 */
private fun applyFilterSortResult(
    frg:    ManageRequestFragment,
    intent: Intent
) {
    if (frg.isVisible && intent.hasExtra("type") &&
        intent.getStringExtra("type") == "filterSort"
    ) {
        frg.selectedDataTypeIndex = intent.getIntExtra("selectedDataTypeIndex", 0)
        frg.applySortAndReload()
        frg.dataSource?.intentResult?.postValue(null)
    }
}

/**
 * Both casts throw if the fragment is detached or hosted by an activity other than
 * DashboardActivity. Besides navigating up, the bottom view is shown again.
 */
private fun onBackClicked(
    frg: ManageRequestFragment,
    v:   View
) {
    (frg.context as DashboardActivity).navigateUp()
    (frg.context as DashboardActivity).setBottomViewVisible(true)
}

private fun updateFilterIcon(
    frg:       ManageRequestFragment,
    isTrigger: Boolean
) {
    // true, which onViewCreated posts first, shows ic_btn_filter. false shows ic_btn_filter_sel.
    if (isTrigger) {
        frg.ivFilter
            ?.setImageResource(R.drawable.ic_btn_filter)
    } else {
        frg.ivFilter
            ?.setImageResource(R.drawable.ic_btn_filter_sel)
    }
}

private fun onSortClicked(
    frg: ManageRequestFragment,
    v:   View
) {
    // Opens the sort dialog with the current selection highlighted. The same call serves the
    // adapter's "sort" action.
    frg.openSortingDialog(frg.selectedSortIndex, "manage_request")
}

private fun onFilterClicked(
    frg: ManageRequestFragment,
    v:   View
) {
    frg.openFilterSorting()
}
