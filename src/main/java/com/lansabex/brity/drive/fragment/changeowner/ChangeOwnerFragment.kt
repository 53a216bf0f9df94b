/*
 * Lets the user search for a new owner of a drive item and confirm the transfer. Text typed into
 * the search field reaches ChangeOwnSearchWatcher. Once the trimmed query has at least
 * MIN_SEARCH_LEN characters, the watcher asks UserViewModel for matches and hands them to
 * ChangeOwnerAdapter. Tapping a result calls back into onChangeOwnerClick, which stores
 * targetUserId, swaps the list for a selected-owner card and enables OK; the cancel icon reverses
 * this through showOwnerSearchField. OK builds a payload from targetUserId and the checkbox, asks
 * for confirmation and submits it, then maps the result code to a toast, a retry prompt or the
 * shared error handler.
 */
package com.lansabex.brity.drive.fragment.changeowner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.helper.widget.DriveEditText
import com.lansabex.brity.drive.network.model.NetworkResult
import app.media.files.setInitial
import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.gesture.GestureTouchListener
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.media.files.ImageFileHelper
import app.ui.viewmodel.UserViewModel
import java.util.ArrayList

/**
 * Implements the adapter callback so that taps on rows in the result list arrive in
 * onChangeOwnerClick.
 */
class ChangeOwnerFragment : DriveItemActionsFragment(), ChangeOwnerAdapter.OnChangeOwnerInterface {

    /**
     * Created in registerViewModel during onViewCreated; calls go through ?. and do nothing while
     * it is still null.
     */
    private var changeOwnerViewModel: UserViewModel? = null

    /**
     * Passed to the adapter at setup, then cleared and refilled in place by the search observer
     * before being handed to updateChangeOwnerList.
     */
    private var changeOwnerList: MutableList<ChangeOwnerItem> = mutableListOf()
    private var changeOwnerAdapter: ChangeOwnerAdapter? = null
    /**
     * Trimmed search text from the last afterTextChanged that ran with no owner selected; the
     * observer also reads it to drop responses once the query has fallen below MIN_SEARCH_LEN, and
     * it is sent as the query parameter.
     */
    private var searchKeyVal: String? = null
    /**
     * Id of the chosen owner, or null when nothing is selected; while null the payload is null and
     * OK does nothing.
     */
    private var targetUserId: String? = null


    /* ---------------------------
      Comment: FUNCTIONAL FUNCTIONS
   ---------------------------- */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        mFragment = this
        // Final Touch Event [Activity > Fragment]
        val view = inflater.inflate(R.layout.fragment_change_owner, container, false)
        // Touches on the root view go to a GestureTouchListener bound to this fragment.
        view.setOnTouchListener(GestureTouchListener(requireContext(), this))
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hides the dashboard's bottom view while this screen is attached; other host activities
        // are left as they are.
        if (context is DashboardActivity) context.setBottomViewVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Default UI and the disabled OK button are set before any listener exists, and the view
        // model and adapter are ready before setAccessListener attaches the text watcher.
        setDefaultStateUI()
        requireView().findViewById<ImageView>(ViewIds.ivSend).setVisibility(View.GONE) //Hidden Icon Send
        disableOkEvent()
        registerViewModel()
        setupRecycleViewAccess()
        setAccessListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /* ---------------------------
        Comment: UI FUNCTIONS
     ---------------------------- */
    private fun showAccessRecycleView() {
        // The checkbox and the result list take turns under the search field, so showing one hides
        // the other.
        requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.GONE
    }

    private fun hideAccessRecycleView() {
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.visibility = View.GONE
        requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.GONE
    }

    private fun showNoSearch() {
        // This hides the no-result layout as well as the list and brings back the checkbox, which
        // is the same state an idle search shows.
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.visibility = View.GONE
        requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.visibility = View.VISIBLE
    }

    /**
     * Leaves the checkbox visibility as it was.
     */
    private fun showNoResultRecycleView() {
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.VISIBLE
    }

    private fun releaseChOwnerInfo() {
        // Undoes the lock set when the info dialog opens, so the icon can be tapped again.
        requireView().findViewById<ImageView>(ViewIds.ivInfo)?.isEnabled = true
        requireView().findViewById<ImageView>(ViewIds.ivInfo)?.isFocusable = true
    }

    private fun showOwnerSearchField() {
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.visibility = View.VISIBLE
        // The text is cleared while ivCancelUser is still visible, because it is hidden only
        // further down, so the watcher ignores this change and fires no search.
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.setText("")
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.isEnabled = true
        // Clearing the selection makes payLoadSubmitChangeOwner return null until another row is
        // picked.
        targetUserId = null
        requireView().findViewById<RelativeLayout>(ViewIds.llSearchFieldSelected)?.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.llSearchField)?.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.rlRecycleViewChOwner)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.GONE
        // Focus and keyboard are requested 250 ms later, after the visibility changes above. The
        // callback returns early if the view or context is gone by then, because requireView would
        // otherwise throw.
        Handler(Looper.getMainLooper()).postDelayed({
            if (view == null || context == null) return@postDelayed
            requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(requireView().findViewById<DriveEditText>(ViewIds.etSearchChange), 0)
            requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.setSelection(0)
        }, 250)
        requireView().findViewById<ImageView>(ViewIds.ivCancelUser)?.visibility = View.GONE
        disableOkEvent()
    }

    private fun enableOkEvent() {
        requireView().findViewById<Button>(ViewIds.btnOk)?.isEnabled = true
        // Full opacity marks the enabled state; disableOkEvent pairs isEnabled false with 0.6.
        requireView().findViewById<Button>(ViewIds.btnOk)?.alpha = 1F
    }

    private fun disableOkEvent() {
        requireView().findViewById<Button>(ViewIds.btnOk)?.isEnabled = false
        requireView().findViewById<Button>(ViewIds.btnOk)?.alpha = 0.6F
    }

    companion object{
        /**
         * Minimum trimmed query length. For example, "a" clears the list, while "ab " trims to
         * "ab" (length 2) and triggers a search.
         */
        const val MIN_SEARCH_LEN = 2
    }

    private fun setDefaultStateUI() {
        requireView().findViewById<ImageView>(ViewIds.ivInfo)?.visibility = View.VISIBLE
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.requiredField = false
        // Starts checked, so isDataEmitted counts unchecking it as an unsaved change, and the
        // payload sends "Y" unless the user unchecks it.
        requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.isChecked = true
        requireView().findViewById<TextView>(ViewIds.toolbar_title)?.text = resources.getString(R.string.change_owner)
        requireView().findViewById<ImageView>(ViewIds.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.visibility = View.GONE
        requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.llNoSearchChangeOwner)?.visibility = View.GONE
    }


    /* ---------------------------
       Comment: USER ACTIONS
     ---------------------------- */
    private fun setAccessListener() {
        requireView().findViewById<ImageView>(ViewIds.ivInfo)?.setOnClickListener(object :
            DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // The icon stays disabled while the guide dialog is up; only action 1001 from that
                // dialog re-enables it.
                requireView().findViewById<ImageView>(ViewIds.ivInfo)?.isEnabled = false
                requireView().findViewById<ImageView>(ViewIds.ivInfo)?.isFocusable = false
                showAlertDialog(null, getString(R.string.change_owner_guide),
                    null, null, object : ActionHandler {
                        override fun performAction(action: Int) {
                            if (action == 1001) {
                                releaseChOwnerInfo()
                            }
                        }
                    })
            }
        })

        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.addTextChangedListener(ChangeOwnSearchWatcher())

        requireView().findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener(object :
            DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                onBackPressAccess()
            }
        })

        // Cancel runs the same unsaved-changes check as back, but through a plain listener.
        requireView().findViewById<Button>(ViewIds.btnCancel)?.setOnClickListener {
            onBackPressAccess()
        }

        // Drops the chosen owner and reopens the search field.
        requireView().findViewById<ImageView>(ViewIds.ivCancelUser)?.setOnClickListener {
            showOwnerSearchField()
        }

        requireView().findViewById<Button>(ViewIds.btnOk)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // Nothing is submitted until an owner is chosen, because the payload is null while
                // targetUserId is null; in that case this listener does not reset alreadyClicked.
                if (checkClickState(alreadyClicked)) {
                    if (payLoadSubmitChangeOwner() != null) {
                        submitChangeOwnerWithMessage()

                        // Allow clicking again after a short delay
                        v.postDelayed({
                            alreadyClicked = false
                        }, 500)
                    }
                }
            }
        })
    }

    /**
     * Leaves through DashboardActivity.navigateUp. When isDataEmitted reports input it first asks
     * for confirmation, and only action 1001 from that dialog navigates.
     */
    fun onBackPressAccess() {
        if (isAdded && context != null) {
            if (isDataEmitted()) {
                showAlertDialog(null, getString(R.string.changeOwner_not_save_message),
                    null, getString(R.string.cancel),
                    object : ActionHandler {
                        override fun performAction(action: Int) {
                            if (action == 1001) {
                                (context as DashboardActivity).navigateUp()
                            }
                        }
                    })
            } else {
                (context as DashboardActivity).navigateUp()
            }
        }
    }

    private fun isDataEmitted(): Boolean {
        // True when the trimmed search text is non-empty or the checkbox is unchecked; for
        // example, "  " with the box checked gives false, so back leaves without a prompt.
        return requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.text?.toString()?.trim()!!.isNotEmpty()
            || requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn)?.isChecked == false
    }


    /* ---------------------------
     Comment: ADAPTER FUNCTIONS
    ---------------------------- */
    private fun setupRecycleViewAccess() {
        // The adapter gets this fragment as its click callback; LinearLayoutManager lays rows out
        // vertically by default.
        changeOwnerAdapter = ChangeOwnerAdapter(this, changeOwnerList)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.rvFaqList)?.adapter = changeOwnerAdapter
    }

    /**
     * Switches from search mode to selected-owner mode: the id is stored, the list is hidden, the
     * search field is disabled and the cancel icon is shown. The visible cancel icon also keeps
     * the text watcher from searching until the selection is cleared.
     */
    override fun onChangeOwnerClick(changeOwnerNm: String, deptNm: String, changeOwnerItem: ChangeOwnerItem) {
        targetUserId = changeOwnerItem.id
        hideAccessRecycleView()
        requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.isEnabled = false
        requireView().findViewById<ImageView>(ViewIds.ivCancelUser)?.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.llSearchFieldSelected)?.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.llSearchField)?.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.rlRecycleViewChOwner)?.visibility = View.GONE


            // With no photo path, the initials view is shown, with the name (or "" when it is
            // null) set as its tag before setInitial runs; otherwise the profile image is loaded
            // from the path and userId.
            if (changeOwnerItem.userPhotoFilePathVal.isNullOrBlank()) {
                requireView().findViewById<ImageView>(ViewIds.ivUserIcon).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tvInitialOwner).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvInitialOwner)
                    .setTag(changeOwnerItem.name ?: "")
                requireView().findViewById<TextView>(ViewIds.tvInitialOwner)
                    .setInitial()
            } else {
                requireView().findViewById<ImageView>(ViewIds.ivUserIcon).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvInitialOwner).visibility = View.GONE
                // Take Profile Information
                ImageFileHelper.loadProfileImage(
                    requireView().findViewById(ViewIds.ivUserIcon),
                    changeOwnerItem.userPhotoFilePathVal,
                    changeOwnerItem.userId,
                )
            }
            requireView().findViewById<TextView>(ViewIds.tvSelectedOwner)?.text = changeOwnerNm
            requireView().findViewById<TextView>(ViewIds.tvSelectedDeptName).text = deptNm
            // OK is enabled only here, once targetUserId holds the chosen id.
            enableOkEvent()
    }


    /* ---------------------------
     Comment: TEXTWATCHER
    ---------------------------- */
    inner class ChangeOwnSearchWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        /**
         * Only this callback does work; the other two are empty.
         */
        override fun afterTextChanged(s: Editable) {
            // Search only while no owner is selected
            if (requireView().findViewById<ImageView>(ViewIds.ivCancelUser)?.visibility != View.VISIBLE) {
                // The adapter gets the query for highlighting before the request is sent; below
                // the minimum, the list is emptied and the idle state shown without any request.
                searchKeyVal = requireView().findViewById<DriveEditText>(ViewIds.etSearchChange)?.text?.toString()?.trim()
                if ((searchKeyVal ?: "").length >= MIN_SEARCH_LEN) {
                    changeOwnerAdapter?.updateHighLightTextOwner(searchKeyVal!!)
                    getChangeOwnerInstantList()
                } else {
                    changeOwnerList.clear()
                    showNoSearch()
                }
            }
        }
    }


    /* ---------------------------
      Comment: Interact with API
     ---------------------------- */
    private fun registerViewModel() {
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        changeOwnerViewModel = ViewModelProvider(this)[UserViewModel::class.java]
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun getChangeOwnerInstantList() {
        // Each search observes a new LiveData from instantSearchChangeOwner, with the fragment
        // itself as lifecycle owner. When offline, a network alert offers to retry the same
        // search.
        if (ApiClientFactory.isNetworkAvailable(0)) {
            requireView().findViewById<ProgressBar>(ViewIds.progress_bar_chOwner)?.visibility = View.VISIBLE
            changeOwnerViewModel?.instantSearchChangeOwner(getChangeOwnerParams())
                ?.observe(this) {
                    requireView().findViewById<ProgressBar>(ViewIds.progress_bar_chOwner)?.visibility = View.GONE

                    // If an owner was picked while the request was in flight, the list stays
                    // hidden.
                    if (targetUserId == null) {
                        showAccessRecycleView()
                    }

                    // The query is checked again when the response arrives; if it was shortened
                    // below the minimum in the meantime, the response is dropped and the idle
                    // state shown.
                    if ((searchKeyVal ?: "").length < MIN_SEARCH_LEN) {
                        changeOwnerList.clear()
                        showNoSearch()
                    } else {
                        // Null data leaves the list and views unchanged, while an empty result
                        // shows the no-result layout.
                        it?.data?.let { changeOwnerData ->
                            changeOwnerList.clear()
                            changeOwnerList.addAll(changeOwnerData)
                            if (changeOwnerList.size > 0) {
                                // The cast holds because mutableListOf creates a
                                // java.util.ArrayList on the JVM.
                                changeOwnerAdapter?.updateChangeOwnerList(changeOwnerList as ArrayList<ChangeOwnerItem>)
                            } else {
                                showNoResultRecycleView()
                            }
                        }
                    }
                }
        } else {
            showNetworkErrorAlert(Runnable {
                getChangeOwnerInstantList()
            }, null)
        }
    }

    /**
     * Shows the changeOwner_C2 confirmation; the first lambda submits and the second does nothing.
     * An offline retry reruns this method, so the confirmation appears again.
     */
    private fun submitChangeOwnerWithMessage() {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            val userFriendlyMessage = getString(R.string.changeOwner_C2)
            showGenericAlert("", userFriendlyMessage,
                {
                    submitChangeOwner()
                }, {})
        } else {
            showNetworkErrorAlert(Runnable {
                submitChangeOwnerWithMessage()
            }, null)
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun submitChangeOwner() {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            showGenericProgress(true)
            // The payload is rebuilt here, so the checkbox state at the moment of confirming is
            // what gets sent.
            changeOwnerViewModel?.submitChangeOwner(payLoadSubmitChangeOwner()!!)
                ?.observe(this) { apiResponse ->
                    hideGenericProgress()
                    // Progress is hidden before this check, so a null response just ends the wait
                    // with no message.
                    apiResponse?.let { response ->

                        val resultCode = response.resultCode
                        // The numeric code is turned into a string and mapped to a NetworkResult.
                        // Success shows a toast and closes the screen, a network error offers to
                        // resubmit, the path-length result shows its own toast, and every other
                        // value goes to ApiErrorHandler.
                        val result = NetworkResult.fromResultCode(resultCode.toString())
                        when (result) {
                            NetworkResult.SUCCESS -> {
                                ToastHelper.showToast(context, getString(R.string.changeOwner_T1))
                                finish()
                            }

                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert(Runnable {
                                    submitChangeOwner()
                                }, null)
                            }
                            NetworkResult.EVENT_COMMON_PROCESS_EXCEED_MAX_PATH_LENGTH ->
                                ToastHelper.showToast(context, getString(R.string.changeOwnwer_exceeded_permit))
                            else -> ApiErrorHandler.handleApiError(resultCode.toString(), null)
                        }
                    }
                }
        } else {
            showNetworkErrorAlert(Runnable {
                submitChangeOwner()
            }, null)
        }
    }

    /**
     * Returns null unless an owner is selected. Otherwise cleanShareYn is "Y" when the checkbox is
     * checked and "N" when not; for example, a checked box with id "u1" gives targetUserId "u1"
     * and cleanShareYn "Y".
     */
    private fun payLoadSubmitChangeOwner(): ChangeOwnerPayload? {
        if (targetUserId != null) {
            val changeOwnerPayload = ChangeOwnerPayload()
            changeOwnerPayload.cleanShareYn = if (requireView().findViewById<CheckBox>(ViewIds.cbChangeOwn).isChecked) "Y" else "N"
            changeOwnerPayload.targetUserId = targetUserId
            return changeOwnerPayload
        }
        return null
    }

    private fun getChangeOwnerParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // A null searchKeyVal sends an empty map, while "ab" gives {query=ab}.
        if (searchKeyVal != null) params["query"] = searchKeyVal!!
        return params
    }

}
