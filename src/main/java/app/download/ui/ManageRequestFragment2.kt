/*
 * Base screen that loads a paged list of requests from the server, shows it, and lets the user
 * pick requests and approve or reject them with a reason. applySortAndReload turns the chosen sort
 * and data type into entries of hashMapManageRequest, resets paging and calls loadManageRequests.
 * That call posts the query into a fresh LiveData, and handleRequestListResponse appends the page
 * to manageRequests, keeps multi-select flags consistent and switches between loading, list and
 * empty layouts. Actions go through showReasonDialog, whose ReasonTextWatcher enables OK once the
 * reason is long enough, then submitRequestAction and handleActionResponse, which clears the list
 * and reloads from page 1. hashMapManageRequest must be assigned before any load and must hold
 * String values for limit, page, reloadYn, reqListType, reqType, sortBy and sortOrder.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveSortItem
import com.lansabex.brity.drive.data.manage.ManageRequestApproveReject
import com.lansabex.brity.drive.data.manage.ManageRequestModel

import app.data.repository.DriveSearchApiCaller
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.drive.adapter.ManageRequestAdapter
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.security.storage.AppPreferences
import app.ui.toast.ToastHelper
import java.util.Locale

/**
 * Observers in this class are registered with the fragment itself as lifecycle owner
 * (data.observe(this)), which this lint check reports; the suppression covers those calls.
 */
@SuppressLint("FragmentLiveDataObserve")
abstract class ManageRequestFragment2 : BaseFragment() {
    /**
     * Receives the whole accumulated manageRequests list on each successful page; headerVisible is
     * set to true before actions and on selection reset.
     */
    var adapter: ManageRequestAdapter? = null

    /**
     * When true, every item of each newly loaded page is put in multi-select and the bottom action
     * buttons are disabled at half opacity.
     */
    var isMultiSelectMode: Boolean = false
    /**
     * Must be assigned before a response with no rows arrives, because that branch passes it to
     * hideFabIcon.
     */
    lateinit var floatingActionManageRequest: ImageView
    var dataSource: DriveOperationViewModel? = null
    var isLoading = false
    /**
     * Query parameters for the list request; every value read by loadManageRequests is cast to
     * String, so a missing key or a non-String value throws there.
     */
    lateinit var hashMapManageRequest: HashMap<String, Any>
    /**
     * Set to true when a load starts and recomputed only when a page with rows arrives, so it
     * stays true while a request is pending or after an empty page.
     */
    var isEndReached = false
    var isRefreshed = false
    /**
     * Chooses the reqListType code in applySortAndReload and is passed to the filter screen; 0 or
     * any value outside the mapped range sends an empty string.
     */
    var selectedDataTypeIndex = 0
    var retryCount = 0
    var filterCount = 0
    var isAllSelected = false
    var emptyView: View? = null
    /**
     * Set only by showLoadedState, once rows or an already filled list are on screen.
     */
    var isDataLoaded =
        false
    var isFabEnabled = true
    var isFirstLoad = true
    /**
     * Accumulates rows across pages; emptied by applySortAndReload and after a successful approve
     * or reject, before the reload.
     */
    var manageRequests = ArrayList<ManageRequestModel>()
    /**
     * Index into the list returned by DriveListHelper.getSortItems for "manage_request"; an index
     * outside that list throws in applySortAndReload.
     */
    var selectedSortIndex = 1
    /**
     * Written into hashMapManageRequest as a string ("1") whenever the list is reset.
     */
    var currentPage = 1
    var pageSize = 20
    /** The list position the paging listener reads on each scroll. */
    var visibleItemCount = 0
    var totalItemCount = 0
    /**
     * Sent as the reqType parameter and passed to the adapter with each update.
     */
    var reqType: String = "received"
    /**
     * Filled from the chosen sort item's iShortBy; loadManageRequests lowercases it, so "DESC" is
     * sent as "desc".
     */
    var sortOrder = "DESC"
    /**
     * Loads and actions are sent only while this is non-null; with null, both calls return without
     * a request and without a message.
     */
    var callbacks: DriveApiViewModel? = null


    companion object {
        /**
         * Kept in the companion, so one value is shared by every instance; 1 selects the
         * eight-entry reqListType mapping and any other value the four-entry one.
         */
        var btnType = 1

        /**
         * Used for the "0/500" style counter in showReasonDialog and ReasonTextWatcher; the
         * delete-key path writes "/500" literally, so both must change together.
         */
        fun getCounterMaxLength() : Int{ return 500 }

        // The delete key refreshes the reason's counter
        @JvmStatic
        fun onMessageDialogKey(etReasonManageRequest: EditText, tvCounterManageRequest: TextView, v: View?, keyCode: Int, event: KeyEvent?) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                etReasonManageRequest.isCursorVisible = true
                tvCounterManageRequest.text =
                    etReasonManageRequest.text.toString().length.toString() + "/500"
            }
        }
    }
    /**
     * Walks manageRequests in list order and collects the reqId of each checked row; a null reqId
     * is added as "", so the result size always equals the number of checked rows, e.g. rows A, B
     * and C with A and C checked give [A's id, C's id].
     */
    fun getCheckedRequestIds(): ArrayList<String> {
        val checkedRequestIdList = ArrayList<String>()
        val len = manageRequests.size
        for (i in 0 until len) {
            if (manageRequests[i].checked) {
                checkedRequestIdList.add(manageRequests[i].reqId ?: "")
            }
        }
        return checkedRequestIdList
    }
    /**
     * Shows the list container over the empty layout before the response so the shimmer area is
     * visible; offline, a notice dialog is shown whose OK runs this method again.
     */
    fun loadManageRequests() {
        isEndReached = true
        view?.findViewById<LinearLayout>(R.id.manageRequestDatafound)?.setVisibility(View.VISIBLE)
        view?.findViewById<LinearLayout>(R.id.llNoDataLayout)?.setVisibility(View.GONE)
        if (checkNetworkConnection(0)) {
            if (callbacks != null) {
                // A new LiveData per call means each observer sees only the response to its own
                // request; repeated calls add more observers tied to the fragment's lifecycle.
                val data = MutableLiveData<ApiResponse<Any>>()
                DriveSearchApiCaller.enqueue(
                    ApiClientFactory.createApi()
                        .getManageRequestData(
                            hashMapManageRequest["limit"] as String,
                            hashMapManageRequest["page"] as String,
                            hashMapManageRequest["reloadYn"] as String,
                            hashMapManageRequest["reqListType"] as String,
                            hashMapManageRequest["reqType"] as String,
                            hashMapManageRequest["sortBy"] as String,
                            (hashMapManageRequest["sortOrder"] as String).lowercase(
                                Locale.getDefault()
                            )
                        ),
                    data
                )
                data.observe(this) { response -> handleRequestListResponse(response) }
            }
        } else {
            showNetworkError(true) {
                loadManageRequests()
            }
        }
    }
    /**
     * Stops the pull-to-refresh spinner for every outcome, then branches: a null response changes
     * nothing else, 200 handles the page, and any other code goes to ApiErrorHandler when online
     * or to the network dialog when offline.
     */
    private fun handleRequestListResponse(response: ApiResponse<*>?) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)?.isRefreshing = false
        when {
            response == null -> {
                // do nothing
            }

            (response.resultCode) == 200-> {
                // A 200 response is expected to carry a list in data; a page with rows is
                // appended, an empty one leads to the empty or loaded state below.
                if ((response.data as java.util.ArrayList<ManageRequestModel>?)?.size!! > 0) {
                    val list = response.data as java.util.ArrayList<ManageRequestModel>
                    // New rows join the current multi-select so checkboxes show on them too; the
                    // action buttons stay disabled until the selection is updated elsewhere.
                    if (isMultiSelectMode) {
                        for (i in 0 until list.size) {
                            list[i].isMultiSelectEnabled = true
                        }
                        view?.findViewById<LinearLayout>(R.id.linBottomBar)?.isEnabled = false
                        view?.findViewById<LinearLayout>(R.id.linReject)?.isEnabled = false
                        view?.findViewById<LinearLayout>(R.id.linApprove)?.isEnabled = false
                        view?.findViewById<LinearLayout>(R.id.linReject)?.setAlpha(0.5f)
                        view?.findViewById<LinearLayout>(R.id.linApprove)?.setAlpha(0.5f)
                    }
                    //select all check uncheck mode
                    if (list[0].isMultiSelectEnabled) {
                        // Brings the rows already in the list into multi-select when the first new
                        // row is in it, so old and new rows show the same mode.
                        for (i in 0..<manageRequests.size) {
                            manageRequests[i].isMultiSelectEnabled = true
                        }
                    }

                    manageRequests.addAll(list)
                    val itemCount =
                        manageRequests.size
                    // Compares the accumulated count, not the page size: with pageSize 20, a first
                    // page of 12 rows gives true and one of 20 gives false.
                    isEndReached = itemCount < pageSize

                    // When some rows are checked, a count equal to the full list size triggers the
                    // select-all control; otherwise select-all is cleared and every row is kept in
                    // multi-select.
                    val checkCount =DriveListHelper.countSelectedItems(
                        null,
                        isEndReached,
                        manageRequests
                    )
                    if(checkCount > 0) {
                        val fullCount = manageRequests.size
                        if (fullCount == DriveListHelper.countSelectedItems(
                                null,
                                isEndReached,
                                manageRequests
                            )
                        ) {
                            // performClick runs whatever click handler is set on the select-all
                            // view, so its handler decides the resulting selection state.
                            view?.findViewById<ImageView>(R.id.ivSelectAll)!!.performClick();
                        } else {
                            isAllSelected =  false
                            view?.findViewById<ImageView>(R.id.ivSelectAll)?.setBackgroundResource(R.drawable.ic_body_checkbox_off)
                            for (i in 0..<manageRequests.size){
                                manageRequests[i].isMultiSelectEnabled = true
                            }
                        }
                    }
                    // The adapter gets the complete accumulated list, not just the new page.
                    adapter?.updateRequests(
                        manageRequests,
                        reqType
                    )

                    showLoadedState()
                } else {
                    // no data/ when data found == 0/ if no requests exist
                    hideFabIcon(floatingActionManageRequest)
                    // An empty first result shows the sorting bar and the no-data layout and stops
                    // shimmer and progress; an empty later page keeps the rows already shown.
                    if (manageRequests.size <= 0) {
                        view?.findViewById<ConstraintLayout>(R.id.type_sorting_cl)?.setVisibility(View.VISIBLE)
                        view?.findViewById<LinearLayout>(R.id.manageRequestDatafound)?.setVisibility(View.GONE)
                        view?.findViewById<LinearLayout>(R.id.llNoDataLayout)?.setVisibility(View.VISIBLE)

                        // Hide shimmer effect when showing no data screen
                        removeShimmerEffectAnimation(
                            view?.findViewById<View>(R.id.manageRequestShimmer),
                            view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
                        )
                        view?.findViewById<ProgressBar>(R.id.manageRequestProgressBar)?.setVisibility(View.INVISIBLE)
                    } else {
                        showLoadedState()
                    }
                }
            }

            else -> {
                // The numeric result code is passed to ApiErrorHandler as a string.
                val errorCode = response.resultCode
                if (checkNetworkConnection(0)) {
                    ApiErrorHandler.handleApiError(
                        errorCode.toString(),
                        // Retry sends the same list request again.
                        ErrorCallback(this@ManageRequestFragment2))
                } else {
                    showNetworkError(true
                    ) { loadManageRequests() }
                }
            }
        }
    }

    /**
     * Clears the stored filter flag on every call, then closes the action bottom sheet if it is
     * open; otherwise a positive selected count leaves multi-select, and zero navigates up.
     */
    @SuppressLint("SuspiciousIndentation")
    fun onBackOrClearSelection() {
        val appCt = requireContext()

        AppPreferences.getMainPrefs(
            appCt
        )!!.putBoolean("isManageReqFilterApplied", false)
        if((view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.getVisibility() == View.VISIBLE)) {
            view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.setVisibility(View.GONE)
        }else {
            // The count text must parse as an integer or toInt throws; resetSelectionMode writes
            // "0" to it.
            val myChoice = view?.findViewById<TextView>(R.id.tvSelectedItemCount)?.getText().toString().toInt()
            if (myChoice > 0) {
                resetSelectionMode()
            } else {
                (context as DashboardActivity).navigateUp()
            }
        }
    }

    /**
     * Hides the action bottom sheet, then shows or hides the top FAB according to isFabVisible.
     */
    fun hideBottomSheetAndUpdateFab(view: View) {
        this.view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.setVisibility(View.GONE)
        updateFabVisibility()
    }

    /**
     * Code 1007 makes the reason dialog show its error line from the start and send REJECT on OK.
     */
    fun onRejectClick(strReqIds: ArrayList<String>, view: View) {
        this.view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.setVisibility(View.GONE)
        showReasonDialog(1007, strReqIds, resources.getString(R.string.reject_reason))
    }

    /**
     * Does nothing while offline, so the no-internet panel stays until a tap happens with a
     * connection.
     */
    private fun onRetryClick(view: View, retryAction: Runnable) {
        if (checkNetworkConnection(0)) {
            this.view?.findViewById<LinearLayout>(R.id.manageRequestDatafound)?.setVisibility(View.VISIBLE)
            this.view?.findViewById<LinearLayout>(R.id.no_internet_ll)?.setVisibility(View.GONE)
            retryAction.run()
        }
    }

    fun onCloseBottomSheetClick(view: View) {
        // Close bottom sheet and update FAB visibility
        this.view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.setVisibility(View.GONE)
        updateFabVisibility()
    }


    /**
     * Passes the current data type index, sort index and the shared btnType to the filter and
     * sorting destination.
     */
    fun openFilterSorting() {
        val bundle = Bundle()
        bundle.putString("type", getString(R.string.manage_request))
        bundle.putInt("selectedDataTypeIndex", selectedDataTypeIndex)
        bundle.putInt("selectedSortIndex", selectedSortIndex)
        bundle.putInt("btnType", btnType)
        (context as DashboardActivity).navigateTo(R.id.destDriveFilterSorting, bundle)
    }

    /**
     * The host must be DashboardActivity or the cast throws; bottom navigation is hidden while
     * this screen is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)

    }

    /**
     * Looks up the view on each call, so it has no effect before the layout exists or after it is
     * destroyed.
     */
    fun updateFabVisibility() {
        if (isFabVisible) {
            val fabExpand = view?.findViewById<AppCompatImageView>(R.id.fabTopFiles)
            fabExpand?.visibility = View.VISIBLE
        } else {
            val fabExpand = view?.findViewById<AppCompatImageView>(R.id.fabTopFiles)
            fabExpand?.visibility = View.GONE
        }
    }


    /**
     * Clears the list and resets the page before loading so the response is appended to an empty
     * list; the sort label is shown in the sorting bar and its iShortBy becomes sortOrder.
     */
    fun applySortAndReload() {
        manageRequests.clear()
        currentPage=1;
        hashMapManageRequest.put("page", currentPage.toString())

        val context: Context = requireContext()
        val sortItems = DriveListHelper.getSortItems(context, "manage_request")
        val sortItem: DriveSortItem = sortItems[selectedSortIndex] as DriveSortItem
        val sortText = sortItem.labelText
        val helper: DriveSortItem = DriveHelper.getSortItem(context, sortText, false)
        val sortTextView = view?.findViewById<TextView>(R.id.tvFilterSorting)
        if (sortTextView != null) {
            sortTextView.setText(sortText)
        }
        sortOrder = helper.iShortBy
        hashMapManageRequest.put("sortOrder", sortOrder)
        hashMapManageRequest.put("reqType", reqType)
        // With btnType 1, index 3 sends "excPcCtrl"; with any other btnType, index 3 sends
        // "prtExpiExt"; index 0 sends "" in both mappings.
        if((btnType == 1)) {
            hashMapManageRequest.put("reqListType",  when (selectedDataTypeIndex) {
                1 -> "chgWGDt"
        2-> "creWG"
        3-> "excPcCtrl"
        4-> "excProhWrd"
        5-> "extExptDt"
        6-> "prtAccResi"
        7-> "prtExpiExt"
        8-> "reqOffMd"
    else -> {
        ""
         }
        } )

        }else{
            hashMapManageRequest.put("reqListType", when(selectedDataTypeIndex) {
                1 -> "creWG"
                2-> "prtAccResi"
                3-> "prtExpiExt"
                4-> "reqOffMd"
                else -> {
                    ""
                }
            } )

        }
        // Show the shimmer animation and hide the type sorting container
        showShimmerEffectAnimation(
            view?.findViewById<View>(R.id.manageRequestShimmer),
            view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
        )
        // The shimmer shown here is removed by showLoadedState, by the empty-result branch, or by
        // the cancel button of the network dialog.
        view?.findViewById<ConstraintLayout>(R.id.type_sorting_cl)?.setVisibility(View.GONE)
        loadManageRequests()
    }

    /**
     * Switches from loading to the list: hides the sorting bar and the no-data layout, stops
     * shimmer and the progress bar, and marks data as loaded.
     */
    fun showLoadedState() {
        view?.findViewById<ConstraintLayout>(R.id.type_sorting_cl)?.setVisibility(View.GONE)
        view?.findViewById<LinearLayout>(R.id.manageRequestDatafound)?.setVisibility(View.VISIBLE)
        view?.findViewById<LinearLayout>(R.id.llNoDataLayout)?.setVisibility(View.GONE)
        removeShimmerEffectAnimation(
            view?.findViewById<View>(R.id.manageRequestShimmer),
            view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
        )
        view?.findViewById<ProgressBar>(R.id.manageRequestProgressBar)?.setVisibility(
            View.INVISIBLE
        )
        isDataLoaded = true
    }

    /**
     * With error true, a dialog runs retryAction on OK and clears the loading indicators on
     * cancel; with false, an inline panel is shown whose retry text goes through onRetryClick.
     * Every call in this class passes true.
     */
    fun showNetworkError(error: Boolean, retryAction: Runnable) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)?.isRefreshing = false
        if (error) {
            UiUtils.showCustomDialog(
                activity as DashboardActivity, R.string.notice,
                R.string.network_connect_error,
                R.string.Ok, R.string.cancel,
                retryAction,
                { hideLoadingIndicators() }
            )
        } else {
            view?.findViewById<LinearLayout>(R.id.manageRequestDatafound)?.setVisibility(View.GONE)
            view?.findViewById<LinearLayout>(R.id.no_internet_ll)?.setVisibility(View.VISIBLE)
            view?.findViewById<TextView>(R.id.retry_tv)?.setOnClickListener { view ->
                onRetryClick(
                    view,
                    retryAction
                )
            }
        }
    }

    /**
     * Used as the cancel action of the network dialog so a declined retry does not leave shimmer
     * or progress running.
     */
    private fun hideLoadingIndicators() {
        removeShimmerEffectAnimation(
            view?.findViewById<View>(R.id.manageRequestShimmer),
            view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
        );
        view?.findViewById<ProgressBar>(R.id.manageRequestProgressBar)?.setVisibility(View.INVISIBLE)
    }

    /**
     * Approval sent straight away with an empty reason and no dialog, unlike showReasonDialog,
     * which collects a reason first.
     */
    fun approveRequest(strReqId: ArrayList<String>) {
        view?.findViewById<RelativeLayout>(R.id.ll_bottomSheet)?.setVisibility(View.GONE)
        submitRequestAction("APPROVAL", strReqId, "")
    }

    /**
     * Builds the reason bottom sheet: OK starts disabled and dimmed, the counter starts at 0/500,
     * and each edit goes through ReasonTextWatcher, which enables OK at five or more characters.
     */
    @SuppressLint("SetTextI18n")
    fun showReasonDialog(requestCode: Int, strReqIds: ArrayList<String>?, headerMessage: String
    ) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.create_manage_request_reason_dialog, null)
        val dialogManageRequest = com.google.android.material.bottomsheet.BottomSheetDialog(requireActivity(), 0)
        dialogManageRequest.setContentView(dialogView)

        val tvReasonHead = dialogView.findViewById<TextView?>(R.id.tv_reasonhead)
        val etReasonManageRequest = dialogView.findViewById<EditText>(R.id.etReason)
        val tvCounterManageRequest = dialogView.findViewById<TextView?>(R.id.tvCounter)
        val tvCancelManageRequest = dialogView.findViewById<TextView?>(R.id.tvCancel)
        val tvOkManageRequest = dialogView.findViewById<TextView?>(R.id.tvOk)
        val tvErrorManageRequest = dialogView.findViewById<TextView?>(R.id.tvError)

        // Disable Ok by default
        tvOkManageRequest!!.setEnabled(false)
        tvOkManageRequest.setAlpha(0.7f)

        // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully rather than peeking.
        dialogManageRequest.behavior.setState(3)

        tvCounterManageRequest!!.setText("0/" + getCounterMaxLength())
        tvReasonHead!!.setText(headerMessage)

        etReasonManageRequest.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) etReasonManageRequest.selectAll()
        }
        etReasonManageRequest.setOnKeyListener(EditTextKeyListener(etReasonManageRequest, tvCounterManageRequest))
        etReasonManageRequest.setOnClickListener { etReasonManageRequest.isCursorVisible = true }

        // A reject shows the error line at once; other codes hide it until the first edit.
        if (requestCode == 1007) tvErrorManageRequest!!.visibility = View.VISIBLE
        else tvErrorManageRequest!!.visibility = View.INVISIBLE

        if (etReasonManageRequest.text.toString().trim().isEmpty()) {
            etReasonManageRequest.hint =
                resources.getString(R.string.manage_request_reason)
        }

        etReasonManageRequest.addTextChangedListener(
            ReasonTextWatcher(
                etReasonManageRequest,
                tvCounterManageRequest,
                requestCode,
                this,
                tvOkManageRequest,
                tvErrorManageRequest
            )
        )
        tvOkManageRequest.setOnClickListener {
            // Close keyboard before approve/reject
            approveReject(requestCode, etReasonManageRequest, strReqIds, dialogManageRequest)
        }

        tvCancelManageRequest!!.setOnClickListener {
            closeKeyboardAndDismiss(etReasonManageRequest, dialogManageRequest)
        }

        dialogManageRequest.show()
        // After this, back presses and outside taps do not close the sheet; only Cancel or OK
        // dismisses it.
        dialogManageRequest.setCancelable(false)
    }

    /**
     * Hides the keyboard, sends REJECT for code 1007 and APPROVAL for any other code with the
     * typed reason, then dismisses the sheet; strReqIds must be non-null or !! throws.
     */
    private fun approveReject(
        requestCode: Int,
        etReasonManageRequest: EditText,
        strReqIds: ArrayList<String>?,
        dialogManageRequest: com.google.android.material.bottomsheet.BottomSheetDialog
    ) {
        val imm = (activity as DashboardActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etReasonManageRequest.windowToken, 0)

        if(requestCode == 1007) submitRequestAction(
            "REJECT",
            strReqIds!!,
            etReasonManageRequest.text.toString()
        )
        else submitRequestAction("APPROVAL", strReqIds!!, etReasonManageRequest.text.toString())

        dialogManageRequest.dismiss()
    }


    /**
     * Hides the keyboard before dismissing so it does not stay open over the list.
     */
    private fun closeKeyboardAndDismiss(
        etReasonManageRequest: EditText,
        dialogManageRequest: com.google.android.material.bottomsheet.BottomSheetDialog
    ) {
        val imm = (activity as DashboardActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etReasonManageRequest.windowToken, 0)
        dialogManageRequest.dismiss()
    }

    /** Several checked requests go through the same reason dialog: 1007 rejects, 1006 approves. */
    fun showSubmitAlert(action: String, strReqIds: ArrayList<String>, headerMessage: String) {
        showReasonDialog(if (action == "REJECT") 1007 else 1006, strReqIds, headerMessage)
    }

    /**
     * Online, starts the shimmer, builds the request body from the action, ids and reason, and
     * observes the result in handleActionResponse. Offline, a notice dialog is shown and nothing
     * is sent or queued for retry.
     */
    fun submitRequestAction(strAction: String, strReqIds: ArrayList<String>?, strRejReason: String) {
        if (checkNetworkConnection(0)) {
            showShimmerEffectAnimation(
                view?.findViewById<View>(R.id.manageRequestShimmer),
                view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
            );
            val approvalObj = ManageRequestApproveReject(strAction, strReqIds!!, strRejReason)
            adapter?.headerVisible = true
            if (callbacks != null) {
                val data = MutableLiveData<ApiResponse<Any>>()
                DriveSearchApiCaller.enqueue(
                    ApiClientFactory.createApi()
                        .getManageRequestApproveReject(approvalObj),
                    data
                )
                data.observe(this) { response -> handleActionResponse(strAction,strReqIds, response) }
            }
        } else {
            UiUtils.showCustomDialog(
                context as BaseActivity?,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                { this.onApproveCancel() }, { this.onRejectCancel() }
            )
        }
    }

    /**
     * On 200 the list is cleared, paging reset, a toast shown and the list reloaded. For example,
     * rejecting 3 ids formats num_request_rejected with 3, and 1 id shows request_rejected. On
     * failure only the shimmer stops and the server message is shown, so the list and selection
     * stay as they were.
     */
    private fun handleActionResponse(strAction : String,array : ArrayList<String>?, response: ApiResponse<*>) {
            if (response.resultCode == 200) {
                manageRequests.clear();
                currentPage=1;
                hashMapManageRequest.put("page", currentPage.toString())
                if ("REJECT" == strAction) {
                    // Only rejection leaves multi-select here; after an approval the selection
                    // mode is left as it was.
                    resetSelectionMode()
                    if (array!!.size > 1) {
                        ToastHelper.showToast(
                            activity as DashboardActivity,
                            String.format(
                                resources.getString(R.string.num_request_rejected),
                                array.size
                            )
                        )
                    } else if (array.size == 1) ToastHelper.showToast(
                        activity as DashboardActivity,
                        getString(R.string.request_rejected)
                    )
                } else if (array!!.size > 1) ToastHelper.showToast(
                    activity as DashboardActivity,
                    String.format(
                        resources.getString(R.string.request_approved),
                        array.size
                    )
                )
                else if (array.size == 1) ToastHelper.showToast(
                    activity as DashboardActivity,
                    getString(R.string.request_approved)
                )

                loadManageRequests()
            } else {
                removeShimmerEffectAnimation(
                    view?.findViewById<View>(R.id.manageRequestShimmer),
                    view?.findViewById<ShimmerFrameLayout>(R.id.sflFolderDetail)
                )
                val message = response.message
                if (message != null) {
                    ToastHelper.showToast(activity as DashboardActivity, message)
                }
            }
        }

    /**
     * Restores the normal toolbar, hides the select-all bar and bottom bar, unchecks and leaves
     * multi-select on every row, sets the count to "0" and redraws the whole adapter.
     */
    private fun resetSelectionMode() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)?.setEnabled(true)
        view?.findViewById<RelativeLayout>(R.id.toolbar)?.setVisibility(View.VISIBLE)
        view?.findViewById<RelativeLayout>(R.id.toolbar_selectAll)?.setVisibility(View.GONE)
        view?.findViewById<LinearLayout>(R.id.linBottomBar)?.setVisibility(View.GONE)
        view?.findViewById<ImageView>(R.id.ivSelectAll)?.setBackgroundResource(R.drawable.ic_body_checkbox_off)

        for (i in 0..<manageRequests.size) {
            manageRequests[i].isMultiSelectEnabled = false
            manageRequests[i].checked = false
        }
        view?.findViewById<TextView>(R.id.tvSelectedItemCount)?.text = "0"
        if (adapter != null) {
            adapter!!.headerVisible = true
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Recomputes the counter from the field's full text on each change and asks the fragment to
     * re-check whether OK may be pressed.
     */
    class ReasonTextWatcher(
        val editText: EditText,
        val counterView: TextView,
        val requestCode: Int,
        val fragment: ManageRequestFragment2,
        val okView: TextView,
        val errorView: TextView
    ) : TextWatcher {


        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val len = editText.getText().toString().length
            val maxLength = getCounterMaxLength()
            counterView.text = "${len}/${maxLength}"

            if (requestCode == 1007) {
                fragment.updateOkButtonState(okView, errorView, editText)
            } else {
                fragment.updateOkButtonState(okView, errorView, editText)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * OK is enabled only when the reason has at least five characters, spaces included: "okay" (4)
     * keeps it disabled and shows the error line, and "agreed" (6) enables it with the selected
     * text color and hides the error.
     */
    fun updateOkButtonState(
        tvOkManageRequest: TextView,
        tvErrorManageRequest: TextView,
        etReasonManageRequest: EditText
    ) {
        if ((etReasonManageRequest.text.isNotEmpty()) && (etReasonManageRequest.text.length >= 5)) {
            tvOkManageRequest.setTextColor(
                DriveHelper.getThemeColor(
                    requireContext(),
                    R.attr.dialog_text_button_select_color,
                    "default"
                )
            )
            tvOkManageRequest.setEnabled(true)
            tvOkManageRequest.setAlpha(1f)
            tvErrorManageRequest.visibility = View.INVISIBLE
        } else {
            tvOkManageRequest.setTextColor(
                DriveHelper.getThemeColor(
                    requireContext(),
                    R.attr.dialog_text_button_unselect_color,
                    "default"
                )
            )
            tvOkManageRequest.setEnabled(false)
            tvOkManageRequest.setAlpha(0.7f)
            tvErrorManageRequest.visibility = View.VISIBLE
        }
    }

    /**
     * Passed with onRejectCancel as the two button actions of the offline dialog in
     * submitRequestAction; neither one runs any code.
     */
    private fun onApproveCancel(){

    }

    private fun onRejectCancel(){

    }
}
