/*
 * Builds a form that asks an administrator to change the retention or expiration date of one or
 * more drive items, or, for the compliance type, to accept them without a date, and then sends
 * that request. onViewCreated reads the items, the request type and an item index from the
 * arguments. It adjusts labels and hidden sections for the type, wires the listeners, and starts
 * loading administrators and reasons through UserViewModel LiveData. The loaded lists live in
 * fields that the spinner adapters share. The flags for an open picker or a fixed reason steer
 * what the loaders and updateSubmitState do. Submitting builds either a workgroup-folder request
 * or a list request and sends it through DriveApiViewModel. On success it posts the items to the
 * activity-scoped DriveOperationViewModel and navigates up.
 */
package com.lansabex.brity.drive.activity.activitybase.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ChangeRetReqWrkgrpFolder
import com.lansabex.brity.drive.data.common.ChangeRetentionRequest
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.ReasonModel
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.helper.widget.AppSpinner
import com.lansabex.brity.drive.helper.widget.BottomSheetListView
import app.drive.list.adapter.MyFilesAdapter
import app.recent.list.ReasonSpinnerAdapter as ReasonListAdapter
import app.share.adapter.ReasonSpinnerAdapter
import app.share.adapter.UserSpinnerAdapter
import app.auth.TokenHolder
import app.crash.Constants
import app.drive.databinding.FragmentChangeRetentionBinding
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.DateSetListener
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.download.ui.ConfirmClickListener
import app.download.ui.DepartmentSpinnerListener
import app.download.ui.DriveItemActionsFragment
import app.download.ui.EmojiInputFilter
import app.download.ui.ReasonSpinnerListener
import app.download.ui.ReasonTextWatcher
import app.download.ui.ResetClickListener
import app.ui.toast.ToastHelper
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.UserViewModel
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The unchecked-cast suppression covers the casts of argument and response data to typed lists.
 * The lifecycle lint suppression covers LiveData observers that use the fragment itself, not its
 * view lifecycle, as owner.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "DEPRECATION")
@SuppressLint("FragmentLiveDataObserve")
class ChangeRetentionFragment : DriveItemActionsFragment() {

    /**
     * Created once in onViewCreated to hold the reason list. showFileListDialog shows it and
     * onReasonItemClick dismisses it.
     */
    var bottomSheet: BottomSheetDialog? = null
    /**
     * This adapter wraps the same reasons list object that handleReasons refills, so that list
     * must be changed in place with clear and addAll, never reassigned.
     */
    lateinit var reasonSpinnerAdapterChangeRetention: ReasonSpinnerAdapter
    /**
     * This adapter wraps the admins list object itself, so onAdministratorsLoaded clears and
     * refills that list rather than replacing it.
     */
    lateinit var spinnerAdapterChangeRetention: UserSpinnerAdapter
    var driveOperationViewModel: DriveOperationViewModel? = null
    var userViewModel: UserViewModel? = null
    /**
     * True while the user wants the administrator picker open. The loaders use it to reopen the
     * spinner once data arrives, and it sets the arrow rotation: 180 degrees when open, 0 when
     * closed.
     */
    var isAdminSpinnerOpen: Boolean = false
    /**
     * Set by showFileListDialog and cleared when a reason is picked or the spinner closes.
     * handleReasons reopens the reason spinner if it is still set when data lands.
     */
    var isReasonSpinnerOpen: Boolean = false
    var isSelecting: Boolean = false
    /**
     * Index into driveItems of the item whose drive name is shown in the header and whose ids are
     * sent in workgroup requests. It comes from the request_pos argument.
     */
    var position: Int = 0
    /**
     * Starts as today plus one month minus one day and is handed to the date dialog. For example,
     * opened on the 10th of a month, it points at the 9th of the next month.
     */
    lateinit var calendar: Calendar
    /**
     * Set to true when any reason other than the free-text one is picked, and only ever set to
     * true within this class. Whether a fixed reason still counts therefore hinges on
     * fixedOverride, which the free-text pick turns off.
     */
    var isReasonFixed: Boolean = false
    var fixedOverride: Boolean = false

    var listView: ListView? = null

    lateinit var driveItems: ArrayList<DriveItem>
    /**
     * The earliest date the dialog offers: now plus one day, set in onViewCreated.
     */
    var minDateMillis: Long = 0

    /**
     * The default date from applyDefaultDate. It stays 0 when the user configuration gives no
     * positive period.
     */
    var selectedDateMillis: Long = 0
    var admins: ArrayList<User> = arrayListOf()
    var reasons: ArrayList<ReasonModel> = arrayListOf()
    /**
     * -1 means nothing has been picked. Both submit paths need an administrator index of 0 or
     * more. They also read reasons[selectedReasonIndex], so a reason must have been picked or that
     * lookup fails.
     */
    var selectedAdminIndex: Int = -1
    var selectedReasonIndex: Int = -1
    /**
     * Replaced in onViewCreated by the request_type argument, or by an empty string when that
     * argument is absent. The code branches on compliance, WORKGROUP_RETENTION_DATE and
     * EXPIRATION.
     */
    var requestType: String = "EXPIRATION"
    /**
     * Filled by onSearchTargetLoaded from the first administrator call, then passed to the second
     * call and to the list request. Workgroup requests keep the empty starting value.
     */
    var searchTarget: String? = ""

    /**
     * The cast requires the host to be DashboardActivity. The bottom bar is hidden once this
     * screen attaches.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mFragment = this
        val binding: FragmentChangeRetentionBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_change_retention, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet's behavior is set to expanded so it opens at full height. Its list view is
        // looked up here so showFileListDialog can later attach an adapter to it.
        bottomSheet = BottomSheetDialog(requireContext(), 0)
        bottomSheet?.setContentView(R.layout.bottom_sheet_spinner)
        listView = bottomSheet?.findViewById<BottomSheetListView>(R.id.listViewBtmSheet)
        val behavior: BottomSheetBehavior<FrameLayout>? =
            bottomSheet?.behavior
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // These three arguments are expected. A missing item list fails the cast, and
        // requireArguments throws when the fragment has no arguments at all.
        driveItems =
            arguments?.getSerializable("retention_items") as ArrayList<DriveItem>
        requestType = arguments?.getString("request_type")?:""
        position = requireArguments().getInt("request_pos")
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivTick)?.visibility = View.VISIBLE

        // Compliance hides the modified-date label, the calendar row, its label and its spacer,
        // because compliance requests send null as the date. The other types keep them visible.
        when (requestType) {
            "compliance" -> {
                requireView().findViewById<TextView>(R.id.tvCategoryName).text = getString(R.string.non_compliance_files)
                requireView().findViewById<TextView>(R.id.tvModifiedExpirationDateLabel).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlCalender).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvCalenderLabel).visibility = View.GONE
                requireView().findViewById<Space>(R.id.spaceModifiedDate).visibility = View.GONE
                (requireView().findViewById<TextView>(R.id.toolbar_title)).text = getString(R.string.file_exception_request)

            }

            "WORKGROUP_RETENTION_DATE" -> {

                (requireView().findViewById<TextView>(R.id.toolbar_title)).text =
                    getString(R.string.change_retention_period)
            }

            else -> {
                (requireView().findViewById<TextView>(R.id.tvCategoryName)).text =
                    getString(R.string.to_be_expired_files)
                (requireView().findViewById<TextView>(R.id.toolbar_title)).text = getString(R.string.file_change_request)

            }
        }

        calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        // This sets the initial date label and selectedDateMillis from the configured period.
        applyDefaultDate()

        val modifiedName: String
        // With several items, the full list goes to rvFiles. The header shows one drive name,
        // except for types other than workgroup and EXPIRATION. For those, three items read as the
        // name, the and_symbol string, 2 and the others string, and View all is shown.
        if (driveItems.size > 1) {
            requireView().findViewById<RecyclerView>(R.id.rvFiles).layoutManager =
                LinearLayoutManager(context)
            val myFilesAdapter = MyFilesAdapter(requireContext(), null, "")
            myFilesAdapter.sortIndex = 0
            requireView().findViewById<RecyclerView>(R.id.rvFiles).adapter = myFilesAdapter
            myFilesAdapter.replaceItems(driveItems)
            if (requestType == "WORKGROUP_RETENTION_DATE") {
                (requireView().findViewById<TextView>(R.id.tvViewAll)).visibility =
                    View.INVISIBLE
                // position must be a valid index into driveItems, and that item must have a drive,
                // or !! throws.
                modifiedName = getDriveName(driveItems[position].drive!!)
            } else if(requestType == "EXPIRATION"){
                (requireView().findViewById<TextView>(R.id.tvViewAll)).visibility =
                    View.INVISIBLE
                modifiedName = getDriveName(driveItems[position].drive!!)

            }else{
                (requireView().findViewById<TextView>(R.id.tvViewAll)).visibility =
                    View.VISIBLE
                val name = getDriveName(driveItems[position].drive!!)
                modifiedName =
                    "$name ${getString(R.string.and_symbol)} ${driveItems.size - 1} ${getString(R.string.others)}"
            }
        } else {
            (requireView().findViewById<TextView>(R.id.tvViewAll)).visibility = View.INVISIBLE
            modifiedName = getDriveName(driveItems[position].drive!!)
        }
        val selectedFilesLabel: String
        val modifiedExpiryDateLabel: String
        // Workgroup requests relabel the fields for a workspace and show llInfo. Every other type
        // keeps the file labels and hides llInfo.
        if (requestType == "WORKGROUP_RETENTION_DATE") {
            selectedFilesLabel = getString(R.string.workspace_name)
            modifiedExpiryDateLabel = getString(R.string.chg_exp_date)
            requireView().findViewById<LinearLayout>(R.id.llInfo).visibility = View.VISIBLE
        } else {
            selectedFilesLabel = getString(R.string.selected_files)
            modifiedExpiryDateLabel =
                getString(R.string.modified_expiration_date)
            requireView().findViewById<LinearLayout>(R.id.llInfo).visibility = View.GONE
        }
        (requireView().findViewById<TextView>(R.id.tvSelectedFileLabel)).text =
            selectedFilesLabel
        (requireView().findViewById<TextView>(R.id.tvModifiedExpirationDateLabel)).text =
            modifiedExpiryDateLabel
        (requireView().findViewById<TextView>(R.id.tvFileName)).text = modifiedName

        spinnerAdapterChangeRetention = UserSpinnerAdapter(admins)
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator).adapter =
            spinnerAdapterChangeRetention
        reasonSpinnerAdapterChangeRetention = ReasonSpinnerAdapter(reasons)
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason).adapter =
            reasonSpinnerAdapterChangeRetention
        // Reapplies each spinner's current position with animation off. This happens before the
        // selection listeners are attached further down.
        val reasonPosition =
            requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason).selectedItemPosition
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason)
            .setSelection(reasonPosition, false)
        val adminPosition =
            requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator).selectedItemPosition
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator)
            .setSelection(adminPosition, false)
        // Sets the tick's enabled state and icon from the fields as they stand now, before any
        // administrator or reason has loaded.
        updateSubmitState()
        minDateMillis = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
        // Scoped to the activity, so the item list posted in onRequestDelivered is visible to
        // anything that gets this ViewModel from the same activity.
        driveOperationViewModel = if (activity != null) {
            ViewModelProvider(requireActivity())
                .get(DriveOperationViewModel::class.java)
        } else {
            null
        }
        // The touch handler lets the reason field scroll its own text inside a scrolling parent.
        requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).setOnTouchListener { v, event ->
            disallowParentIntercept(v, event)
        }

        // When offline, only the progress bar is hidden. Because admins stays empty, a later tap
        // on the administrator row runs loadAdministratorsInitial again.
        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            loadAdministratorsInitial()
        } else {
            requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE

        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(ResetClickListener(this))
        requireView().findViewById<ImageView>(R.id.ivTick)?.setOnClickListener(ConfirmClickListener(this))
        // View all shows the llFileList overlay, and a tap on the overlay hides it again.
        requireView().findViewById<TextView>(R.id.tvViewAll)?.setOnClickListener { showLayoutFileList(this,it) }
        requireView().findViewById<LinearLayout>(R.id.llFileList)?.setOnClickListener {hideView(it) }

        requireView().findViewById<ImageView>(R.id.ivCalender)?.setOnClickListener { onCalendarClick(this,it) }
        requireView().findViewById<ConstraintLayout>(R.id.clDocumentAdministrator)?.setOnClickListener {
            onAdministratorClick(this,it )
        }

        // The reason row opens the bottom-sheet list through showFileListDialog, not the reason
        // spinner itself.
        requireView().findViewById<ConstraintLayout>(R.id.clDocumentReason)
            .setOnClickListener {
                onReasonClick(this,it)
            }

        // These listeners only run when the spinner closes. They clear the open flags so the
        // loaders stop reopening the pickers.
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator)
            .setSpinnerEventsListener(adminSpinnerListener)

        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason)
            .setSpinnerEventsListener(reasonSpinnerListener)

        // Taps in the bottom-sheet list go to onReasonItemClick, which fills the reason label and
        // sets the fixed-reason flags.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, itemView, index, id ->
            onReasonItemClick(this, parent, itemView, index, id)
        }

        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason).onItemSelectedListener = ReasonSpinnerListener(this)
        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator)?.onItemSelectedListener =
            DepartmentSpinnerListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.etEnterReason)?.addTextChangedListener(ReasonTextWatcher(this))
        // Typed reasons are capped at 500 characters and also pass through EmojiInputFilter.
        val emojiFilter = EmojiInputFilter()
        requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).filters =
            arrayOf(InputFilter.LengthFilter(500), emojiFilter)
        // Compliance requests load reasons through getReasonDataNonCp, while all other types use
        // getReasonData. When offline, the alert's retry runs the matching retry function, and its
        // dismiss action is a no-op.
        if (requestType == "compliance") {
            if (ApiClientFactory.instance.isNetworkAvailable(0)) {
                loadReasonNonCp()
            } else {
                requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.GONE
                showNetworkErrorAlert(
                    { retryReasonNonCp(this) },
                    { dismissReasonError() }
                )
            }
        } else {

        if (ApiClientFactory.instance.isNetworkAvailable(0)) {

            loadReasonData()
        }else{
            requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.GONE
            showNetworkErrorAlert(
                { retryLoadReasonData(this) },
                { dismissAdminError() }
            )
        }
        }
    }
    /**
     * For most types this is a two-step load. The first call returns a search target, which
     * onSearchTargetLoaded stores before calling fetchAdministrators. Workgroup requests skip that
     * step and fetch with the current searchTarget.
     */
    fun loadAdministratorsInitial() {
        requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.VISIBLE
        // userViewModel is created here, and fetchAdministrators relies on it. ViewModelProvider
        // on this fragment returns the same instance on later calls, so the reason loaders share
        // it.
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        if (requestType == "WORKGROUP_RETENTION_DATE") {
            fetchAdministrators(searchTarget)
        } else {
            userViewModel?.getUserRequestDocumentAdministratorData(requestType)
                ?.observe(this) { onSearchTargetLoaded(this, it) }
        }
    }

    /**
     * Adds the user's configured period to today, trying days, then months, then years, and uses
     * the first value that is a positive integer. For example, an empty day value and a month
     * value of 6 give today plus six months. If every value is empty or not positive,
     * selectedDateMillis and the label are left as they were. A non-empty value that is not an
     * integer makes toInt throw.
     */
    fun applyDefaultDate() {
        val user = TokenHolder.user
        val cstdPrdDD: String? = user?.config?.userCstdMap?.cstdPrdDD
        val cstdPrdMM: String? = user?.config?.userCstdMap?.cstdPrdMM
        val cstdPrdYY: String? = user?.config?.userCstdMap?.cstdPrdYY

        val defaultCalendar = Calendar.getInstance()
        // The label is a four-digit year, a month and a day joined by hyphens. submitChangeRequest
        // strips the hyphens for workgroup requests.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        when {
            !cstdPrdDD.isNullOrEmpty() && cstdPrdDD.toInt() > 0 -> {
                defaultCalendar.add(Calendar.DATE, cstdPrdDD.toInt())
                selectedDateMillis = defaultCalendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvCalender).text = dateFormat.format(
                    Date(
                        selectedDateMillis
                    )
                )
            }

            !cstdPrdMM.isNullOrEmpty() && cstdPrdMM.toInt() > 0 -> {
                defaultCalendar.add(Calendar.MONTH, cstdPrdMM.toInt())
                selectedDateMillis = defaultCalendar.timeInMillis
                // The label shows the computed default date
                requireView().findViewById<TextView>(R.id.tvCalender).text = dateFormat.format(
                    Date(
                        selectedDateMillis
                    )
                )
            }

            !cstdPrdYY.isNullOrEmpty() && cstdPrdYY.toInt() > 0 -> {
                defaultCalendar.roll(Calendar.YEAR, cstdPrdYY.toInt())
                selectedDateMillis = defaultCalendar.timeInMillis
                requireView().findViewById<TextView>(R.id.tvCalender).text = dateFormat.format(
                    Date(
                        selectedDateMillis
                    )
                )
            }
        }
    }

    /**
     * Worked case: with an administrator shown and a typed reason of two spaces, abc and two
     * spaces, the trimmed length is 3, which is under 5, so the tick stays disabled. Typing hello
     * instead enables it. The date-only rule compares requestType with the localized
     * to_be_expired_files text.
     */
    fun updateSubmitState() {
        // Holds the administrator label's text, not a length. An empty label counts as no
        // administrator chosen.
        val categoryNameLength = requireView().findViewById<TextView>(R.id.tvDocumentAdministrator).text.toString()

        /**
         * if an administrator is selected, a reason is entered and the trimmed reason length is greater than or equal to 5
         * it will update true otherwise false.
         * if "To be expired files" is the request type, only the expiry date is checked to be not empty.
         * a fixed reason always enables submitting.
         */
        var dateValid =
            categoryNameLength.isNotEmpty() && !requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).text.toString().isBlank(
            ) && requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).text.toString().trim(
            ).toString().length >= 5
        if (requestType == getString(R.string.to_be_expired_files)) {
            dateValid = requireView().findViewById<TextView>(R.id.tvCalender).text.toString().isNotEmpty()
        }

        // Both flags are needed. Picking the free-text reason clears fixedOverride, so text
        // validation applies again.
        if (isReasonFixed && fixedOverride) {
            dateValid = true
        }

        // When invalid, the tick stops taking clicks and switches to the disabled icon.
        requireView().findViewById<ImageView>(R.id.ivTick)?.isEnabled = dateValid
        if (dateValid) {
            requireView().findViewById<ImageView>(R.id.ivTick)?.setImageResource(R.drawable.ic_toolbar_done_blue)
        } else {
            requireView().findViewById<ImageView>(R.id.ivTick)?.setImageResource(R.drawable.ic_toolbar_done_blue_disable)
        }
    }



    /**
     * Shows the reason progress bar and routes the result through onReasonNonCpLoaded into
     * handleReasons, which hides the bar again.
     */
    fun loadReasonNonCp() {
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.VISIBLE
        userViewModel?.getReasonDataNonCp()?.observe(this) { onReasonNonCpLoaded(this, it) }
    }

    /**
     * Same flow as loadReasonNonCp, using the general reason call and onReasonDataLoaded.
     */
    fun loadReasonData() {
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.VISIBLE
        userViewModel?.getReasonData()?.observe(this) { onReasonDataLoaded(this, it) }
    }

    /**
     * Sends requestType and searchTarget, with null sent as an empty string, and hands the result
     * to onAdministratorsLoaded. If userViewModel were still null, nothing would be sent and the
     * progress bar would stay visible.
     */
    fun fetchAdministrators(searchTarget: String?) {
        requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.VISIBLE
        userViewModel?.getUserRequestDocumentAdministratorData(requestType, searchTarget.orEmpty())
            ?.observe(this) {
                onAdministratorsLoaded(this, it)
            }
    }

    /**
     * Waits half a second, 500 ms, on the main thread before finishing. The view check skips the
     * finish if the view was destroyed in the meantime.
     */
    fun scheduleRequestDelivered() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (view != null) onRequestDelivered(this)
        }, DateUtils.SECOND_IN_MILLIS / 2)
    }

    /**
     * The context check stops a detached fragment from casting null. The host must be
     * DashboardActivity.
     */
    fun navigateBack() {
        if (getContext() != null) {
            (context as DashboardActivity).navigateUp()
        }
    }

    /**
     * Back works one level at a time. An open file-list overlay is closed first, and only when the
     * overlay is already hidden does the screen navigate up.
     */
    fun dismissFileListOrGoBack() {
        //For hiding keyboard, if user press back button from file list
        val keyboardEntry = requireView().findViewById<AppCompatEditText>(R.id.etEnterReason)
        // Requires the host to be a BaseActivity.
        val imm: InputMethodManager = (context as BaseActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(keyboardEntry.windowToken, 0)

        if (requireView().findViewById<LinearLayout>(R.id.llFileList).visibility == View.VISIBLE) requireView().findViewById<LinearLayout>(
            R.id.llFileList
        ).visibility = View.GONE
        else {
            navigateBack()
        }
    }

    /**
     * Reacts only when the flag is set. It then clears the flag, so the arrow always ends at 0
     * degrees.
     */
    val adminSpinnerListener = object : AppSpinner.SpinnerEventsListener {
        override fun onSpinnerClosed(spinner: AppSpinner?) {
            if(isAdminSpinnerOpen) {
                isAdminSpinnerOpen = false
                requireView().findViewById<AppCompatImageView>(R.id.iVDropDown).rotation =
                    if (isAdminSpinnerOpen) 180F else 0F
            }
        }
    }

    /**
     * Only clears the flag. The reason arrow is reset by onReasonItemClick instead.
     */
    val reasonSpinnerListener = object : AppSpinner.SpinnerEventsListener {
        override fun onSpinnerClosed(spinner: AppSpinner?) {
            if (isReasonSpinnerOpen) isReasonSpinnerOpen = false
        }
    }

    /**
     * Passes the code to ApiErrorHandler as a string. Confirming shows a toast: the forbidden
     * string for HTTP 403, otherwise the server message. With a null message nothing is shown.
     * Cancelling calls submitChangeRequest again with the current form state.
     */
    fun showError(code: Int, message: String?) {
        ApiErrorHandler.handleApiError(code.toString(), object : ActionCallback {
            override fun onConfirm() {
                if (message != null) {
                    if (code == HttpURLConnection.HTTP_FORBIDDEN) {

                        // context!! requires the fragment to still be attached when the handler
                        // confirms.
                        ToastHelper.showToast(context!!, getString(R.string.IOFFICE_FORBIDDEN))

                    } else {
                        ToastHelper.showToast(context!!, message)
                    }

                }
            }

            override fun onCancel() {
                submitChangeRequest(this@ChangeRetentionFragment)
            }
        })
    }

    /**
     * A 200 response with data replaces the shared reasons list in place and reopens the spinner
     * if the user asked for it before the data arrived. A 200 with null data changes nothing,
     * including the progress bar. A null response is ignored. Any other code hides the progress
     * bar, reports the error and sets the arrow from the flag.
     */
    fun handleReasons(response: ApiResponse<ArrayList<ReasonModel>>?) {
        if (response != null) {
            if (response.resultCode == 200) {
                val data = response.data
                if (data != null) {
                    reasons.clear()
                    reasons.addAll(data)
                    reasonSpinnerAdapterChangeRetention.notifyDataSetChanged()
                    requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.GONE
                    if (isReasonSpinnerOpen) {
                        requireView().findViewById<AppSpinner>(R.id.spinnerDocumentReason).performClick()
                    }
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.pbReason).visibility = View.GONE
                showError(response.resultCode, response.message)
                requireView().findViewById<AppCompatImageView>(R.id.iVReasonDropDown).rotation =
                    if (isReasonSpinnerOpen) 180F else 0F
            }
        }
    }

    /**
     * Shows the reasons in the bottom sheet. Each call builds a fresh adapter over the current
     * reasons list, and listView must have been found in onViewCreated. It marks the reason picker
     * open and turns its arrow to 180 degrees.
     */
    fun showFileListDialog() {
        val reasonListAdapter =
            ReasonListAdapter(requireContext(), reasons)
        listView!!.adapter = reasonListAdapter

        bottomSheet?.setCancelable(true)
        isReasonSpinnerOpen = true
        requireView().findViewById<AppCompatImageView>(R.id.iVReasonDropDown).rotation = if(isReasonSpinnerOpen) 180F else 0F
        bottomSheet?.show()
    }

    /**
     * These static handlers take the fragment as a parameter and read and write its public fields.
     * They are called from the listeners and observers set up in the instance methods.
     */
    companion object {
        @JvmStatic
        fun disallowParentIntercept(v: View, event: MotionEvent): Boolean {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            return false
        }

        @JvmStatic
        fun onFolderSubmitted(fragment: ChangeRetentionFragment, it: ApiResponse<*>) {
            it .also {
                if (it.resultCode == 200) {
                    fragment.scheduleRequestDelivered()
                } else {
                    fragment.showError(it.resultCode, it.message)
                    fragment.hideCircularProgress()
                }
            }
        }

        @JvmStatic
        fun onFolderSubmittedSecond(fragment: ChangeRetentionFragment, it: ApiResponse<*>) {
            it.also {
                if (it.resultCode == 200) {
                    fragment.scheduleRequestDelivered()
                } else {
                    fragment.showError(it.resultCode, it.message)
                    fragment.hideCircularProgress()
                }
            }
        }

        @JvmStatic
        fun onListSubmitted(fragment: ChangeRetentionFragment, it: ApiResponse<*>) {
            it .also {
                if (it.resultCode == 200) {
                    fragment.scheduleRequestDelivered()
                } else {
                    fragment.showError(it.resultCode, it.message)
                    fragment.hideCircularProgress()
                }
            }
        }

        @JvmStatic
        fun onListSubmittedSecond(fragment: ChangeRetentionFragment, it: ApiResponse<*>) {
            it .also {
                if (it.resultCode == 200) {
                    fragment.scheduleRequestDelivered()

                } else {
                    fragment.showError(it.resultCode, it.message)
                    fragment.hideCircularProgress()
                }
            }
        }
        @JvmStatic
        fun onCalendarClick(fragment: ChangeRetentionFragment, it: View) {
            fragment.applyDefaultDate()
            fragment.openCalendarDialog(object : DateSetListener {
                override fun onDateSet(selectedDate: String) {
                    fragment.requireView().findViewById<TextView>(R.id.tvCalender).text = selectedDate
                    fragment.updateSubmitState()
                }

            }, fragment.minDateMillis, fragment.selectedDateMillis, fragment.requireView().findViewById<TextView>(R.id.tvCalender).text.toString(), fragment.calendar)
        }

        @JvmStatic
        fun onSearchTargetLoaded(fragment: ChangeRetentionFragment, response: ApiResponse<Any>?) {
            if (response != null) {
                if (response.resultCode == 200) {
                    fragment.searchTarget = response.data as String?
                    fragment.requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE
                    fragment.fetchAdministrators(fragment.searchTarget)
                } else {
                    fragment.requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE
                    fragment.showError(response.resultCode, response.message)
                }
            }
        }

        @JvmStatic
        fun onAdministratorsLoaded(fragment: ChangeRetentionFragment, response: ApiResponse<Any>?) {
            if (response != null) {
                when (response.resultCode) {
                    200 -> {
                        response.data.also { it ->
                            if (it != null) {
                                fragment.requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE

                                fragment.admins.clear()
                                fragment.admins.addAll(it as ArrayList<User>)
                                fragment.spinnerAdapterChangeRetention.notifyDataSetChanged()

                                if (fragment.isAdminSpinnerOpen) {
                                    fragment.requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator).performClick()
                                }
                            }
                        }
                    }
                    else -> {
                        fragment.requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE

                        fragment.isAdminSpinnerOpen = false
                        fragment.showError(response.resultCode, response.message)
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.iVDropDown).rotation =
                            if (fragment.isAdminSpinnerOpen) 180F else 0F
                    }
                }
            }
            // Runs for every outcome, including a null response or null data, so the administrator
            // progress bar is hidden whenever this returns normally.
            fragment.requireView().findViewById<ProgressBar>(R.id.pbAdministrators).visibility = View.GONE

        }

        @JvmStatic
        fun onAdministratorClick(fragment: ChangeRetentionFragment, it: View) {
            fragment.isAdminSpinnerOpen = true
            if (fragment.admins.size == 0) {
                fragment.loadAdministratorsInitial()
            } else {
                fragment.requireView().findViewById<AppSpinner>(R.id.spinnerDocumentAdministrator).performClick()
            }
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iVDropDown).rotation =
                if (fragment.isAdminSpinnerOpen) 180F else 0F
        }

        @JvmStatic
        fun onReasonClick(fragment: ChangeRetentionFragment, it: View) {
            fragment.showFileListDialog()

        }

        @JvmStatic
        fun onRequestDelivered(fragment: ChangeRetentionFragment) {
            val keyboardEntry = fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason)
            val imm: InputMethodManager =
                (fragment.context as BaseActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(keyboardEntry.windowToken, 0)
            fragment.driveOperationViewModel?.driveItems?.postValue(fragment.driveItems)
            fragment.hideCircularProgress()
            ToastHelper.showToast(fragment.requireContext(), fragment.getString(R.string.request_delivered))
            fragment.navigateBack()
        }

        @JvmStatic
        fun onReasonItemClick(
            fragment: ChangeRetentionFragment,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).setText("")
            fragment.selectedReasonIndex = position
            fragment.isReasonSpinnerOpen = false

            if (fragment.reasons[position].key == Constants.actionEtc) {
                fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvTextCounter).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvReasonNote).visibility =
                    View.VISIBLE
                fragment.fixedOverride = false
                fragment.updateSubmitState()
            } else {
                fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.tvTextCounter).visibility =
                    View.GONE
                fragment.requireView().findViewById<TextView>(R.id.tvReasonNote).visibility =
                    View.GONE
                fragment.fixedOverride = true
                fragment.isReasonFixed = true
                fragment.updateSubmitState()
            }

            fragment.requireView().findViewById<TextView>(R.id.tvDocumentReason).text =
                fragment.reasons[position].message
            fragment.requireView().findViewById<TextView>(R.id.tvDocumentReason).text =
                fragment.reasons[position].message
            // The sheet is dismissed after the label is set. Both the open flag and the arrow are
            // reset, so a later tap opens the sheet fresh.
            fragment.bottomSheet?.dismiss()
            fragment.isReasonSpinnerOpen = false
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iVReasonDropDown).rotation =
                if (fragment.isReasonSpinnerOpen) 180F else 0F
            Log.e("value--", fragment.reasons[position].message)
        }

        /**
         * There are two paths. With a fixed reason and a selected administrator, the selected
         * reason's message is sent.
         * Otherwise an administrator must be selected, the date label must not be blank and the
         * typed reason must not be empty, and the trimmed typed text is sent. If neither holds,
         * nothing is sent.
         */
        @JvmStatic
        fun submitChangeRequest(fragment: ChangeRetentionFragment) {
            if (fragment.isReasonFixed && fragment.fixedOverride && fragment.selectedAdminIndex >= 0) {

                // Each branch shows progress before sending. The result handlers either hide it on
                // failure or finish through scheduleRequestDelivered.
                fragment.showCircularProgress()

                if (fragment.requestType == "WORKGROUP_RETENTION_DATE") {
                    // The workgroup request covers only the item at position. It carries the
                    // administrator's userId and the date label without hyphens, so year-month-day
                    // becomes eight digits. It also carries the item's onpstId and objtId and the
                    // picked reason's message.
                    val request = ChangeRetReqWrkgrpFolder(
                        fragment.admins[fragment.selectedAdminIndex].userId!!,
                        fragment.requireView().findViewById<TextView>(R.id.tvCalender).text.toString().replace("-", ""),
                        fragment.driveItems[fragment.position].drive?.onpstId!!,
                        fragment.driveItems[fragment.position].drive?.objtId,
                        fragment.reasons[fragment.selectedReasonIndex].message
                    )

                    ViewModelProvider(fragment)[DriveApiViewModel::class.java]
                        .sendChgRetentionReqWrkGrpFolder(fragment.requestType, request)
                        .observe(fragment) { onFolderSubmitted(fragment, it) }
                } else {
                    // Collects objtId from each item, skipping items that have no drive or no id.
                    val drives = ArrayList<String>()
                    for (i in 0 until fragment.driveItems.size) {
                        fragment.driveItems[i].drive?.objtId?.let { drives.add(it) }
                    }

                    // Compliance sends null as the date, while other types send the label as
                    // shown, with hyphens. searchTarget and the reason key are sent as well.
                    val request = ChangeRetentionRequest(
                        fragment.admins[fragment.selectedAdminIndex].userId!!,
                        if (fragment.requestType == "compliance") null else fragment.requireView().findViewById<TextView>(
                            R.id.tvCalender
                        ).text.toString(),
                        drives,
                        fragment.reasons[fragment.selectedReasonIndex].message,
                        fragment.searchTarget,
                        fragment.reasons[fragment.selectedReasonIndex].key
                    )
                    ViewModelProvider(fragment)[DriveApiViewModel::class.java]
                        .sendChangeRetentionRequest(fragment.requestType, request)
                        .observe(fragment) { onListSubmitted(fragment, it) }

                }
            } else if (fragment.selectedAdminIndex >= 0 && !fragment.requireView().findViewById<TextView>(R.id.tvCalender).text.toString().isBlank() &&
                fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).text.toString().trim()
                    .toString().isNotEmpty()
            ) {

                fragment.showCircularProgress()

                if (fragment.requestType == "WORKGROUP_RETENTION_DATE") {

                    // The same workgroup request as in the fixed-reason path, with the typed reason.
                    val request = ChangeRetReqWrkgrpFolder(
                        fragment.admins[fragment.selectedAdminIndex].userId!!,
                        fragment.requireView().findViewById<TextView>(R.id.tvCalender).text.toString().replace("-", ""),
                        fragment.driveItems[fragment.position].drive?.onpstId!!,
                        fragment.driveItems[fragment.position].drive?.objtId,
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).text.toString().trim()
                    )

                    ViewModelProvider(fragment)[DriveApiViewModel::class.java]
                        .sendChgRetentionReqWrkGrpFolder(fragment.requestType, request)
                        .observe(fragment) { onFolderSubmittedSecond(fragment, it) }

                } else {
                    // Here every item must have a drive and an objtId, because !! throws
                    // otherwise.
                    val drives = ArrayList<String>()
                    for (i in 0 until fragment.driveItems.size) {
                        drives.add(fragment.driveItems[i].drive!!.objtId!!)
                    }


                    // The reason key still comes from reasons[selectedReasonIndex], so a reason
                    // must be picked even when the typed text is sent as the message.
                    val request = ChangeRetentionRequest(
                        fragment.admins[fragment.selectedAdminIndex].userId!!,
                        if (fragment.requestType == "compliance") null else fragment.requireView()
                            .findViewById<TextView>(R.id.tvCalender).text.toString(),
                        drives,
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.etEnterReason).text.toString().trim().toString(),
                        fragment.searchTarget,
                        fragment.reasons[fragment.selectedReasonIndex].key
                    )

                    ViewModelProvider(fragment)[DriveApiViewModel::class.java]
                        .sendChangeRetentionRequest(fragment.requestType, request)
                        .observe(fragment) { onListSubmittedSecond(fragment, it) }

                }
            }
        }

        @JvmStatic
        fun retryLoadReasonData(fragment: ChangeRetentionFragment) {
            fragment.loadReasonData()
        }

        @JvmStatic
        fun retryReasonNonCp(fragment: ChangeRetentionFragment) {
            fragment.loadReasonNonCp()
        }



        /**
         * Shows the overlay that lists every selected item. dismissFileListOrGoBack and hideView
         * close it.
         */
        @JvmStatic
        fun showLayoutFileList(fragment: ChangeRetentionFragment, it: View) {
            fragment.requireView().findViewById<LinearLayout>(R.id.llFileList).visibility = View.VISIBLE
        }
        /**
         * Empty dismiss action passed to the compliance offline alert.
         */
        @JvmStatic
        fun dismissReasonError() {
        }
        /**
         * Empty dismiss action passed to the general-reason offline alert.
         */
        @JvmStatic
        fun dismissAdminError() {
        }

        @JvmStatic
        fun onReasonDataLoaded(fragment: ChangeRetentionFragment, response: ApiResponse<Any>) {
            fragment.handleReasons(response as ApiResponse<ArrayList<ReasonModel>>)

        }

        @JvmStatic
        fun hideView(it: View) {
            it.visibility = View.GONE
        }

        @JvmStatic
        fun onReasonNonCpLoaded(fragment: ChangeRetentionFragment, response: ApiResponse<Any>) {
            fragment.handleReasons(response as ApiResponse<ArrayList<ReasonModel>>)
        }
    }
}
