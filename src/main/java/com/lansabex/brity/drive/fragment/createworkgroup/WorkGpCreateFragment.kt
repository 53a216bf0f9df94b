/*
 * Builds the screen for creating a workgroup, either with an approver, a size and a reason, or
 * with a name only. When the view is created it asks DriveApiViewModel for a system check, the
 * approver list and an approval setting, and each answer arrives through a LiveData observer. A
 * setting value of "N" turns on name-only mode, which uses its own tick button. In the full form,
 * the text watchers and the approver callback share the flags hasInvalidName and reasonTooShort
 * and the field approverUserId, and these decide whether the tick is enabled. Submitting sends a
 * CreateWrkGrpRequest; in the full form a confirmation sheet comes first unless the current user
 * is the chosen approver. The back arrow asks before throwing away entered data.
 */
package com.lansabex.brity.drive.fragment.createworkgroup

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateApproverUseYnData
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateWrkGrpRequest
import com.lansabex.brity.drive.fragment.createworkgroup.model.approver.ApproverData
import com.lansabex.brity.drive.helper.widget.DriveEditText
import app.download.ui.DriveItemActionsFragment
import app.auth.TokenHolder
import app.drive.viewmodel.DriveApiViewModel
import app.ui.toast.ToastHelper
import app.workgroup.create.ApproverAdapter
import java.util.ArrayList

/**
 * ApproverAdapter is built with this fragment as its listener, so picking a dropdown row reaches
 * onApproverSelected with the row position and its label. The fragment must be hosted by
 * DashboardActivity, because many methods cast context to it without checking.
 */
class WorkGpCreateFragment : DriveItemActionsFragment(), ApproverAdapter.ApproverSelectListener {

    /**
     * Size choices for the size spinner, assigned in onViewCreated; a spinner position indexes
     * straight into this list.
     */
    var sizeOptions: List<String>? = null

    private lateinit var viewModel: DriveApiViewModel
    /**
     * Set by the full-form name watcher when the name contains a character matched by
     * hasInvalidChars. The reason watcher and onApproverSelected read it and keep the full-form
     * tick disabled while it is true.
     */
    private var hasInvalidName = false
    /**
     * Set to true on a touch-down on the size spinner and reset to false by a click on the
     * approver label; while true, onApproverFocus leaves the approver arrow as it is.
     */
    var approverTouched = false
    /**
     * Rebuilt on every approver response, with one "userNm / deptNm" label per approver in the
     * same order as approvers, so one position indexes both lists.
     */
    private lateinit var itemDomainData: ArrayList<String>
    private lateinit var domainAdapter: ArrayAdapter<String>
    /**
     * Holds the sheet shown most recently; the button handlers dismiss whichever sheet this
     * currently refers to.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var approverAdapter: ApproverAdapter? = null
    /**
     * Each watcher is created once and added once to its field in onViewCreated.
     */
    private val nameTextWatcher = NameTextWatcher()
    private val reasonTextWatcher = ReasonTextWatcher()
    /**
     * Assigned only when onViewCreated finds the fragment added, which is why onDestroyView checks
     * isInitialized before it uses this field.
     */
    private lateinit var window: Window
    private var sizeFocusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
    private var approverFocusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
    /**
     * Becomes true only when the approval setting is "N"; confirmDiscardOrExit uses it to pick
     * which fields count as changes.
     */
    private var nameOnlyMode = false
    /**
     * True while the trimmed reason is shorter than 5 characters. The name watcher then keeps the
     * full-form tick disabled.
     */
    private var reasonTooShort = false
    /**
     * Approvers from the last successful response; the positions passed to onApproverSelected
     * index into this list.
     */
    private var approvers: ArrayList<ApproverData>? = null
    /**
     * Assigned only in the "N" branch of onApprovalConfigLoaded and stays null otherwise, so
     * NameTextWatcher takes its full-form branch unless the setting was "N".
     */
    private var approvalConfigValue: String? = null
    /**
     * Null until an approver row is picked. It is sent as the request's approver, it is compared
     * with the current user's id in submitWorkGroup, and it counts as a change when leaving.
     */
    private var approverUserId: String? = null
    var selectedSize: String? = null
    /**
     * Hides the dashboard's bottom view while this screen is attached; any other host context is
     * left alone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DashboardActivity) {
            context.setBottomViewVisible(false)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment. SOFT_INPUT_ADJUST_RESIZE resizes the window
        // when the keyboard opens, and scrollToBottom depends on that to keep the lower fields in
        // view.
        viewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        (context as DashboardActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mFragment = this

        return inflater.inflate(R.layout.fragment_work_gp_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The size arrow listener is registered only while the fragment is added to an activity;
        // otherwise window stays uninitialized.
        if (isAdded && activity != null) {
            val activity = context as DashboardActivity
            window = activity.window
            // Both decor-view listeners stay registered until the view is destroyed. Each one sets
            // its spinner's arrow to open whenever the window gains focus.
            val sizeListener = ViewTreeObserver.OnWindowFocusChangeListener {
                onSizeSpinnerFocusChanged(it)
            }
            sizeFocusListener = sizeListener
            // The listener is also kept in sizeFocusListener so that onDestroyView can remove this
            // same instance from the decor view.
            window.decorView.viewTreeObserver?.addOnWindowFocusChangeListener(sizeListener)
        }

        // Asks the keyboard to show for the reason field; with SHOW_IMPLICIT the system may choose
        // not to show it.
        val inputMethodManager =
            (context as DashboardActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            view.findViewById<DriveEditText>(R.id.entertReason),
            InputMethodManager.SHOW_IMPLICIT
        )

        // Tapping the approver label opens the approver spinner's dropdown through
        // onApproverSpinnerClick.
        view.findViewById<TextView>(R.id.approvertv)?.setOnClickListener {
            onApproverSpinnerClick(it)
        }

        // Registers the approver arrow listener in the same way; window is assigned the same
        // activity window again.
        if (isAdded && activity != null) {
            val activity = context as DashboardActivity
            window = activity.window
            val approverListener = ViewTreeObserver.OnWindowFocusChangeListener {
                onApproverFocusChanged(it)
            }
            approverFocusListener = approverListener
            window.decorView.viewTreeObserver?.addOnWindowFocusChangeListener(approverListener)
        }

        // The system request only produces an error toast when it fails; a 200 result changes
        // nothing on screen.
        if (this.checkNetworkConnection(0)) {
            viewModel.requestSystem().observe(this, ::onRequestSystemResult)
        }
        // Both requests start at once and each hides its own indicator, the progress overlay for
        // approvers and the shimmer for the setting, so they may finish in either order.
        loadApproverList()
        loadApprovalConfig()

        // Sizes are kept as strings and passed unchanged as allocUseSize, for example "200" at
        // position 3.
        sizeOptions = listOf("10", "50", "100", "200", "300")
        domainAdapter =
            ArrayAdapter(context as DashboardActivity, R.layout.layout_colored_domain, sizeOptions!!)
        domainAdapter.setDropDownViewResource(R.layout.customized_approver_spinner)

        view.findViewById<Spinner>(R.id.sizeSpinner)?.adapter = domainAdapter

        // Both tick buttons start dimmed and disabled; only the watchers and onApproverSelected
        // enable them later.
        view.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
        view.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false

        view.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)?.alpha = 0.4f
        view.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)?.isEnabled = false

        // Gaining focus on the reason field scrolls the form down; onReasonTouch covers taps made
        // after the field already has focus.
        view.findViewById<DriveEditText>(R.id.entertReason)?.setOnFocusChangeListener { v, hasFocus ->
            onEditFocusChanged(v, hasFocus)
        }
        view.findViewById<DriveEditText>(R.id.entertReason)?.setOnTouchListener { v, event ->
            onReasonTouch(v, event)
        }
        // The full-form tick goes through submitWorkGroup, while the name-only tick builds its
        // request directly in onSubmitClick.
        view.findViewById<ImageView>(R.id.ivTickWrk)?.setOnClickListener { onRetrySubmitClick(it) }
        view.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)
            ?.setOnClickListener { onSubmitClick(it) }
        view.findViewById<ImageView>(R.id.ivBackCreate)
            ?.setOnClickListener { confirmDiscardOrExit() }
        // Touch-down on the approver spinner shows the closed arrow; returning false lets the
        // spinner still open its dropdown.
        view.findViewById<Spinner>(R.id.approver)?.setOnTouchListener { v, event ->
            onApproverTextTouch(v, event)
        }
        // This listener does nothing, so approverUserId changes only in onApproverSelected.
        view.findViewById<Spinner>(R.id.approver)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // This spinner-level listener switches the approver arrow between open and closed, except
        // while approverTouched is true.
        view.findViewById<Spinner>(R.id.approver)?.viewTreeObserver?.addOnWindowFocusChangeListener {
            onApproverFocus(it)
        }
        // Touch-down on the size spinner closes its arrow and sets approverTouched.
        view.findViewById<Spinner>(R.id.sizeSpinner)?.setOnTouchListener { v, event ->
            onSpinnerTouched(v, event)
        }
        view.findViewById<Spinner>(R.id.sizeSpinner)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // selectedSize holds the selected size string, for example "50" for position 1.
                    selectedSize = sizeOptions?.get(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // The watchers are added after the ticks are set up; the !! means layouts missing these
        // ids throw at this point.
        view.findViewById<DriveEditText>(R.id.entertReason)!!
            .addTextChangedListener(reasonTextWatcher)
        view.findViewById<DriveEditText>(R.id.workGrpName)!!
            .addTextChangedListener(nameTextWatcher)
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun loadApproverList() {
        // The overlay stays visible until onApproversLoaded runs or the offline branch hides it.
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.VISIBLE
        if (this.checkNetworkConnection(0)) {
            viewModel.getApprovers().observe(this, ::onApproversLoaded)
        } else {
            // The network alert gets a Runnable that calls this method again, so a retry repeats
            // the whole load.
            showNetworkErrorAlert(Runnable { loadApproverList() })
            view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
        }
    }

    /**
     * Each response replaces the label list. A null response only shows a toast, and the adapter
     * and labels stay as they were.
     */
    private fun onApproversLoaded(response: ApiResponse<*>?) {
        itemDomainData = ArrayList()
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
        if (response != null) {
            if (response.data != null) {
                // The cast is unchecked, and the loop below then requires the data to be a list of
                // ApproverData.
                approvers = response.data as ArrayList<ApproverData>?
                for (approver in approvers!!) {
                    // An approver with userNm "X" and deptNm "Y" becomes the label "X / Y".
                    itemDomainData.add(approver.userNm + " / " + approver.deptNm)
                }
                // The adapter receives this fragment as its ApproverSelectListener and the label
                // list it displays.
                approverAdapter = ApproverAdapter(this, itemDomainData)
                view?.findViewById<Spinner>(R.id.approver)?.adapter = approverAdapter
                approverAdapter?.setDropDownViewResource(R.layout.inflate_drop_down)
                // The placeholder hint is set whether or not data came back, so an empty result
                // still shows the prompt.
                view?.findViewById<TextView>(R.id.approvertv)?.hint =
                    getString(R.string.create_wg_approver_placeholder)
            } else {
                view?.findViewById<TextView>(R.id.approvertv)?.hint =
                    getString(R.string.create_wg_approver_placeholder)
            }
        } else {
            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun loadApprovalConfig() {
        view?.findViewById<View>(R.id.workgroupShimmer)?.visibility = View.VISIBLE
        view?.findViewById<ShimmerFrameLayout>(R.id.sflContentInfo)?.startShimmer()
        if (this.checkNetworkConnection(0)) {
            viewModel.approverUseYn().observe(this, ::onApprovalConfigLoaded)
        } else {
            // As with approvers, the alert's Runnable retries the whole load.
            showNetworkErrorAlert(Runnable { loadApprovalConfig() })
            view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)!!.visibility = View.GONE
        }

    }

    /**
     * A response counts as success only with result code 200; null and every other code give the
     * same toast.
     */
    private fun onRequestSystemResult(response: ApiResponse<*>?) {
        if (response != null) {
            if (response.resultCode != 200) {
                ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
            }
        } else {
            ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
        }
    }

    /**
     * The shimmer is stopped before the response is examined, so it goes away on success and on
     * failure.
     */
    private fun onApprovalConfigLoaded(response: ApiResponse<*>?) {
        view?.findViewById<View>(R.id.workgroupShimmer)?.visibility = View.GONE
        view?.findViewById<ShimmerFrameLayout>(R.id.sflContentInfo)?.stopShimmer()
        if (response != null) {
            when (response.resultCode) {
                200 -> {
                    val data = response.data as CreateApproverUseYnData?
                    if (data?.cfgVal.equals("N")) {
                        view?.findViewById<LinearLayout>(R.id.ll_hide)?.visibility = View.GONE
                        // From here on confirmDiscardOrExit checks only the name field.
                        nameOnlyMode = true
                        view?.findViewById<LinearLayout>(R.id.ll_name)?.visibility = View.VISIBLE
                        view?.findViewById<RelativeLayout>(R.id.header)?.visibility = View.VISIBLE
                        // Storing "N" here is what makes NameTextWatcher take its name-only
                        // branch.
                        approvalConfigValue = (response.data as CreateApproverUseYnData?)?.cfgVal
                        view?.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)?.visibility = View.VISIBLE
                    } else {
                        // Any value other than "N" shows the approver, size and reason section and
                        // the full-form tick.
                        view?.findViewById<RelativeLayout>(R.id.header)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_hide)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_name)?.visibility = View.VISIBLE
                    }
                }
                // 500 and every other code give the same toast, and no section visibility is
                // changed.
                500 -> {
                    ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                }
                else -> {
                    ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                }
            }
        } else {
            ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
        }
    }

    /**
     * Handles the full-form tick; the clicked view is not used.
     */
    private fun onRetrySubmitClick(v: View?) {
        submitWorkGroup()
    }

    /**
     * Name-only submission: the current user's id is sent as the approver, the size is fixed at
     * "10" and the reason is a fixed string, so selectedSize and the reason field play no part.
     */
    private fun onSubmitClick(v: View?) {
        val userId = TokenHolder.token?.user?.userId
        requestCreateWorkGroup(
            userId,
            "10",
            view?.findViewById<DriveEditText>(R.id.workGrpName)!!.text.toString(),
            "....."
        )
    }

    /**
     * performClick opens the approver dropdown; clearing approverTouched lets onApproverFocus
     * update the approver arrow again.
     */
    private fun onApproverSpinnerClick(v: View?) {
        view?.findViewById<Spinner>(R.id.approver)?.performClick()
        approverTouched = false
    }

    /**
     * Enables ivTickWrk only when the trimmed name and the trimmed reason are both non-empty, and
     * otherwise disables it; nothing changes if either field is missing. Both callers check the
     * approver, invalid characters and, from the reason watcher, the reason length before calling
     * this.
     */
    fun updateSubmitButtonState() {
        if (view?.findViewById<DriveEditText>(R.id.workGrpName) != null &&
            view?.findViewById<DriveEditText>(R.id.entertReason) != null
        ) {
            // trim with it <= ' ' removes spaces and control characters at both ends, so a name of
            // only spaces counts as empty.
            if (view?.findViewById<DriveEditText>(R.id.workGrpName)?.text.toString()
                    .trim { it <= ' ' }.isNotEmpty()
            ) {
                if (view?.findViewById<DriveEditText>(R.id.entertReason)?.text.toString()
                        .trim { it <= ' ' }.isNotEmpty()
                ) {
                    enableTick(view?.findViewById<ImageView>(R.id.ivTickWrk))
                    return
                }
            }
            disableTick(view?.findViewById<ImageView>(R.id.ivTickWrk))
        }
    }

    /**
     * Entry point for the full-form tick: it sends at once only when the signed-in user is the
     * chosen approver. Otherwise it asks first, and OK on that sheet sends the same request
     * through onDialogConfirmClick.
     */
    fun submitWorkGroup() {
        if (checkNetworkConnection(0)) {
            val user = TokenHolder.user
            if (user?.userId.equals(approverUserId)) {
                sendCreateWorkGroupRequest(
                    approverUserId,
                    selectedSize,
                    view?.findViewById<DriveEditText>(R.id.workGrpName)!!.text.toString(),
                    view?.findViewById<DriveEditText>(R.id.entertReason)!!.text.toString()
                )
            } else {
                // exitOnConfirm is false, so OK on this sheet sends the request instead of leaving
                // the screen.
                showConfirmDialog(getString(R.string.WG_required_approval), false)
            }
        } else {
            // The retry hides the overlay and calls this method again with the field values
            // present at that moment.
            showNetworkErrorAlert(Runnable {
                view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
                submitWorkGroup()
            })
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun requestCreateWorkGroup(
        approverUserId: String?,
        allocUseSize: String?,
        workGrpName: String,
        reason: String,
    ) {
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.VISIBLE

        if (checkNetworkConnection(0)) {
            val request = CreateWrkGrpRequest(
                allocUseSize!!,
                approverUserId!!,
                workGrpName,
                reason
            )

            // The result goes to onCreateWorkGroupResult, which treats 200 as created with no
            // approval step.
            viewModel.createWorkGroup(request).observe(this, ::onCreateWorkGroupResult)
        } else {
            // The retry rebuilds the name-only arguments from the current user and the current
            // name text, not from the parameters of this call.
            showNetworkErrorAlert(Runnable {
                view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
                val userId = TokenHolder.token?.user?.userId
                requestCreateWorkGroup(
                    userId,
                    "10",
                    view?.findViewById<DriveEditText>(R.id.workGrpName)!!.text.toString(),
                    "....."
                )
            })
        }

    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun sendCreateWorkGroupRequest(
        approverUserId: String?,
        allocUseSize: String?,
        workGrpName: String,
        reason: String,
    ) {
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.VISIBLE
        val request = CreateWrkGrpRequest(
            allocUseSize!!,
            approverUserId!!,
            workGrpName,
            reason
        )
        // The lambda captures approverUserId so that the result handler can tell a self-approved
        // creation from a request sent to someone else.
        viewModel.createWorkGroup(request).observe(this, Observer {
            onApprovalRequestResult(approverUserId, it)
        })
    }

    /**
     * The overlay is hidden first in every case; a null response shows nothing more.
     */
    private fun onCreateWorkGroupResult(response: ApiResponse<*>?) {
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
        if (response != null) {
            when (response.resultCode) {
                200 -> {
                    // On 200 the screen is left and a created toast is shown; 20123 and 20553 show
                    // a sheet whose OK only closes it, so the form stays.
                    if (context is DashboardActivity) {
                        (context as DashboardActivity).navigateUp()
                        ToastHelper.showToast(context, getString(R.string.WG_created))
                    }
                }
                20123 -> showMessageSheet(getString(R.string.WG_already_registered), false)
                20553 -> showMessageSheet(getString(R.string.WG_failed_Alert), false)
                else -> ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * On 200 the message depends on who approves: the current user gets the created toast, anyone
     * else the request-delivered toast, and both then leave the screen.
     */
    private fun onApprovalRequestResult(userId: String?, response: ApiResponse<*>?) {
        view?.findViewById<RelativeLayout>(R.id.progressBarWrkGp)?.visibility = View.GONE
        if (response != null) {
            when (response.resultCode) {
                200 -> {
                    val user = TokenHolder.user
                    if (user?.userId.equals(userId)) {
                        ToastHelper.showToast(context, getString(R.string.WG_created))
                    } else {
                        ToastHelper.showToast(context, getString(R.string.request_delivered))
                    }
                    (context as DashboardActivity).navigateUp()
                }
                // 202 uses exitOnConfirm true, so OK on this sheet also leaves the screen.
                202 -> showMessageSheet(getString(R.string.WG_error_message), true)
                20123 -> showMessageSheet(getString(R.string.WG_already_registered), false)
                20553 -> showMessageSheet(getString(R.string.WG_failed_Alert), false)
                else -> ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * Matches any one of backslash, slash, colon, asterisk, question mark, double quote, angle
     * brackets or the vertical bar, so "a/b" gives true and "plan" gives false.
     */
    private fun hasInvalidChars(input: String): Boolean {
        val regex = Regex("[\\\\/:*?\"<>|]")
        return regex.containsMatchIn(input)
    }

    /**
     * Stores the picked approver's id and label, then re-checks the full-form tick. The position
     * must be valid for approvers, which holds when the adapter was built from the same response.
     */
    override fun onApproverSelected(position: Int, selectedItem: String) {
        approvers!![position].userNm
        approverUserId = approvers!![position].userId
        view?.findViewById<TextView>(R.id.approvertv)?.text = selectedItem
        if (view?.findViewById<DriveEditText>(R.id.workGrpName) != null && view?.findViewById<DriveEditText>(
                R.id.entertReason
            ) != null
        ) {
            if (view?.findViewById<DriveEditText>(R.id.workGrpName)?.text.toString()
                    .trim { it <= ' ' }.isNotEmpty()
            ) {
                // Here the reason must have at least 5 trimmed characters, the same threshold as
                // reasonTooShort: "abcd" keeps the tick disabled and "abcde" enables it, as long
                // as the name is free of invalid characters.
                if (view?.findViewById<DriveEditText>(R.id.entertReason)?.text.toString()
                        .trim().length >= 5 && !hasInvalidName
                ) {
                    enableTick(view?.findViewById<ImageView>(R.id.ivTickWrk))
                } else {
                    disableTick(view?.findViewById<ImageView>(R.id.ivTickWrk))
                }
            } else {
                disableTick(view?.findViewById<ImageView>(R.id.ivTickWrk))
            }
        }
        // Tells the adapter to redraw its rows after the selection.
        approverAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows a sheet with a single OK button; it cannot be cancelled, so the user must press OK.
     * The new sheet replaces the bottomSheetDialog reference.
     */
    private fun showMessageSheet(message: String, exitOnConfirm: Boolean) {
        bottomSheetDialog = BottomSheetDialog(context as DashboardActivity, 0)
        bottomSheetDialog?.window?.setGravity(Gravity.BOTTOM)
        bottomSheetDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        val bottomWindow = bottomSheetDialog?.window
        val layoutParams = bottomWindow!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        val bottomSheetBehavior = bottomSheetDialog?.behavior
        // STATE_EXPANDED opens the sheet fully so the message is visible without dragging.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.text = message
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.text =
            resources.getString(R.string.Ok)
        bottomSheetDialog?.show()
        // exitOnConfirm is passed through, so OK either leaves the screen or only closes the
        // sheet.
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener {
            onDialogConfirmWithCheck(exitOnConfirm, it)
        }
    }

    /**
     * Shows an OK and Cancel sheet. Cancel only dismisses it. OK leaves the screen when
     * exitOnConfirm is true, as in the discard prompt, and sends the create request when it is
     * false, as in the approval prompt.
     */
    private fun showConfirmDialog(message: String, exitOnConfirm: Boolean) {
        bottomSheetDialog = BottomSheetDialog(context as DashboardActivity, 0)
        bottomSheetDialog?.window?.setGravity(Gravity.BOTTOM)
        bottomSheetDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)

        val bottomWindow = bottomSheetDialog?.window
        val layoutParams = bottomWindow!!.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        val bottomSheetBehavior = bottomSheetDialog?.behavior
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTextview)?.text = message
        bottomSheetDialog?.findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE
        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.text =
            resources.getString(R.string.Ok)
        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.text =
            resources.getString(R.string.cancel)
        bottomSheetDialog?.show()

        bottomSheetDialog?.findViewById<Button>(R.id.dialogNegativeButton)?.setOnClickListener {
            onDialogDismissClick(it)
        }

        bottomSheetDialog?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener {
            onDialogConfirmClick(exitOnConfirm, it)
        }
    }

    private fun onDialogDismissClick(v: View?) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * For an exit, navigation happens before the dismiss; otherwise the sheet is only closed.
     */
    private fun onDialogConfirmWithCheck(exitOnConfirm: Boolean, v: View?) {
        if (exitOnConfirm && context != null && context is DashboardActivity) {
            (context as DashboardActivity).navigateUp()
            bottomSheetDialog?.dismiss()
        } else {
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * The request is built from approverUserId, selectedSize and the field text as they are when
     * OK is pressed, not when the sheet was opened.
     */
    private fun onDialogConfirmClick(exitOnConfirm: Boolean, v: View?) {
        bottomSheetDialog?.dismiss()
        if (exitOnConfirm && context != null && context is DashboardActivity) {
            (context as DashboardActivity).navigateUp()
        } else {
            sendCreateWorkGroupRequest(
                approverUserId,
                selectedSize,
                view?.findViewById<DriveEditText>(R.id.workGrpName)!!.text.toString(),
                view?.findViewById<DriveEditText>(R.id.entertReason)!!.text.toString()
            )
        }
    }

    // Scrolls the form so the bottom section stays visible above the keyboard.
    private fun scrollToBottom() {
        // Scrolls to the bottom edge of relall; any exception, such as the !! on a missing view,
        // is caught and printed, so a missing layout does not stop the caller.
        try {
            view?.findViewById<ScrollView>(R.id.scroll_wrk)
                ?.scrollTo(0, view?.findViewById<RelativeLayout>(R.id.relall)!!.bottom)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Only gaining focus scrolls; losing focus does nothing.
     */
    private fun onEditFocusChanged(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            scrollToBottom()
        }
    }

    /**
     * The focus listener does not fire again for a field that already has focus, so a tap on it
     * scrolls here on ACTION_UP. Returning false lets the field still handle the touch.
     */
    private fun onReasonTouch(v: View?, event: MotionEvent?): Boolean {
        if (MotionEvent.ACTION_UP == event!!.action) {
            if (v!!.hasFocus()) {
                scrollToBottom()
            }
        }
        return false
    }

    /**
     * Only touch-down closes the arrow; false leaves the event to the spinner.
     */
    private fun onApproverTextTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            setArrowClosed(view?.findViewById<TextView>(R.id.approverTextView))
        }
        return false
    }

    /**
     * Besides closing the size arrow, this sets approverTouched, which stops onApproverFocus from
     * changing the approver arrow until the approver label is clicked.
     */
    private fun onSpinnerTouched(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            setArrowClosed(view?.findViewById<TextView>(R.id.spinnerTextView))
            approverTouched = true
        }
        return false
    }

    /**
     * Runs for every change of focus on the activity window. Gaining focus sets the size arrow to
     * open, looked up through the activity rather than the fragment view, and any exception is
     * logged with an empty message.
     */
    private fun onSizeSpinnerFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            try {
                val textView = (context as DashboardActivity).findViewById<TextView>(R.id.spinnerTextView)
                textView?.background =
                    resources.getDrawable(R.drawable.ic_arrow_dropdown_open, requireContext().theme)
            } catch (ex: Exception) {
                android.util.Log.e("error", "")
            }
        }
    }

    /**
     * Same as onSizeSpinnerFocusChanged, but for the approver arrow.
     */
    private fun onApproverFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            try {
                val textView = (context as DashboardActivity).findViewById<TextView>(R.id.approverTextView)
                textView?.background =
                    resources.getDrawable(R.drawable.ic_arrow_dropdown_open, requireContext().theme)
            } catch (ex: Exception) {
                android.util.Log.e("error", "")
            }
        }
    }

    /**
     * On gaining focus the approver arrow opens and on losing focus it closes, both only when the
     * view exists and approverTouched is false.
     */
    private fun onApproverFocus(hasFocus: Boolean) {
        if (hasFocus) {
            if (view?.findViewById<TextView>(R.id.approverTextView) != null && !approverTouched) {
                setArrowOpen(view?.findViewById<TextView>(R.id.approverTextView))
            }
        } else if (view?.findViewById<TextView>(R.id.approverTextView) != null && !approverTouched) {
            setArrowClosed(view?.findViewById<TextView>(R.id.approverTextView))
        }
    }

    /**
     * A null view is ignored; the drawable is resolved with the host activity's theme.
     */
    fun setArrowOpen(textView: TextView?) {
        if (textView != null) {
            textView.background = resources.getDrawable(
                R.drawable.ic_arrow_dropdown_open,
                (context as DashboardActivity).theme
            )
        }
    }

    fun setArrowClosed(textView: TextView?) {
        if (textView != null) {
            textView.background = resources.getDrawable(
                R.drawable.ic_arrow_dropdown_close,
                (context as DashboardActivity).theme
            )
        }
    }

    /**
     * The decor view outlives this fragment's view, so without removal both listeners would keep
     * running against a destroyed view. Clearing the fields lets a new view register fresh
     * listeners.
     */
    override fun onDestroyView() {
        if (::window.isInitialized) {
            sizeFocusListener?.let { window.decorView.viewTreeObserver?.removeOnWindowFocusChangeListener(it) }
            approverFocusListener?.let { window.decorView.viewTreeObserver?.removeOnWindowFocusChangeListener(it) }
        }
        sizeFocusListener = null
        approverFocusListener = null
        super.onDestroyView()
    }

    /**
     * Full opacity and enabled; disableTick restores the 0.4 dim value used when the screen opens.
     */
    fun enableTick(tick: ImageView?) {
        tick?.alpha = 1.0f
        tick?.isEnabled = true
    }

    fun disableTick(tick: ImageView?) {
        tick?.alpha = 0.4f
        tick?.isEnabled = false
    }

    /**
     * Decides whether leaving needs a discard prompt; it does nothing unless the fragment is added
     * to a DashboardActivity.
     */
    fun confirmDiscardOrExit() {
        if (isAdded && context != null && context is DashboardActivity) {
            if (!nameOnlyMode) {
                val name = view?.findViewById<DriveEditText>(R.id.workGrpName)?.text?.toString()?.trim()
                // A non-empty name or a chosen approver counts as a change on its own. Otherwise,
                // only reason text or a size other than "10" does. If selectedSize is still null,
                // equals("10") is false, so that case also counts as a change.
                val hasChanges = if (name!!.isEmpty() && approverUserId == null) {
                    val reason =
                        view?.findViewById<DriveEditText>(R.id.entertReason)?.text?.toString()?.trim()
                    // "10" is the first entry in sizeOptions. The Spinner selects position 0 once
                    // its adapter is set, so "10" means the size was left untouched.
                    reason!!.isNotEmpty() || !selectedSize.equals("10")
                } else {
                    true
                }
                // Example: empty name, no approver, empty reason and size "10" give no changes, so
                // the screen closes at once; typing "x" as the reason brings up the discard prompt
                // instead.
                if (hasChanges) {
                    showConfirmDialog(getString(R.string.modificaiton_will_be_deleted), true)
                } else {
                    (context as DashboardActivity).navigateUp()
                }
            } else {
                // In name-only mode only the name field counts: any trimmed text asks first, and
                // an empty name leaves at once.
                val name = view?.findViewById<DriveEditText>(R.id.workGrpName)?.text?.toString()?.trim()
                if (name!!.isNotEmpty()) {
                    showConfirmDialog(getString(R.string.modificaiton_will_be_deleted), true)
                } else {
                    (context as DashboardActivity).navigateUp()
                }
            }
        }
    }

    companion object {

    }
    /**
     * On every edit of the reason it recomputes reasonTooShort, the error label, the full-form
     * tick and the character counter.
     */
    inner class ReasonTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Removing leading and trailing whitespace gives the same result as trim, so the
            // length check ignores surrounding spaces.
            val cleanedText = s.toString().trimStart().trimEnd()

            // Lengths 0 to 4 count as too short, for example "abc" shows the error and disables
            // the tick; the isEmpty check is already covered by the range.
            if (cleanedText.isEmpty() || cleanedText.length in 0..4) {
                view?.findViewById<TextView>(R.id.errorMessageReason)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                reasonTooShort = true
                view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
            } else {
                reasonTooShort = false
                view?.findViewById<TextView>(R.id.errorMessageReason)?.visibility = View.GONE
                // With a reason of 5 or more characters, the tick is enabled only when the name
                // has no invalid characters and an approver is chosen, and then only through
                // updateSubmitButtonState.
                if (hasInvalidName) {
                    view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                    view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
                } else {
                    if (approverUserId.isNullOrEmpty()) {
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
                    } else {
                        updateSubmitButtonState()
                    }
                }
            }
            // The counter shows the trimmed length, so "  ab  " displays "2/512".
            view?.findViewById<TextView>(R.id.reasonChrCount)?.text =
                cleanedText.length.toString() + "/512"
        }
    }

    /**
     * Handles name edits in two ways: name-only mode checks only characters and emptiness, while
     * the full form also takes the reason and approver state into account.
     */
    inner class NameTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (approvalConfigValue == "N") {
                // The counter uses the untrimmed length, so "  ab" shows "4/100".
                view?.findViewById<TextView>(R.id.workGpCount)?.text =
                    s.toString().length.toString() + "/100"
                // In name-only mode an invalid character only shows the error and disables the
                // name-only tick; hasInvalidName is not changed here.
                if (hasInvalidChars(s.toString())) {
                    view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)?.alpha =
                        0.4f
                    view?.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly)?.isEnabled =
                        false
                } else {

                    if (view?.findViewById<DriveEditText>(R.id.workGrpName) != null) {
                        if (view?.findViewById<DriveEditText>(R.id.workGrpName)?.text.toString()
                                .trim { it <= ' ' }.isNotEmpty()
                        ) {
                            enableTick(view?.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly))
                        } else {
                            disableTick(view?.findViewById<ImageView>(R.id.ivTickWrkWithNameOnly))
                        }
                    }

                    view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.GONE
                }


            } else {
                view?.findViewById<TextView>(R.id.workGpCount)?.text =
                    s.toString().length.toString() + "/100"

                // With a short reason the tick stays disabled whatever the name is, but
                // hasInvalidName is still updated so later reason edits see the correct value.
                if (reasonTooShort) {
                    view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                    view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
                    if (hasInvalidChars(s.toString())) {
                        view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.VISIBLE
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
                        hasInvalidName = true
                    } else {
                        hasInvalidName = false
                        view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.GONE
                    }
                } else {
                    // Both branches hand over to validateNameAndUpdateUi, which keeps the tick
                    // disabled while no approver is chosen.
                    if (approverUserId.isNullOrEmpty()) {
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
                        view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
                        validateNameAndUpdateUi(s.toString())
                    } else {
                        validateNameAndUpdateUi(s.toString())
                    }
                }
            }

        }

    }

    /**
     * This sets hasInvalidName when forbidden characters are present. The flag and the error label
     * are cleared whenever the name holds none.
     */
    private fun validateNameAndUpdateUi(s: String) {
        // An invalid character disables the tick whether or not an approver is chosen.
        if (hasInvalidChars(s)) {
            view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
            view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
            hasInvalidName = true
        } else if (approverUserId.isNullOrEmpty()
        ) {
            // A clean name without an approver clears the error but still leaves the tick
            // disabled.
            hasInvalidName = false
            view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.ivTickWrk)?.alpha = 0.4f
            view?.findViewById<ImageView>(R.id.ivTickWrk)?.isEnabled = false
        } else {
            // A clean name with an approver lets updateSubmitButtonState decide from the name and
            // reason being non-empty.
            updateSubmitButtonState()
            hasInvalidName = false
            hasInvalidName = false
            view?.findViewById<TextView>(R.id.errorMessage)?.visibility = View.GONE
        }
    }


}
