/*
 * Collects a new partner's details, approver, language and optional expiration date into the
 * RegisterPartnerModel held by the base class, then submits them. onAttach creates that model and
 * the view model and starts watching the approver lookup. onViewCreated then wires the header,
 * calendar, click listeners and per-field text watchers once. The watchers copy each field into
 * the model, and edits in the other fields or taps on the department, language and expiration
 * controls re-check the email through emailActionAfterNonFocus. The tick button runs
 * performRegisterPartner, which posts the form and, when the signed-in user is also the approver,
 * follows with an approval request for the returned request id.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.auth.TokenHolder
import com.lansabex.brity.drive.data.partner.RegisterPartnerModel
import app.drive.ui.dialog.PartnerLanguageDialog
import com.lansabex.brity.drive.helper.widget.DriveEditText
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.callback.DateSetListener
import app.drive.viewmodel.DepartmentSearchViewModel
import com.lansabex.brity.drive.network.model.NetworkResult
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.security.storage.AppPreferences
import app.ui.click.DebouncedClickListener
import util.validation.CollectionUtils
import java.util.Locale

/**
 * Fragment used for the partner registration process screen
 */
class RegPartnerAccFragment : BaseRegPartnerAccFragment(), ActionListener {


    /**
     * Inflated only once. onCreateView hands back this same view on later calls, so the text
     * already typed and the listeners attached to it stay in place.
     */
    lateinit var viewPartner: View


    /**
     * Adds one RegisterPartnerWatcher to each input, bound to that same field so afterTextChanged
     * can branch on its id. It also sets each DriveEditText's flags: the email needs email
     * validation, both names are required, both positions are optional, the English fields accept
     * English only, and the company field is marked as such. setFragmentType(this) passes the
     * fragment to every field.
     */
    private fun etListenerWatcher() {
        requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)))
        requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)?.emailValidateRequired =
            true

        requireView().findViewById<DriveEditText>(R.id.etPartnerName)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etPartnerName)))
        requireView().findViewById<DriveEditText>(R.id.etPartnerName)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etPartnerName)?.requiredField = true
        requireView().findViewById<DriveEditText>(R.id.etPosition)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etPosition)))
        requireView().findViewById<DriveEditText>(R.id.etPosition)?.requiredField = false
        requireView().findViewById<DriveEditText>(R.id.etPosition)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etPartnerNameEn)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etPartnerNameEn)))
        requireView().findViewById<DriveEditText>(R.id.etPartnerNameEn)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etPartnerNameEn)?.requiredField = true
        requireView().findViewById<DriveEditText>(R.id.etPartnerNameEn)?.setIsEngOnly(true)
        requireView().findViewById<DriveEditText>(R.id.etPositionEn)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etPositionEn)))
        requireView().findViewById<DriveEditText>(R.id.etPositionEn)?.requiredField = false
        requireView().findViewById<DriveEditText>(R.id.etPositionEn)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etPositionEn)?.setIsEngOnly(true)
        requireView().findViewById<DriveEditText>(R.id.etCompany)
            ?.addTextChangedListener(RegisterPartnerWatcher(requireView().findViewById<DriveEditText>(R.id.etCompany)))
        requireView().findViewById<DriveEditText>(R.id.etCompany)?.setFragmentType(this)
        requireView().findViewById<DriveEditText>(R.id.etCompany)?.companyField = true
        // The company field has its special-character check off, and afterTextChanged likewise
        // stores company text without the containsInvalidChars test the other fields use.
        requireView().findViewById<DriveEditText>(R.id.etCompany)?.specialCharCheck=false


    }

    /**
     * Sets up every click target on the form, each receiving taps through onSingleClick of
     * DebouncedClickListener. Back and submit act at once. The department, language-info, language
     * and expiration controls first call emailActionAfterNonFocus, so moving from the email field
     * to one of them starts the server check of the typed address.
     */
    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivBack)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    onBackPress()
                }
            })

        requireView().findViewById<ImageView>(R.id.ivTick)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    performRegisterPartner()
                }
            })
        // add team link
        requireView().findViewById<LinearLayout>(R.id.llTeamDepartment)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                // The email check is started before the department search screen opens.
                override fun onSingleClick(v: View) {
                    emailActionAfterNonFocus()
                    (context as DashboardActivity).navigateTo(
                        R.id.searchDepFragment
                    )
                }
            })
        requireView().findViewById<ImageView>(R.id.ivLangInfo)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    emailActionAfterNonFocus()
                    val alertMessage = getString(R.string.lang_info)
                    // Passing null as negativeText leaves the info alert with a single button.
                    showAlertDialog(message = alertMessage, negativeText = null)
                }
            })

        requireView().findViewById<LinearLayout>(R.id.llLang)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    emailActionAfterNonFocus()
                    // Any dialog still registered under the tag "regPartner" is removed in the
                    // same transaction before the new one is shown, so the old one is not left
                    // attached beside the new one. The current selectedLangPos goes in as
                    // "itemPosition"; it is the position last stored by performAction.
                    val languageDialog = PartnerLanguageDialog()
                    val ft = childFragmentManager.beginTransaction()
                    val prev = childFragmentManager.findFragmentByTag("regPartner")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    val bundle = Bundle()
                    bundle.putInt("itemPosition", selectedLangPos)
                    languageDialog.arguments = bundle
                    languageDialog.show(ft, "regPartner")
                }
            })

        // The knox account choice records userIfYn on the model and toggles the expiration block.
        // rbExits always hides it and stores "Y", while rbNone stores "N" and may show it.
        // isExpCalenderClick is set to true for either choice.
        val group = requireView().findViewById<RadioGroup>(R.id.rGButtonKnoxAccount)
        group?.setOnCheckedChangeListener { radioGroup, i ->
            val button = radioGroup.findViewById<View>(i) as RadioButton

            emailActionAfterNonFocus()
            isExpCalenderClick = true
            when (i) {
                R.id.rbExits -> {
                    requireView().findViewById<LinearLayout>(R.id.llExpirationHeader)?.visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlExpirationCalender)?.visibility =
                        View.GONE
                    registerPartnerModel?.userIfYn = "Y"
                }

                R.id.rbNone -> {
                    registerPartnerModel?.userIfYn = "N"
                    // The expiration fields are shown only for rbNone and only when subcontractorExpireDateRequiredYn
                    // equals "Y", ignoring case; null counts as "". Otherwise they stay as they
                    // were.
                    if ((BaseApplication.subcontractorExpireDateRequiredYn ?: "").equals(
                            "Y",
                            true
                        )
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.llExpirationHeader)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.rlExpirationCalender)?.visibility =
                            View.VISIBLE
                    }
                }
            }
            button.isChecked
        }

        // Opens the date picker seeded with the date currently shown and bounded by
        // minExpDatePartner and maxExpDatePartner. The picked date string is written both to
        // tvPartnerExpDate and to expirationDate, so the label and the submitted value match.
        requireView().findViewById<RelativeLayout>(R.id.rlExpirationCalender)
            ?.setOnClickListener(object :
                DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    emailActionAfterNonFocus()
                    isExpCalenderClick = true
                    val listener = object : DateSetListener {
                        override fun onDateSet(date: String) {
                            requireView().findViewById<TextView>(R.id.tvPartnerExpDate).text =
                                date
                            registerPartnerModel?.expirationDate = date
                        }
                    }
                    val expDate =
                        requireView().findViewById<TextView>(R.id.tvPartnerExpDate).text.toString()
                    openCalendarDialog(
                        listener,
                        minExpDatePartner, maxExpDatePartner,
                        expDate, calendarPartnerExp!!
                    )
                }
            })
    }

    /**
     * Observes the approver lookup with this fragment as lifecycle owner. On SUCCESS with non-null
     * data it stores the approver's display name and userId. On USER_NOT_EXIST it stores that
     * result's codeValue in partnerApproverId in place of a user id, a marker that
     * performRegisterPartner tests to block submission. Any other code goes to ApiErrorHandler.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun observePartnerApprover() {
        partnerViewModel?.let {

            it.getPartnerApproverData().observe(this, {
                val networkResult: NetworkResult = NetworkResult.fromResultCode(
                    it.resultCode.toString()
                )
                when (networkResult) {
                    NetworkResult.SUCCESS -> {
                        val data = it.data as PartnerApproverModelUser?
                        if (data != null) {
                            val userNm = data.userNm
                            val userEngNm = data.userEngNm
                            // ko_KR (exact) or any Chinese locale picks userNm; any other default
                            // locale, including plain ko, uses userEngNm. A null name becomes "".
                            partnerApproverName =
                                if (Locale.getDefault() == Locale.KOREA || Locale.getDefault().language == Locale.CHINESE.language)
                                    (userNm ?: "") else userEngNm ?: ""
                            partnerApproverId = data.userId
                        }
                    }

                    NetworkResult.USER_NOT_EXIST -> {
                        partnerApproverId = NetworkResult.USER_NOT_EXIST.codeValue
                    }

                    else -> ApiErrorHandler.handleApiError(it.resultCode.toString(), null)
                }

            })
        }
    }

    /**
     * Sends the approval step for a request already created by observerRegisterPartner. Progress
     * shows before the call and is hidden after whatever result arrives. SUCCESS clears the model,
     * shows the registered toast and navigates up. NETWORK_ERROR offers a retry that calls this
     * method again with the same payload, which starts a new observation.
     */
    private fun observerFinalProcessRegisterPartner(payload: ProcessPayLoad) {
        showGenericProgress(false)
        partnerViewModel?.let {
            it.getProcessPartnerFormData(payload).observe(this, {
                val networkResult: NetworkResult = NetworkResult.fromResultCode(
                    it.resultCode.toString()
                )
                when (networkResult) {
                    NetworkResult.SUCCESS -> {
                        registerPartnerModel = null
                        showToastWithDelay(
                            context as BaseActivity,
                            getString(R.string.partner_registred_message), 5L
                        )
                        (context as DashboardActivity).navigateUp()
                    }

                    NetworkResult.NETWORK_ERROR -> {
                        showNetworkErrorAlert({
                            observerFinalProcessRegisterPartner(payload)
                        }, null)
                    }

                    // Shows the same message performRegisterPartner uses when the approver id
                    // holds the USER_NOT_EXIST code.
                    NetworkResult.USER_NOT_EXIST -> showAlertDialog(
                        message =
                        getString(R.string.approver_not_process_req_partner),
                        positive = getString(R.string.close),
                        negativeText = null, actionHandler = null
                    )

                    else -> ApiErrorHandler.handleApiError(it.resultCode.toString(), null)
                }

                hideGenericProgress()
            })
        }

    }

    /**
     * Posts the form payload for the current tenant, using "" when no tenant id is stored. With
     * isSelfApprove, the response's reqId goes straight into observerFinalProcessRegisterPartner
     * as an "APPROVAL" payload. Without it, the model is cleared and the screen closes with a
     * success toast. When no network is available nothing is sent, and the alert's retry calls
     * this method again with the same arguments.
     */
    private fun observerRegisterPartner(
        payLoad: ArrayList<Any>,
        isSelfApprove: Boolean
    ) {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            showGenericProgress(false)
            partnerViewModel?.let {
                it.getPostPartnerFormData(
                    AppPreferences.getTenantId() ?: "",
                    payLoad
                ).observe(this, {
                        val networkResult: NetworkResult = NetworkResult.fromResultCode(
                            it.resultCode.toString()
                        )
                        when (networkResult) {
                            NetworkResult.SUCCESS -> {

                                // Example: a response whose reqId is "R1" becomes
                                // ProcessPayLoad(["R1"], "APPROVAL"), which approves the request
                                // just created.
                                if (isSelfApprove) {
                                    (it.data as RegisterPartnerModelResponse?)?.let { it1 ->
                                        if (it1.reqId != null) {
                                            observerFinalProcessRegisterPartner(
                                                ProcessPayLoad(
                                                    arrayListOf(it1.reqId),
                                                    "APPROVAL"
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    // The model is cleared before navigateUp, so the entered data
                                    // for this finished registration is dropped.
                                    registerPartnerModel = null
                                    (context as DashboardActivity).navigateUp()
                                    showToastWithDelay(
                                        context as BaseActivity,
                                        getString(R.string.partner_reg_success), 5L
                                    )
                                }
                            }

                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert({
                                    observerRegisterPartner(
                                        payLoad,
                                        isSelfApprove
                                    )
                                }, null)
                            }

                            else -> {
                                // Any result other than SUCCESS or NETWORK_ERROR gets the generic
                                // error alert, not ApiErrorHandler as in the other observers.
                                showAlertDialog(
                                    message = getString(R.string.something_went_wrong),
                                    positive = getString(R.string.Ok), negativeText = null, actionHandler = null
                                )
                            }
                        }

                        // Progress is hidden after every result, including the case where the
                        // retry alert is shown.
                        hideGenericProgress()

                    })
            }
        } else {
            showNetworkErrorAlert({ observerRegisterPartner(payLoad, isSelfApprove) }, null)
        }


    }
    /**
     * Passes the email field's current text to validateEmail; when the field cannot be found,
     * nothing runs.
     */
    private fun performEmailAction() {
        val etPartnerEmailId =
            requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)
        etPartnerEmailId?.let {
            // No request is sent unless emailVerified is true on the field.
            if (it.emailVerified) {
                validateEmail(it.text.toString())
            }
        }
    }
    /**
     * Chooses the submit path from partnerApproverId, which observePartnerApprover fills. If the
     * signed-in user's id equals it, the form is posted without confirmation and then approved by
     * that same user. If it holds the USER_NOT_EXIST code, an alert takes the place of submission.
     * Otherwise a confirmation naming the approver comes first. A missing token yields a null user
     * id that never equals the approver id, and a null approver id is compared as "".
     */
    private fun performRegisterPartner() {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            val isSelfUserApprover =
                TokenHolder.getToken()?.user?.userId == partnerApproverId ?: ""
            if (isSelfUserApprover) {
                if (isValidPartnerForm()) {
                    val payLoad = payLoadParamsPartnerRegistration()!!
                    observerRegisterPartner(payLoad, true)
                }

            } else if (partnerApproverId == NetworkResult.USER_NOT_EXIST.codeValue) {
                showAlertDialog(
                    message = getString(R.string.approver_not_process_req_partner),
                    positive = getString(R.string.close), negativeText = null, actionHandler = null
                )
            } else {
                if (isValidPartnerForm()) {
                    // Every "%@" in partner_reg_confirm_message is replaced by the approver name.
                    // For example, a text "Send to %@?" with name "A" gives "Send to A?". A null
                    // name is replaced by "".
                    val confirmMessage =
                        getString(
                            R.string.partner_reg_confirm_message
                        ).replace(
                            "%@",
                            partnerApproverName ?: ""
                        )
                    // The empty second lambda is the negative action, so cancelling posts nothing.
                    showGenericAlert(getString(R.string.Confirm), confirmMessage, {
                        val payLoad = payLoadParamsPartnerRegistration()!!
                        observerRegisterPartner(payLoad, false)
                    }, {})
                }


            }
        } else {
            showNetworkErrorAlert({ performRegisterPartner() }, null)
        }

    }

    /**
     * Asks the server whether loginid is free as a login id for the current tenant, using "" when
     * no tenant id is stored. NETWORK_ERROR and a missing connection both offer a retry with the
     * same loginid.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun validateEmail(loginid: String) {
        // Earlier verification is cleared before the request. Only a SUCCESS result sets
        // isEmailAvailable and the model email again, so a failed or pending check leaves both
        // unset.
        isEmailAvailable = false
        registerPartnerModel?.email = null
        if (ApiClientFactory.isNetworkAvailable(0)) {
            partnerViewModel?.let {
                val tenantId = AppPreferences.getTenantId() ?: ""
                it.getValidateEmailData(tenantId, loginid).observe(this, {
                    if (it != null) {
                        val networkResult: NetworkResult = NetworkResult.fromResultCode(
                            it.resultCode.toString()
                        )
                        when (networkResult) {
                            NetworkResult.SUCCESS -> {
                                isEmailAvailable = true
                                registerPartnerModel?.email = loginid
                            }

                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert({ validateEmail(loginid) }, null)
                            }

                            // A duplicate shows email_already_exist on the email field and leaves
                            // isEmailAvailable false.
                            NetworkResult.USER_DUPLICATED_USER_LOGIN_ID -> {
                                showErrorWarning(
                                    requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId),
                                    getString(R.string.email_already_exist)
                                )
                            }

                            else -> ApiErrorHandler.handleApiError(it.resultCode.toString(), null)
                        }
                        // After each non-null result the form is checked again with the email
                        // state just set.
                        isValidPartnerForm()
                    }

                })

            }

        } else {
            showNetworkErrorAlert({ validateEmail(loginid) }, null)
        }
    }

    /**
     * Called from every watcher except the email one and from several click targets. While the
     * email field has focus nothing is sent; once focus is elsewhere the check runs through
     * performEmailAction. Each keystroke in another field can therefore start a new server check.
     */
    fun emailActionAfterNonFocus() {
        val email = requireView().findViewById<DriveEditText>(R.id.etPartnerEmailId)
        email?.let {
            if (!email.isFocused) {
                performEmailAction()
            }
        }
    }

    /**
     * Hides the bottom navigation and resets the partner registration state.
     */
    override fun onAttach(context: Context) {
        // Setup runs before any view exists, so registerPartnerModel and partnerViewModel are
        // ready when the watchers and listeners wired in onViewCreated use them. The approver
        // lookup is observed from here, so its answer may arrive before the form is drawn.
        super.onAttach(context)
        (context as? DashboardActivity)?.setBottomViewVisible(false)
        // Resets shared BaseApplication values: sessionKey becomes the partner_department string
        // and offline becomes false, which lets the watchers hide field errors. Stored department
        // items are cleared in place, and selectedDeptId and uploadPath are set to null.
        BaseApplication.sessionKey = context.getString(R.string.partner_department)
        registerPartnerModel = RegisterPartnerModel()
        BaseApplication.offline = false
        (BaseApplication.departmentItems as ArrayList<SearchDepartmentItem>?)?.clear()
        partnerViewModel =
            ViewModelProvider(this)[DepartmentSearchViewModel::class.java]
        BaseApplication.selectedDeptId = null
        BaseApplication.uploadPath = null
        observePartnerApprover()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragment = this
        // A later call, after the view was destroyed, returns this same view object instead of
        // inflating a new one.
        if (!this::viewPartner.isInitialized) {
            viewPartner = inflater.inflate(R.layout.fragment_reg_partner_acc, container, false)
        }

        return viewPartner
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isFragmentValInit keeps the reused view from being wired twice. Without it, each new
        // onViewCreated would add another set of text watchers to the same fields, and every
        // afterTextChanged branch would run several times per edit. The bottom view is hidden on
        // every call, outside the guard.
        if (!isFragmentValInit) {
            isFragmentValInit = true
            initHeaderToolBar()
            initCalender()
            setConfigUI()
            initListener()
            etListenerWatcher()
            hideErrorWarning(null)
        }
        (context as? DashboardActivity)?.setBottomViewVisible(false)
    }

    /**
     * ActionListener callback. It stores the chosen position for the next language dialog and
     * splits action at commas: the first part becomes the shown label and the second the model
     * language. For example, "Label,code" shows "Label" and stores "code"; any parts after the
     * second are ignored.
     */
    override fun performAction(action: String, position: Int) {
        selectedLangPos = position
        val tempArray =
            action.split(",")

        requireView().findViewById<TextView>(R.id.languageTextViewRegister)?.text =
            tempArray[0]
        registerPartnerModel?.language = tempArray[1]
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Watcher bound to one field. All the fragment's watchers are instances of this class and
     * differ only in editText.
     */
    inner class RegisterPartnerWatcher(val editText: EditText) :
        TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Hide error warning when user start typing
            if (!BaseApplication.offline) {
                hideErrorWarning(editText)
            }
        }

        override fun afterTextChanged(s: Editable) {
            val value = editText.text.toString()


            // Each field's model value is cleared first and set again only when the new text
            // passes, so an edit that makes a valid value invalid leaves null, not the old value.
            // For example, typing "Lee" stores "Lee"; deleting every character stores null.
            when (editText.id) {
                R.id.etPartnerEmailId -> {
                    // Any email edit drops the stored email, which validateEmail sets again only
                    // on SUCCESS. It also dims the tick button to 0.4 alpha and disables it.
                    registerPartnerModel?.email = null
                    val ivTick = requireView().findViewById<ImageView>(R.id.ivTick)
                    ivTick?.alpha = 0.4f
                    ivTick?.isEnabled = false
                }
                R.id.etPartnerName -> {
                    // Editing this field means focus is off the email field, so the email check
                    // can run here.
                    emailActionAfterNonFocus()
                    registerPartnerModel?.name = null
                    // The model keeps the text only when it is non-empty and containsInvalidChars returns false.
                    // Otherwise the field stays null.
                    if (value.isNotEmpty() && !CollectionUtils.containsInvalidChars(value)) {
                        registerPartnerModel?.name = value
                    }
                }
                R.id.etPosition -> {
                    registerPartnerModel?.position = null
                    emailActionAfterNonFocus()
                    if (value.isNotEmpty() && !CollectionUtils.containsInvalidChars(value)) {
                        registerPartnerModel?.position = value
                    }
                }
                R.id.etPartnerNameEn -> {
                    emailActionAfterNonFocus()
                    registerPartnerModel?.engName = null
                    if (value.isNotEmpty() && !CollectionUtils.containsInvalidChars(value)) {
                        registerPartnerModel?.engName = value
                    }
                }
                R.id.etPositionEn -> {
                    emailActionAfterNonFocus()
                    registerPartnerModel?.engPosition = null
                    if (value.isNotEmpty() && !CollectionUtils.containsInvalidChars(value)) {
                        registerPartnerModel?.engPosition = value
                    }
                }
                R.id.etCompany -> {
                    emailActionAfterNonFocus()
                    registerPartnerModel?.company = null
                    if (value.isNotEmpty()) {
                        registerPartnerModel?.company = value
                    }
                }
            }
        }

    }


}
