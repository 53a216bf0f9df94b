/*
 * Runs a forgot-password screen inside LoginActivity, and every step casts the context to that
 * activity. On creation it wires text watchers, filters and click handlers onto cached views, then
 * loads a domain list into a spinner. Confirming joins the id field, the atrateTextViewFpwd text
 * and the spinner's selected item or the typed domain into one address, then looks up tenants for
 * that address. A single tenant is taken at once; several are offered in a bottom sheet whose
 * choice flows through onTenantSelected and onTenantConfirmClick. setSelectedTenantName then picks
 * a language code and calls submitCredentials, and handleLoginResponse shows an information sheet
 * or opens VerificationCodeFragment. The tenants list, tenantId, the two tenant flags and the view
 * cache are shared across these steps.
 */
package app.auth.forgotpassword

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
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
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.drive.databinding.FindPasswordBinding
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ResultCallback
import app.network.api2.ApiRequests
import app.auth.TokenHolder
import app.drive.list.adapter.TenantAdapter
import app.download.ui.DriveItemActionsFragment
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.device.identity.DriveHelper
import app.ui.viewmodel.FindPasswordViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppTenant
import com.lansabex.brity.drive.data.common.DomainModel
import com.lansabex.brity.drive.data.findPwd.Data
import com.lansabex.brity.drive.fragment.helpcenter.ServiceDeskFragment
import com.lansabex.brity.drive.helper.widget.AppSpinner
import com.lansabex.brity.drive.helper.widget.DriveEditText
import com.lansabex.brity.drive.network.model.NetworkResult
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import util.validation.CollectionUtils

/**
 * TenantAdapter rows report taps through the TenantSelectListener interface, which lands in
 * onTenantSelected. The fragment must be attached to a LoginActivity, because the code casts the
 * context to it without a check.
 */
class FindPasswordFragment() : DriveItemActionsFragment(), TenantAdapter.TenantSelectListener {

    /**
     * This list instance is handed to TenantAdapter in showCompanyDialog, so loadTenants refills
     * it in place with clear and addAll rather than replacing it. The adapter then reads the new
     * rows after notifyDataSetChanged.
     */
    private val tenants = ArrayList<AppTenant>()
    /**
     * Starts as an empty string, not null, so the match loop in loadTenants runs on the first
     * lookup and compares each tenantId against it. It is set when exactly one tenant returns or
     * when a choice is confirmed, and submitCredentials unwraps it with !!.
     */
    private var tenantId: String? = ""
    private var selectedTenant: AppTenant? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    private lateinit var findPasswordBinding: FindPasswordBinding

    /**
     * Maps view ids to views already found in the current view hierarchy. onDestroyView empties
     * it, so views from a destroyed hierarchy are not handed out again.
     */
    private val cachedViews = HashMap<Int, View>()


    private lateinit var itemDomainData: ArrayList<String>
    lateinit var domainAdapter: ArrayAdapter<String>


    private lateinit var twoAuthViewModel: FindPasswordViewModel

    private var companyAdapter: TenantAdapter? = null
    private var companyDialog: BottomSheetDialog? = null

    /**
     * Set to true in onTenantSelected once a row is tapped. onTenantCancelClick needs both this
     * flag and isTenantSelected before it enables the OK button.
     */
    private var isTenantConfirmed: Boolean = false
    /**
     * Set only in onTenantConfirmClick, after a non-null selection has been stored as tenantId.
     */
    private var isTenantSelected: Boolean = false
    /**
     * All three text watchers read this flag. While it is true, an empty domain field disables the
     * confirm button whatever the id and pwd fields hold.
     */
    var isDomainRequired: Boolean = false
    private var window: Window? = null
    /**
     * Registered on the activity window in onCreateView and removed in onDestroyView. When the
     * window gains focus it puts the open-arrow drawable on the domain text view.
     */
    private val windowFocusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        updateDomainArrow(hasFocus)
    }
    /**
     * The watchers cut text back to this length after each edit. For example, pasting 60
     * characters leaves the first 50, while exactly 50 characters gives delete(50, 50), which
     * removes nothing. The id and pwd fields also get a LengthFilter with the same limit.
     */
    val maxInputLength = 50


    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // The steps run in this order: clear the error, trim to the limit, apply the domain rule,
        // then hand off to updateButtonState, which looks at the id and pwd fields.
        override fun afterTextChanged(s: Editable) {
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            if (s.length >= maxInputLength) {
                s.delete(maxInputLength, s.length)
            }

            // This watcher is attached to the pwd field, yet it reads the domain field. That way
            // the domain rule applies whichever field changes. The !! requires the domain field to
            // exist in the layout.
            val domain =
                findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!.text

            if (TextUtils.isEmpty(domain) && isDomainRequired) {
                disableConfirmButton()
                return
            }
            updateButtonState()
        }
    }

    // Domain Watcher
    private val domainWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            if (s.length >= maxInputLength) {
                s.delete(maxInputLength, s.length)
            }

            // The safe call means a missing domain view gives empty text, which disables the
            // button when a domain is required.
            val domainInputText = findCachedView<EditText>(ViewIds.inputDomainEdittextFwd)

            if (TextUtils.isEmpty(domainInputText?.text) && isDomainRequired) {
                disableConfirmButton()
                return
            }
            updateButtonState()
        }
    }

    private val idWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // Spaces are removed while the user types. For example, "ab c" becomes "abc" and the
        // cursor moves to position 3. setText calls this watcher again, but the new text has no
        // space, so the branch does not repeat. Every change also removes any compound drawable
        // from the id field.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            val result: String = s.toString()

            // Strip spaces from the user id as it is typed
            if (result.isNotEmpty() && result.contains(" ")) {
                findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.setText(
                    Regex(" ").replace(
                        findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.text.toString(), ""
                    )
                )
                findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.setSelection(
                    findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.text?.length!!
                )
            }

            findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)
                ?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // This does the same trim and button check as the other watchers. The length cut here runs
        // on top of the LengthFilter that onViewCreated adds to this field.
        override fun afterTextChanged(s: Editable) {
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            if (s.length >= maxInputLength) {
                s.delete(maxInputLength, s.length)
            }
            val domainInputText = findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
            if (TextUtils.isEmpty(domainInputText.text) && isDomainRequired) {
                disableConfirmButton()
                return
            }
            updateButtonState()
        }
    }

    /**
     * Clicks are routed by view id. onViewCreated registers this same listener on oktextview,
     * cancelBtn, tvDomainValFPass and domainTextViewFwd.
     */
    private val clickListener:
                DebouncedClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.cancelBtn -> {
                    (context as LoginActivity).onBackPressed()
                }

                R.id.domainTextViewFwd, R.id.tvDomainValFPass -> {
                    onDomainFieldClicked()
                }

                R.id.oktextview -> {
                    submitLoginForm()
                }
            }
        }
    }

    /**
     * Hides the keyboard for the id and pwd fields and opens the spinner with performClick. It
     * then sets the arrow from the spinner's isShown: closed when the spinner is shown, open
     * otherwise.
     */
    private fun onDomainFieldClicked() {
        (context as LoginActivity).hideKeyboard(
            findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd),
            findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)
        )
        findCachedView<Spinner>(ViewIds.domainSpinnerFwd)?.performClick()
        if (findCachedView<Spinner>(ViewIds.domainSpinnerFwd)!!.isShown) {
            collapseDomainArrow()
        } else {
            expandDomainArrow()
        }
    }

    /**
     * Picks the domain source by the visibility of the typed-domain field. When that field is
     * hidden, the spinner's selected item supplies the domain. In both cases the composed address
     * goes to loadTenants.
     */
    private fun submitLoginForm() {
        val activity = context as LoginActivity
        val domainInputText = findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(domainInputText.windowToken, 0)

        if (findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!.visibility != View.VISIBLE) {
            // Domain comes from the spinner
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            // The address is id text, then atrateTextViewFpwd text, then the spinner item's string
            // form, joined with no separator.
            loadTenants(
                "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
                    "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
                    "${findCachedView<Spinner>(ViewIds.domainSpinnerFwd)!!.selectedItem}"
            )
            return
        }

        // Domain is typed in manually
        val email = "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
            "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
            "${findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)?.text?.toString()}"
        // Both branches pass the same composed string to loadTenants. The check that stops a
        // request when the typed address fails is in setSelectedTenantName.
        if (CollectionUtils.isValidEmail(email)) {
            loadTenants(
                "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text}" +
                    "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text}" +
                    "${findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)?.text?.toString()}"
            )
        } else {
            loadTenants(
                "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
                    "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
                    "${findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)?.text?.toString()}"
            )
        }
    }

    // Rejects input made up only of Hangul characters
    private val chequeNumberFilter = InputFilter { source, _, _, _, _, _ ->
        val subSequence: CharSequence = source.subSequence(0, source.length)
        // The pattern is anchored and uses *, so it must match the whole inserted text. Text
        // mixing Hangul with anything else does not match and is kept. An empty source also
        // matches, and returning an empty string then inserts nothing, which is what the empty
        // source did anyway.
        val pattern: Pattern = Pattern.compile("^[ㄱ-ㅣ가-힣]*\$")
        val ps: Matcher = pattern.matcher(subSequence)
        val status: Boolean = ps.matches()
        // Under the InputFilter contract, returning an empty string drops the inserted text and
        // returning null accepts it unchanged.
        if (status) {
            ""
        } else {
            null
        }
    }

    /**
     * Shows the progress overlay and fetches the domain list. Every failure path offers a retry
     * that calls loadDomains again. itemDomainData gets a new list on every response, including
     * non-200 responses, before the adapter is built.
     */
    fun loadDomains() {
        findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
            View.VISIBLE

        if (checkNetworkConnection(0)) {
            ApiRequests.fetchDomains(object : ResultCallback {
                override fun onFailure(t: Throwable) {
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                        View.GONE
                    showNetworkErrorAlert(
                        { loadDomains() }
                    )
                }

                override fun onResponse(response: Any?) {
                    val apiResponse = response as ApiResponse<*>?
                    itemDomainData = ArrayList()
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                        View.GONE

                    // A 200 response with null data hides the progress and the failure path, but
                    // it sets no adapter and shows no alert.
                    if (apiResponse != null && apiResponse.resultCode == 200) {
                        val domainVal: ArrayList<DomainModel>? =
                            apiResponse.data as ArrayList<DomainModel>?
                        if (domainVal != null) {

                            findCachedView<TextView>(ViewIds.domainTextViewFwd)?.visibility =
                                View.VISIBLE

                            // The spinner lists each domain's thCdValidValNm in server order, plus
                            // one final entry with the login_domain_input string.
                            for (item in domainVal) {
                                itemDomainData.add(item.thCdValidValNm)
                            }
                            // Add Domain
                            itemDomainData.add(resources.getString(R.string.login_domain_input))

                            // A new adapter is built on each successful load and replaces the
                            // spinner's adapter. The closed spinner uses layout_colored_domain and
                            // the dropdown uses customized_domain_spinner.
                            domainAdapter = ArrayAdapter(
                                (context as LoginActivity), R.layout.layout_colored_domain,
                                itemDomainData
                            )
                            domainAdapter.setDropDownViewResource(R.layout.customized_domain_spinner)

                            findCachedView<Spinner>(ViewIds.domainSpinnerFwd)?.adapter =
                                domainAdapter

                        }
                    } else {
                        showNetworkErrorAlert(
                            { loadDomains() }
                        )
                    }
                }
            })
        } else {
            showNetworkErrorAlert(
                { loadDomains() }
            )
        }
    }

    /**
     * Disables the confirm (OK) button and hides the error text.
     */
    fun disableConfirmButton() {
        // The disabled color comes from the theme attribute button_text_color_disable, looked up
        // through DriveHelper.
        findPasswordBinding.confirmButton.setTextColor(
            DriveHelper.getThemeColor(
                context as LoginActivity, R.attr.button_text_color_disable, "default"
            )
        )
        findPasswordBinding.confirmButton.isEnabled = false
        findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
    }

    /**
     * Enables the confirm (OK) button.
     */
    fun enableConfirmButton() {
        findPasswordBinding.confirmButton.setTextColor(
            DriveHelper.getThemeColor(
                context as LoginActivity, R.attr.button_text_color, "default"
            )
        )
        findPasswordBinding.confirmButton.isEnabled = true
    }

    /**
     * Enables confirm only when the id and pwd fields both have text after trimming. trim { it <=
     * ' ' } drops leading and trailing characters at or below the space character, so a field
     * holding only spaces counts as empty.
     */
    fun updateButtonState() {
        val idEditText = findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)
        val pwdEditText = findCachedView<EditText>(ViewIds.pwdInputEditTextViewFwd)

        // If either view is missing, nothing changes. That is the case when this runs from
        // onCreateView, because this.view is still null there.
        if (idEditText != null && pwdEditText != null) {
            if (idEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                && pwdEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
            ) {
                enableConfirmButton()
            } else {
                disableConfirmButton()
            }
        }
    }

    fun expandDomainArrow() {
        val domainTextView = findCachedView<TextView>(ViewIds.domainTextViewFwd)
        domainTextView?.background = resources.getDrawable(
            R.drawable.ic_arrow_dropdown_open,
            (context as LoginActivity).theme
        )
    }

    private fun collapseDomainArrow() {
        val domainTextView = findCachedView<TextView>(ViewIds.domainTextViewFwd)
        domainTextView?.background = resources.getDrawable(
            R.drawable.ic_arrow_dropdown_close,
            (context as LoginActivity).theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The layout is inflated without a parent and without attaching, because the fragment
        // manager attaches the returned root.
        findPasswordBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_find_password2, null, false
        )
        // The view model is scoped to this fragment, so it lives as long as the fragment rather
        // than the activity.
        twoAuthViewModel = ViewModelProvider(this).get(FindPasswordViewModel::class.java)
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // this.view is null until onCreateView returns, so findCachedView finds neither field
        // here. The button keeps its state from the layout, and because misses are not cached,
        // later lookups still succeed.
        updateButtonState()

        if (isAdded && activity != null) {
            // The window is kept so that onDestroyView can remove the focus listener from the same
            // decor view it was added to.
            window = requireActivity().window

            val decorView = window?.decorView
            val viewTreeObserver = decorView?.viewTreeObserver
            viewTreeObserver?.addOnWindowFocusChangeListener(windowFocusListener)
        }

        return findPasswordBinding.root
    }

    /**
     * Looks the view up through the activity rather than the fragment cache. It acts only when
     * focus is gained and leaves the arrow alone when focus is lost.
     */
    private fun updateDomainArrow(hasFocus: Boolean) {
        if (hasFocus) {
            val domainTextView = requireActivity().findViewById<TextView>(ViewIds.domainTextViewFwd)
            domainTextView?.background = resources.getDrawable(
                R.drawable.ic_arrow_dropdown_open,
                requireContext().theme
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // super runs first. TokenHolder.logout() runs before any field is set up.
        super.onViewCreated(view, savedInstanceState)
        TokenHolder.logout()
        // Each inserted piece of text passes the Hangul check first and then the length limit of
        // maxInputLength.
        findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.filters =
            arrayOf(
                chequeNumberFilter, InputFilter.LengthFilter(
                    maxInputLength
                )
            )
        findCachedView<EditText>(ViewIds.pwdInputEditTextViewFwd)?.filters =
            arrayOf(
                chequeNumberFilter, InputFilter.LengthFilter(
                    maxInputLength
                )
            )

        disableEmojiInTitle(
            findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)!!,
            findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)!!
        )

        findCachedView<TextView>(ViewIds.oktextview)
            ?.setOnClickListener(clickListener)
        findCachedView<TextView>(ViewIds.cancelBtn)
            ?.setOnClickListener(clickListener)
        findCachedView<TextView>(ViewIds.tvDomainValFPass)
            ?.setOnClickListener(clickListener)

        findCachedView<TextView>(ViewIds.domainTextViewFwd)
            ?.setOnClickListener(clickListener)

        findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)
            ?.addTextChangedListener(idWatcher)
        findCachedView<EditText>(ViewIds.inputDomainEdittextFwd)
            ?.addTextChangedListener(domainWatcher)

        findCachedView<EditText>(ViewIds.pwdInputEditTextViewFwd)
            ?.addTextChangedListener(passwordWatcher)

        // Both !! unwraps require the language and domain spinners to be present in this layout.
        findCachedView<AppSpinner>(ViewIds.languageSpinnerNew)!!.onItemSelectedListener =
            DomainLanguageListener(this)
        // On the first touch the keyboard is hidden and the arrow is set to closed. Returning
        // false lets the spinner still handle the touch and open its dropdown.
        findCachedView<Spinner>(ViewIds.domainSpinnerFwd)!!.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                (context as LoginActivity).hideKeyboard(
                    findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd),
                    findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)
                )
                collapseDomainArrow()
            }
            false
        }
        findCachedView<Spinner>(ViewIds.domainSpinnerFwd)!!.onItemSelectedListener =
            DomainSpinnerListener(this)
        // The domain list is requested last, after every listener is attached.
        loadDomains()
    }

    /**
     * Looks up the tenants for the composed address. The progress overlay stays visible into the
     * next step when a single tenant is taken at once, or until showCompanyDialog hides it.
     */
    fun loadTenants(userId: String) {
        if (checkNetworkConnection(0)) {
            findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility = View.VISIBLE

            ApiRequests.fetchCompanyNames(userId, object : ResultCallback {
                override fun onFailure(t: Throwable) {
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility = View.GONE
                    showNetworkErrorAlert({ loadTenants(userId) })
                }

                override fun onResponse(response: Any?) {
                    val apiResponse = response as ApiResponse<*>?
                    val resultCode = NetworkResult.fromResultCode(apiResponse!!.resultCode.toString())

                    when (resultCode) {
                        NetworkResult.NETWORK_ERROR -> {
                            showNetworkErrorAlert({ loadTenants(userId) }, {})
                        }

                        NetworkResult.SUCCESS -> {
                            val customers = apiResponse.data as ArrayList<AppTenant>?
                            if (customers != null && customers.isNotEmpty()) {
                                findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE

                                tenants.clear()
                                tenants.addAll(customers)

                                // Marks as selected only the first tenant whose id equals the
                                // current tenantId. The other entries keep the selected value they
                                // arrived with.
                                if (tenantId != null) {
                                    for (tenant in tenants) {
                                        if (tenant.tenantId == tenantId) {
                                            tenant.selected = true
                                            break
                                        }
                                    }
                                }

                                // With exactly one tenant no dialog appears. Its id is stored both
                                // in the field and in AppPreferences, and its name is passed on as
                                // the company name.
                                if (tenants.size == 1) {
                                    tenantId = tenants[0].tenantId

                                    AppPreferences.setTenantId(tenantId)
                                    setSelectedTenantName(tenants[0].name)
                                } else {
                                    companyAdapter?.notifyDataSetChanged()
                                    if (tenants.size > 0) {
                                        showCompanyDialog()
                                    }
                                }
                            } else {
                                // A successful response with a null or empty list is shown as an
                                // invalid user, the same as AUTH_USER_INVALID_ID.
                                findPasswordBinding.invalidUserText.visibility = View.VISIBLE
                                findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                                    View.GONE
                            }
                        }

                        NetworkResult.AUTH_USER_INVALID_ID -> {
                            findPasswordBinding.invalidUserText.visibility = View.VISIBLE
                            findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                                View.GONE
                        }

                        else -> {
                            findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                                View.GONE
                            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                        }
                    }
                }
            })
        } else {
            showNetworkErrorAlert({ loadTenants(userId) })
        }
    }

    /**
     * Creates a new bottom sheet on each call, bound to the shared tenants list. Because it cannot
     * be cancelled, it closes only through its tvOk or tvCancel buttons. OK starts disabled, and
     * onTenantSelected enables it.
     */
    private fun showCompanyDialog() {
        companyDialog = BottomSheetDialog(context as LoginActivity, 0)
        companyDialog?.window?.setGravity(Gravity.BOTTOM)
        // The window height is set to 50 pixels here, and the behavior is then put in the expanded
        // state.
        companyDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 50)
        companyDialog?.setTitle(getString(R.string.selectCompany))
        companyDialog?.setContentView(R.layout.company_layout)
        companyDialog?.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        companyDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        companyAdapter = TenantAdapter(tenants, this)

        val layoutManager = LinearLayoutManager(
            context as LoginActivity, LinearLayoutManager.VERTICAL, false
        )
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        companyDialog?.findViewById<RecyclerView>(ViewIds.rvCompany)
            ?.layoutManager = layoutManager

        companyDialog?.findViewById<RecyclerView>(ViewIds.rvCompany)
            ?.adapter = companyAdapter

        companyDialog?.setCancelable(false)
        setTenantConfirmEnabled(false)
        companyDialog?.show()

        companyDialog?.findViewById<View>(R.id.tvOk)
            ?.setOnClickListener(View.OnClickListener {
                onTenantConfirmClick(it)
            })

        companyDialog?.findViewById<View>(R.id.tvCancel)
            ?.setOnClickListener(View.OnClickListener {
                onTenantCancelClick(it)
            })

        findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
            View.GONE
    }

    /**
     * The name argument arrives as the company name and ends up in the verification fragment's
     * arguments. The language code starts at "002" and changes only under the locale rules below.
     */
    private fun setSelectedTenantName(name: String) {
        val activity = context as LoginActivity
        val domainInputText = findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(domainInputText.windowToken, 0)

        var langCd = "002"
        if (findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!.visibility != View.VISIBLE) {
            findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.GONE
            // The value passed as username is read from the field with id pwdInputEditTextViewFwd.
            val username = findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)?.text.toString()
            val userMail = "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
                "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
                "${findCachedView<Spinner>(ViewIds.domainSpinnerFwd)?.selectedItem?.toString()}"
            val appResources = BaseApplication.getInstance().applicationContext.resources
            if (appResources != null && appResources.configuration != null) {
                val locale = appResources.configuration.locale
                // Korean matching is exact. ko_KR gives "001", while plain "ko" does not equal
                // KOREA and gives "002". Any Chinese locale (zh, zh_CN, zh_TW) gives "003". Missing
                // resources or configuration give "001".
                if (Locale.KOREA != locale) {
                    if (Locale.CHINESE.language == locale?.language) {
                        langCd = "003"
                    }
                } else {
                    langCd = "001"
                }
            } else {
                langCd = "001"
            }
            // The spinner path sends without running the address check.
            submitCredentials(username, userMail, langCd, name)
        } else {
            val email = "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
                "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
                "${findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)?.text?.toString()}"
            // Only the typed-domain path is checked with CollectionUtils.isValidEmail before
            // anything is sent.
            if (CollectionUtils.isValidEmail(email)) {
                val username = findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)?.text.toString()
                val userMail = "${findCachedView<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.text?.toString()}" +
                    "${findCachedView<TextView>(ViewIds.atrateTextViewFpwd)?.text?.toString()}" +
                    "${findCachedView<DriveEditText>(ViewIds.inputDomainEdittextFwd)?.text?.toString()}"
                val appResources = BaseApplication.getInstance().applicationContext.resources
                if (appResources != null && appResources.configuration != null) {
                    val locale = appResources.configuration.locale
                    // This applies the same locale-to-code mapping as the spinner branch above.
                    if (Locale.KOREA != locale) {
                        if (Locale.CHINESE.language == locale?.language) {
                            langCd = "003"
                        }
                    } else {
                        langCd = "001"
                    }
                } else {
                    langCd = "001"
                }
                submitCredentials(username, userMail, langCd, name)
            } else {
                // The error text is shown and the progress hidden. No request is sent when the
                // composed address fails the check.
                findCachedView<TextView>(ViewIds.tvErrorFpw)!!.text =
                    resources.getString(R.string.fpw_invalid_cred)
                findCachedView<TextView>(ViewIds.tvErrorFpw)?.visibility = View.VISIBLE
                findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility = View.GONE
            }
        }
    }

    /**
     * When no row was tapped, the button only closes the dialog. Otherwise the chosen id is stored
     * in the field and in AppPreferences, the progress is shown, and the flow continues with the
     * tenant's name.
     */
    private fun onTenantConfirmClick(view: View) {
        if (selectedTenant != null) {
            tenantId = selectedTenant?.tenantId
            AppPreferences.setTenantId(tenantId)
            isTenantSelected = true

            findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility = View.VISIBLE
            selectedTenant?.name?.let { setSelectedTenantName(it) }
        }

        // The !! holds because this handler is attached only to a button inside companyDialog,
        // which exists by then.
        if (companyDialog?.isShowing!!) {
            companyDialog?.dismiss()
        }
    }

    /**
     * Closes the sheet without sending anything. The OK state is then set from both flags, so it
     * is enabled only after a row was tapped and a choice was confirmed.
     */
    private fun onTenantCancelClick(view: View) {
        if (companyDialog?.isShowing!!) {
            companyDialog?.dismiss()
        }
        if (tenants.size > 0) {
            setTenantConfirmEnabled(isTenantSelected && isTenantConfirmed)
        }
    }

    private fun dismissBottomSheet(view: View) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Opens ServiceDeskFragment through serviceDeskAction and then closes the information sheet.
     */
    private fun onServiceDeskClick(view: View) {
        serviceDeskAction.run()
        bottomSheetDialog?.dismiss()
    }

    /**
     * The OK button's color follows its state, using the theme attributes for selected and
     * unselected dialog text.
     */
    private fun setTenantConfirmEnabled(enabled: Boolean) {
        companyDialog?.findViewById<View>(R.id.tvOk)?.isEnabled = enabled
        val okButton = companyDialog?.findViewById<TextView>(ViewIds.tvOk)
        okButton?.setTextColor(
            DriveHelper.getThemeColor(
                context as LoginActivity,
                if (enabled) R.attr.dialog_text_button_select_color else R.attr.dialog_text_button_unselect_color,
                "default"
            )
        )
    }


    private fun openServiceDesk() {
        val fragment = ServiceDeskFragment()
        // The preference "isaddpartnervisible" is written as "true" before the service desk
        // fragment is added into full_page_fl.
        AppPreferences.putString(context as LoginActivity, "isaddpartnervisible", "true")
        (context as LoginActivity).addFragment(
            findCachedView<FrameLayout>(ViewIds.full_page_fl)!!, R.id.full_page_fl, fragment
        )
    }


    private val serviceDeskAction: Runnable = Runnable { openServiceDesk() }


    /**
     * The annotation silences the lint check for observing with the fragment itself as the
     * lifecycle owner instead of its view lifecycle. Every response from sendOtp goes to
     * handleLoginResponse along with the same arguments.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun submitCredentials(username: String, userMail: String, langCd: String, companyName: String) {
        if (checkNetworkConnection(0)) {
            // If either string is empty, no request is sent.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userMail)) {
                findCachedView<EditText>(ViewIds.idInputEditTextViewFwd)?.clearFocus()
                findCachedView<EditText>(ViewIds.pwdInputEditTextViewFwd)?.clearFocus()

                // tenantId must be set before this call. Both paths into here set it, either the
                // single-tenant branch or onTenantConfirmClick.
                twoAuthViewModel.sendOtp(username, tenantId!!, userMail, langCd).observe(this) { response ->
                    handleLoginResponse(username, userMail, langCd, companyName, response)
                }
            }
        } else {
            findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility = View.GONE
            // When offline, the progress is hidden and the retry calls this method again with the
            // same four arguments.
            showNetworkErrorAlert(
                { submitCredentials(username, userMail, langCd, companyName) }
            )
        }
    }

    private fun handleLoginResponse(
        username: String,
        userMail: String,
        langCd: String,
        companyName: String,
        apiResponse: ApiResponse<*>?
    ) {

        // A null response is ignored and leaves the screen as it is.
        if (apiResponse == null) return

        when (NetworkResult.fromResultCode(apiResponse.resultCode.toString())) {
            NetworkResult.NETWORK_ERROR -> {
                showNetworkErrorAlert({ submitCredentials(username, userMail, langCd, companyName) })
            }

            NetworkResult.SUCCESS -> {
                // A response that maps to SUCCESS but whose code is not 200 shows the server
                // message, or an empty toast when the message is null.
                if (apiResponse.resultCode != 200) {
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                        View.GONE
                    ToastHelper.showToast(context, apiResponse.message ?: "")
                    return
                }

                findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                    View.GONE
                val loginResponse: Data? = apiResponse.data as Data?

                // Handle ManageKnox
                if (loginResponse?.userIfYN.equals("Y")) {
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                        View.GONE
                    // Every "%@" in the template is replaced with userIfNm, or with an empty
                    // string when that is null.
                    val message = getString(R.string.fpw_manage_knox).replace(
                        "%@", (apiResponse.data as Data?)?.userIfNm ?: ""
                    )
                    bottomSheetDialog = BottomSheetDialog(context as LoginActivity, 0)
                    bottomSheetDialog?.window?.setGravity(Gravity.BOTTOM)
                    bottomSheetDialog?.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    bottomSheetDialog?.setCancelable(false)
                    bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
                    bottomSheetDialog?.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                    bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

                    bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.visibility =
                        View.VISIBLE
                    bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.text = message
                    bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility =
                        View.GONE
                    bottomSheetDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)
                        ?.setText(resources.getString(R.string.Ok))
                    bottomSheetDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.text =
                        resources.getString(R.string.service_desk_caps)

                    bottomSheetDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)
                        ?.setOnClickListener(View.OnClickListener {
                            onServiceDeskClick(it)
                        })
                    bottomSheetDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)
                        ?.setOnClickListener(View.OnClickListener {
                            dismissBottomSheet(it)
                        })

                    // The sheet is shown only when it is not already showing, the fragment is
                    // still added, and the activity is not finishing.
                    if (!bottomSheetDialog!!.isShowing && isAdded && !(context as LoginActivity).isFinishing) {
                        bottomSheetDialog?.show()
                    }
                    return
                }

                // When the data is null, nothing happens after the progress is hidden.
                val codeResponse: Data? = apiResponse.data as Data?
                if (codeResponse != null) {
                    val verifyCodeFragment = VerificationCodeFragment()
                    val bundle = Bundle()
                    // Stores the pwd field text as "userName", the language code and the server's
                    // login id. The bundle carries the login id, company name, codeId (empty
                    // string when null) and expiration time to the next fragment.
                    AppPreferences.putString(
                        context as LoginActivity,
                        "userName",
                        findCachedView<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)?.text?.toString()
                    )
                    AppPreferences.putString(context as LoginActivity, "languagecode", langCd)
                    AppPreferences.putString(
                        context as LoginActivity,
                        "userId",
                        codeResponse.userLoginId
                    )
                    bundle.putString("userId", codeResponse.userLoginId)
                    bundle.putString("companyName", companyName)
                    bundle.putString("codeId", codeResponse.codeId ?: "")
                    bundle.putInt("expirationTime", codeResponse.expirationTime)
                    verifyCodeFragment.setArguments(bundle)

                    (context as LoginActivity).addFragment(
                        (context as LoginActivity).findViewById<FrameLayout>(ViewIds.full_page_fl)!!,
                        R.id.full_page_fl, verifyCodeFragment
                    )
                    findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                        View.GONE
                }
            }

            NetworkResult.AUTH_USER_INVALID_ID -> {
                findPasswordBinding.invalidUserText.visibility = View.VISIBLE
                findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                    View.GONE
            }

            else -> {
                findCachedView<RelativeLayout>(ViewIds.progressBarFpwd)?.visibility =
                    View.GONE
                ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        }
    }

    /**
     * The log shows the tenantId from before this tap, because this method does not update the
     * tenantId field.
     */
    override fun onTenantSelected(position: Int, model: AppTenant) {
        AppLogger.debug(
            "LoginActivity",
            "SELECTED TENANT ID is " + this.tenantId
        )
        selectedTenant = model

        // Every row is cleared first, so at most one row stays selected. When model is the element
        // at position, the loop has already cleared it, so the negation marks it selected, even
        // when the same row is tapped twice.
        for (tenant in tenants) {
            tenant.selected = false
        }

        tenants[position].selected = !model.selected
        // Calling notifyDataSetChanged while RecyclerView computes a layout throws
        // IllegalStateException, so the refresh is skipped then.
        if (!companyDialog?.findViewById<RecyclerView>(ViewIds.rvCompany)?.isComputingLayout!!) {
            companyAdapter?.notifyDataSetChanged()
        }

        // The tapped tenant's id is saved to AppPreferences right away. The tenantId field changes
        // only after OK is pressed.
        AppPreferences.setTenantId(
            selectedTenant?.tenantId
        )
        setTenantConfirmEnabled(true)
        isTenantConfirmed = true
    }

    // Looks up a view of this fragment once and caches it until the view is destroyed
    private fun <T : View> findCachedView(id: Int): T? {
        // Misses are not cached, so an id looked up before the view exists is looked up again on
        // the next call.
        var cached = cachedViews[id]
        if (cached == null) {
            cached = this.view?.findViewById<View>(id) ?: return null
            cachedViews[id] = cached
        }
        // The cast is unchecked. If T does not match the real view type, the failure appears where
        // the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    override fun onDestroyView() {
        // Removes the listener from the window saved in onCreateView, so that window no longer
        // calls back into this fragment.
        window?.decorView?.viewTreeObserver?.removeOnWindowFocusChangeListener(windowFocusListener)
        super.onDestroyView()
        // Cleared after super returns, so the next onViewCreated finds views in the new hierarchy.
        cachedViews.clear()
    }

    companion object
}
