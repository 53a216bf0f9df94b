/*
 * Runs the sign-in screen in three steps: the user id (with a domain picked from a downloaded list
 * or typed in) is first sent to look up that user's companies, then a company is chosen in a
 * bottom sheet, then id and password are passed to login. Text watchers and the password focus
 * listener start the company lookup again and clear the password and company whenever the id
 * changes, so a password can only follow a fresh lookup. Back presses and side swipes go through
 * handleBackNavigation, which closes password-recovery, two-factor and help pages hosted in
 * full_page_fl. tenantList, tenantId, tenant and sheetDialog hold the shared state.
 */
package com.lansabex.brity.drive.activity.auth.login

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drive.login.listeners.BooleanCallback
import app.drive.login.listeners.DomainSpinnerListener
import app.drive.login.listeners.KeyboardVisibilityListener
import app.drive.login.listeners.LanguageSpinnerListener
import app.drive.login.listeners.LoginTouchListener
import app.drive.list.adapter.TenantAdapter
import app.auth.LoginManager
import e.g.a.a.g.callback.ResultCallback
import app.auth.forgotpassword.FindPasswordFragment
import app.auth.forgotpassword.SetNewPasswordFragment
import app.auth.forgotpassword.VerificationCodeFragment
import app.auth.twofactor.TwoFactorAuthOptionFragment
import app.auth.twofactor.TwoFactorVerificationFragment
import app.ui.click.DebouncedClickListener
import app.network.api2.ApiRequests
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.device.identity.DriveHelper
import app.media.files.UiUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.common.InterceptTouchRelativeLayout
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppTenant
import com.lansabex.brity.drive.data.common.DomainModel
import com.lansabex.brity.drive.fragment.helpcenter.ServiceDeskFragment
import com.lansabex.brity.drive.helper.widget.AppSpinner
import com.lansabex.brity.drive.service.base.ExitRecentService
import java.util.regex.Pattern

/**
 * Acts as the keyboard-visibility callback (onResult), the company picker's selection listener and
 * the swipe target of the root layout, so all three kinds of event come back to this one instance.
 */
class LoginActivity : BaseLoginActivity(), BooleanCallback, TenantAdapter.TenantSelectListener,
    InterceptTouchRelativeLayout.SwipeListener {
    /**
     * Written only by handleBackNavigation when a back press reaches SetNewPasswordFragment; no
     * code in this class reads it.
     */
    private var currentFragment: Fragment?=null

    /**
     * The Runnable given back here runs requestDeviceChange, which asks the server to move the
     * account to this device and then retries the login.
     */
    override fun getDeviceLimitAction(): Runnable = retryRunnable

    /**
     * Debounced, so a quick double tap starts at most one sign-in or one company lookup.
     */
    private val buttonClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                R.id.signInBtn -> signInClickAction()
                // submitLogin starts an asynchronous lookup while showCompanyDialog at once builds
                // a new sheet in sheetDialog; the lookup's response later shows that new sheet
                // when more than one company comes back.
                R.id.ivCompanyArrow -> {
                    submitLogin()
                    showCompanyDialog()
                }
                // Taps on the company label are ignored until a lookup has filled tenantList.
                R.id.tvSelectedCompany -> {
                    if (tenantList.size > 0) {
                        submitLogin()
                        showCompanyDialog()
                    }
                }
            }
        }
    }

    /**
     * Also passed as the retry action of the network error alert when the device change request
     * itself fails.
     */
    private val retryRunnable = Runnable {
        requestDeviceChange()
    }

    /**
     * Any edit to the id makes the earlier company lookup stale, so the watcher empties tenantList
     * and, while the field has focus, the chosen company and the password too.
     */
    private val idTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            updateSignInState()
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
            // Cleared on every keystroke, so the password watcher and the company label treat the
            // tenants as unknown until submitLogin runs again.
            tenantList.clear()
                if (s.toString().isNotEmpty()) {
                    // spaces are not allowed in the user id
                    if (s.toString().contains(" ")) {
                        // setText calls this watcher again with the cleaned text, which has no
                        // spaces, so the nesting stops after one level; typing "ab c" is stored as
                        // "abc".
                        val idText = findViewById<EditText>(R.id.idInputEditTextView)
                        if (idText != null) {
                            idText.setText(findViewById<EditText>(R.id.idInputEditTextView)?.text.toString().replace(
                                " ".toRegex(),
                                ""
                            ))
                        }
                       val selTxt=findViewById<EditText>(R.id.idInputEditTextView)
                       if (selTxt != null) {
                           // setText leaves the cursor at the start, so it is moved back to the
                           // end of the cleaned text.
                           selTxt.setSelection(findViewById<EditText>(R.id.idInputEditTextView)?.text?.length!!)
                       }

                    }
                }

                    // Removes any start and end icons from the id field, including the check mark
                    // that loginWithUserId adds after a lookup with a response.
                    val emailIcon = 0
                    findViewById<EditText>(R.id.idInputEditTextView)?.setCompoundDrawablesWithIntrinsicBounds(
                        emailIcon,
                        0,
                        0,
                        0
                    )
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.idInputEditTextView)?.text)){



                        // The focus test keeps programmatic changes made while another field has
                        // focus from wiping the company and password.
                        if( findViewById<EditText>(R.id.idInputEditTextView)?.hasFocus()!!) {
                            tenantId = ""
                            tenant = null
                            findViewById<TextView>(R.id.tvSelectedCompany)?.text = ""
                            setCompanyVisible(false)
                            // Clearing the password here also runs pwdTextWatcher, which disables
                            // sign-in because the password is now empty.
                            findViewById<EditText>(R.id.pwdInputEditTextView)?.setText("")
                            AppPreferences.setTenantId("")
                        }
                    }
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }
    }

    /**
     * Controls the eye icon at the end of the password field and stops a password from being typed
     * before a company is chosen.
     */
    private val pwdTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            updateSignInState()

            // The touch listener set in onCreate toggles visibility only while an end icon exists,
            // so with no icon the toggle is off.
            if (s.isEmpty()) {
                findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            } else if (s.length == 1 && findViewById<TextView>(R.id.tvSelectedCompany).text.toString().isNotEmpty()) {
                // Added only when the text goes to one character and a company label is shown; the
                // toggle in onCreate later swaps the icon between the hide and view images.
                val leftDrawable = 0
                val rightDrawable = R.drawable.ic_pw_hide_new
                val topDrawable = 0
                val bottomDrawable = 0

                findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable)


            }

        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
            // Only matters after a lookup has found tenants (tenantList not empty) but none has
            // been chosen yet; then the typed text is dropped.
            if (s.toString().isNotEmpty() && tenantList.size>0) {
                // no company chosen yet: look the tenants up again before a password is typed
                if( findViewById<TextView>(R.id.tvSelectedCompany).text.toString().isEmpty()){
                    // Starts the lookup again, which either picks the only company or shows the
                    // sheet; setText("") then calls this watcher again with empty text, which does
                    // nothing.
                    submitLogin()
                    findViewById<EditText>(R.id.pwdInputEditTextView).setText("")
                    findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)



                }
            }


        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }
    }

    /**
     * Its only job is to hide the error label when the typed domain changes.
     */
    private val domainTextWatcher = object : TextWatcher {
        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
        }

        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

    }

    // "Done" on the password field signs in when the sign-in button is enabled
    val editorActionListener = TextView.OnEditorActionListener { view, actionId, _ ->
        if (R.id.pwdInputEditTextView == view.id && EditorInfo.IME_ACTION_DONE == actionId
            && findViewById<TextView>(R.id.signInBtn).isEnabled
        ) {
            if (findViewById<EditText>(R.id.inputDomainEdittext).visibility != View.VISIBLE) {
                login(
                    findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                        R.id.atrateTextView
                    ).text + findViewById<Spinner>(R.id.domainSpinner).selectedItem,
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.text.toString()
                )
            } else {
                login(
                    findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                        R.id.atrateTextView
                    ).text + findViewById<EditText>(R.id.inputDomainEdittext).text,
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.text.toString()
                )
            }
            // The keyboard is hidden only when login was actually started.
            hideKeyboard(
                findViewById<EditText>(R.id.idInputEditTextView),
                findViewById<EditText>(R.id.pwdInputEditTextView)
            )
        }
        // Returning false leaves the IME action unconsumed, so the system's default handling of
        // "Done" still runs.
        false
    }

    // rejects input made only of Hangul characters
    private val hangulOnlyFilter = InputFilter { source, _, _, _, _, _ ->
        if (Pattern.compile("^[ㄱ-ㅣ가-힣]*\$").matcher(source).matches()) ""
        else null
    }

    /**
     * Registered in onCreate with this activity as owner; handleBackNavigation turns it off
     * briefly so that the default back handling can run without calling it again.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackNavigation()
        }
    }

    /**
     * Sets up all listeners and the first data loads. The saved token is cleared on every start,
     * so no earlier session token stays stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_unity)
        AppPreferences.saveInt(this, "shared", 2)
        AppPreferences.saveInt(this, "own", 2)
        AppPreferences.saveInt(this, "workgroup", 0)
        // The first child of the content frame is the root of the inflated layout;
        // KeyboardVisibilityListener watches its layout changes and reports to onResult.
        val activityRootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(
            KeyboardVisibilityListener(
                activityRootView,
                this
            )
        )

        // Left and right swipes on the root layout both act as a back press (see onSwipeLeft and
        // onSwipeRight).
        findViewById<InterceptTouchRelativeLayout>(R.id.rootLogin).swipeListener = this
        AppPreferences.saveToken(this, null)
        findViewById<TextView>(R.id.findPassword).setOnClickListener { showFindPasswordPage() }
        findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
        // Sets the sign-in button state before the watchers are attached, so the button starts out
        // disabled while the fields are empty.
        updateSignInState()

        // The Hangul filter must match the whole inserted text, so "가나" is replaced with nothing
        // while "ab가" passes unchanged; LengthFilter then caps each field at 50 characters.
        findViewById<EditText>(R.id.idInputEditTextView)?.filters = arrayOf(hangulOnlyFilter, InputFilter.LengthFilter(50))
        findViewById<EditText>(R.id.pwdInputEditTextView)?.filters = arrayOf(hangulOnlyFilter, InputFilter.LengthFilter(50))

        findViewById<TextView>(R.id.signInBtn).setOnClickListener(buttonClickListener)
        findViewById<ImageView>(R.id.ivCompanyArrow).setOnClickListener(buttonClickListener)
        findViewById<TextView>(R.id.tvSelectedCompany).setOnClickListener(buttonClickListener)

        findViewById<EditText>(R.id.idInputEditTextView)?.addTextChangedListener(idTextWatcher)

        findViewById<EditText>(R.id.pwdInputEditTextView)?.addTextChangedListener(pwdTextWatcher)

        findViewById<EditText>(R.id.inputDomainEdittext)?.addTextChangedListener(domainTextWatcher)
        findViewById<EditText>(R.id.pwdInputEditTextView)?.setOnEditorActionListener(editorActionListener)
        // Focusing the password while no company is chosen disables the sheet's OK button and
        // starts the company lookup for the id typed so far.
        findViewById<EditText>(R.id.pwdInputEditTextView)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && TextUtils.isEmpty(tenantId)) {
                setOkButtonEnabled(false)

                findViewById<EditText>(R.id.pwdInputEditTextView)?.setEnabled(true)
                submitLogin()
            }
        }


        findViewById<TextView>(R.id.domainTextView).setOnClickListener { handleDomainClick() }
        findViewById<TextView>(R.id.tvDomainVal).setOnClickListener { handleDomainClick() }
        findViewById<AppSpinner>(R.id.languageSpinner).onItemSelectedListener = LanguageSpinnerListener(this)
        // tapping the eye icon at the end of the password field toggles its visibility
        findViewById<EditText>(R.id.pwdInputEditTextView).setOnTouchListener(View.OnTouchListener { _, event ->

            if (findViewById<EditText>(R.id.pwdInputEditTextView).getCompoundDrawables()[2] != null) {
                // Toggles only on ACTION_UP, when the touch ends over the end icon; either the
                // screen x against the field's right edge or the view x against it is enough.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= findViewById<EditText>(R.id.pwdInputEditTextView).right - findViewById<EditText>(R.id.pwdInputEditTextView).getCompoundDrawables()[2].bounds.width() ||
                        event.x >= findViewById<EditText>(R.id.pwdInputEditTextView).right - findViewById<EditText>(R.id.pwdInputEditTextView).getCompoundDrawables()[2].intrinsicWidth
                    ) {
                        // Hidden text (password transformation) switches to plain text with the
                        // view icon; any other state goes back to hidden with the hide icon.
                        if (findViewById<EditText>(R.id.pwdInputEditTextView).getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                            findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_pw_view_new,
                                0
                            )
                            findViewById<EditText>(R.id.pwdInputEditTextView).setTransformationMethod(
                                HideReturnsTransformationMethod.getInstance()
                            )
                        } else {
                            findViewById<EditText>(R.id.pwdInputEditTextView).setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_pw_hide_new,
                                0
                            )
                            findViewById<EditText>(R.id.pwdInputEditTextView).setTransformationMethod(
                                PasswordTransformationMethod.getInstance()
                            )
                        }
                        // Changing the transformation method can move the cursor, so it is put
                        // back at the end of the password.
                        findViewById<EditText>(R.id.pwdInputEditTextView).setSelection(findViewById<EditText>(R.id.pwdInputEditTextView).length())
                        // Consuming a touch on the icon keeps the EditText from moving the cursor
                        // or opening the keyboard for that tap.
                        return@OnTouchListener true
                    }
                }
            }
            false
        })



        // Downloads the domain list for the spinner; on failure the alert's retry calls this
        // again.
        loadDomains()

        findViewById<Spinner>(R.id.domainSpinner).setOnTouchListener(LoginTouchListener(this))
        findViewById<Spinner>(R.id.domainSpinner).onItemSelectedListener =
            DomainSpinnerListener(this)
        // Builds the company sheet now so sheetDialog exists before any lookup result or
        // setOkButtonEnabled call uses it; the sheet itself is not shown here.
        showCompanyDialog()
        AppPreferences.setWatermarkTime("")

        // the service is started only while this app's process is in the foreground
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Stays true unless a foreground process lists this package; when runningAppProcesses is
        // null the service is not started.
        var isInBackground = true
        val runningAppProcesses = manager.runningAppProcesses
        if (runningAppProcesses != null) {
            for (info in runningAppProcesses) {

                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (pkg in info.pkgList) {
                        if (pkg == packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        }
        if (!isInBackground) {
            startService(Intent(this, ExitRecentService::class.java))
        }

        // Tied to this activity's lifecycle, so the callback is removed automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Releases shared objects that could otherwise keep a reference to this screen after it is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        val dialog = UiUtils.dialog
        if (dialog != null) {
            dialog.dismiss()
            UiUtils.dialog = null
        }
        // Only cleared when this instance is the registered callback, so a callback set by another
        // screen is kept.
        if (this == LoginManager.loginCallback) {
            LoginManager.loginCallback = null
            LoginManager.errorListener = null
        }
        // Pairs with the startService call in onCreate; stopping a service that was never started
        // has no effect.
        stopService(Intent(this, ExitRecentService::class.java))
    }

    /**
     * Fills domainSpinner from the server; each call rebuilds itemDomainData and the adapter from
     * scratch.
     */
    fun loadDomains() {
        findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
        ApiRequests.fetchDomains(object : ResultCallback {
            override fun onResponse(response: Any?) {
                val res = response as ApiResponse<*>?
                itemDomainData = ArrayList()
                // Progress is hidden for every response, and also in onFailure, so the spinner
                // overlay never stays up after a reply.
                findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                Log.e("response>>>>", res.toString())
                if (res != null) {
                    if (res.resultCode == 200) {
                        findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE

                        findViewById<TextView>(R.id.domainTextView).visibility = View.VISIBLE
                        // Each item of res.data is cast to DomainModel, and its thCdValidValNm
                        // becomes one spinner entry, in server order.
                        for (i in 0 until (res.data as ArrayList<*>).size) {
                            val domainModel =
                                (res.data as ArrayList<*>)[i] as DomainModel
                            Log.e("error", domainModel.thCdValidValNm)
                            itemDomainData.add(domainModel.thCdValidValNm)
                        }
                        // The last entry is the manual-entry label; submitLogin compares the
                        // selected item with this same string to decide whether to use
                        // inputDomainEdittext instead.
                        itemDomainData.add(resources.getString(R.string.login_domain_input))
                        val adapter =
                            ArrayAdapter(
                                this@LoginActivity,
                                R.layout.layout_colored_domain,
                                itemDomainData
                            )
                        adapter.setDropDownViewResource(R.layout.customized_domain_spinner)
                        findViewById<Spinner>(R.id.domainSpinner).adapter = adapter
                    } else {
                        // A non-200 code or a null response shows an alert whose retry downloads
                        // the list again.
                        showNetworkErrorAlert(Runnable {
                            loadDomains()
                        })
                    }
                } else {
                    showNetworkErrorAlert(Runnable {
                        loadDomains()
                    })
                }
            }

            override fun onFailure(t: Throwable) {
                Log.e("failure", "failure")
                showNetworkErrorAlert(Runnable {
                    loadDomains()
                })
                findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
            }
        })
    }

    /**
     * Called from the device-limit action; a 200 reply reruns retryLoginAction, code 0 is only
     * logged, and any other code does nothing.
     */
    private fun requestDeviceChange() {
        findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
        ApiRequests.changeDevice(object : ResultCallback {
            override fun onResponse(response: Any?) {
                val res = response as ApiResponse<*>?
                findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                if (res!!.resultCode == 200) {
                    retryLoginAction.run()
                } else if (res.resultCode == 0) {
                    AppLogger.error(TAG, "[API] NETWORK_ERROR : Change device, CodeValue : " + res.resultCode)
                }
            }

            // Network failure offers retryRunnable, which calls this method again.
            override fun onFailure(t: Throwable) {
                findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                showNetworkErrorAlert(retryRunnable)
            }
        })
    }

    /**
     * The keyboard is hidden first so it does not cover the dropdown; after performClick, a shown
     * spinner closes the domain dropdown and otherwise it is opened.
     */
    fun handleDomainClick() {
        hideKeyboard(
            findViewById<EditText>(R.id.idInputEditTextView),
            findViewById<EditText>(R.id.pwdInputEditTextView)
        )
        findViewById<Spinner>(R.id.domainSpinner)?.performClick()
        if (findViewById<Spinner>(R.id.domainSpinner).isShown()) {
            closeDomainDropdown()
        } else {
            openDomainDropdown()
        }
    }



    // see if the id and pw fields are filled in. Changes button color accordingly.


     fun updateSignInState() {
        // Returns before the layout is inflated, when either field cannot be found.
        if (findViewById<EditText>(R.id.idInputEditTextView) == null || findViewById<EditText>(R.id.pwdInputEditTextView) == null) {
            return
        }
        val email = findViewById<EditText>(R.id.idInputEditTextView)?.text.toString()
        // trim with it <= ' ' also strips control characters, so an id of only spaces keeps the
        // button disabled; the password needs at least one character and is not trimmed.
        if (!TextUtils.isEmpty(email.trim { it <= ' ' }) && 1 <= findViewById<EditText>(R.id.pwdInputEditTextView)?.text.toString().length) {
            findViewById<TextView>(R.id.signInBtn)?.setTextColor(DriveHelper.getThemeColor(this,R.attr.button_text_color, "default"))
            findViewById<TextView>(R.id.signInBtn)?.isEnabled = true
        } else {
            disableSignIn()
        }
    }

    /**
     * Shows the password recovery page in full_page_fl; handleBackNavigation removes it again on
     * back press.
     */
    fun showFindPasswordPage() {
        replaceFragment(findViewById<FrameLayout>(R.id.full_page_fl), R.id.full_page_fl, FindPasswordFragment())
    }

    /**
     * Only marks the row and enables OK; tenantId and AppPreferences change later, when OK is
     * tapped in showCompanyDialog.
     */
    override fun onTenantSelected(position: Int, model: AppTenant) {
        AppLogger.error("LoginActivity", "SELECTED TENANT ID is $tenantId")
        tenant = model
        // Clears every row first so at most one company is marked; when model is the item at
        // position, the loop has just set it false and the next step sets it true.
        for (tenant in tenantList) {
            tenant.selected = false
        }
        if (tenantList.size == 1) {
            findViewById<ImageView>(R.id.ivCompanyArrow).visibility = View.GONE
        }
        tenantList[position].selected = !model.selected
        // Calling notifyDataSetChanged while the RecyclerView is laying out throws, so the refresh
        // is skipped at that moment; the !! throws if the sheet or its list cannot be found.
        val isComputingLayout = sheetDialog?.findViewById<RecyclerView>(R.id.rvCompany)?.isComputingLayout

        if (!isComputingLayout!!) {
            tenantAdapter?.notifyDataSetChanged()
        }
        setOkButtonEnabled(true)
    }

    /**
     * Builds the full user id from the id field and the chosen or typed domain and starts the
     * company lookup; an id of only whitespace does nothing.
     */
    fun submitLogin() {
        val email = findViewById<EditText>(R.id.idInputEditTextView)?.text.toString()
        if (TextUtils.isEmpty(email.trim { it <= ' ' })) {
            return
        }
        val domainSpinner = findViewById<Spinner>(R.id.domainSpinner)
        // The spinner item is used unless nothing is selected or the manual-entry label is
        // selected; only the domain part is trimmed, not the id.
        if (domainSpinner.selectedItem != null && domainSpinner.selectedItem != resources.getString(
                R.string.login_domain_input
            )
        ) {
            val userPlusDomain =
                findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                    R.id.atrateTextView
                ).text.toString() + domainSpinner.selectedItem.toString().trim { it <= ' ' }

            loginWithUserId(userPlusDomain)
        } else {
            val userPlusCompDomain =
                findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                    R.id.atrateTextView
                ).text.toString() + findViewById<EditText>(R.id.inputDomainEdittext).text.toString()
                    .trim({ it <= ' ' })

            loginWithUserId(userPlusCompDomain)
        }
    }

    // looks up the tenants of the given user id
    fun loginWithUserId(userId: String) {
        // The lookup runs only with a connection; otherwise an alert offers to retry the same
        // userId.
        if (isNetworkTypeConnected(0)) {
            findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.VISIBLE
            ApiRequests.fetchCompanyNames(userId, object : ResultCallback {
                // A failed lookup leaves tenantList and the company label unchanged and only
                // unlocks the password field again.
                override fun onFailure(t: Throwable) {
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.isEnabled = true
                }

                override fun onResponse(response: Any?) {
                    val res = response as ApiResponse<*>?
                    findViewById<RelativeLayout>(R.id.progressBar)?.visibility = View.GONE
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.isEnabled = true
                    if (res != null) {
                        // The check mark at the end of the id field shows that the server
                        // answered; it is removed again below when no company comes back.
                        findViewById<EditText>(R.id.idInputEditTextView)?.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(this@LoginActivity, R.drawable.ic_toolbar_done_blue),
                            null
                        )
                        findViewById<EditText>(R.id.idInputEditTextView)?.compoundDrawablePadding = 8
                        // A null data value or an empty list both take the no-company branch.
                        if (res.data != null && !(res.data as Collection<*>).isEmpty()) {
                            findViewById<TextView>(R.id.tvError).visibility = View.GONE
                            @Suppress("UNCHECKED_CAST")
                            val data = res.data as ArrayList<AppTenant>
                            // The list is refilled in place, so the TenantAdapter built by
                            // showCompanyDialog sees the new items through the same list object.
                            tenantList.clear()
                            tenantList.addAll(data)
                            // Keeps the earlier choice marked when the same company comes back in
                            // the new list; only the first match is marked.
                            if (tenantId != null) {
                                for (item in tenantList) {
                                    if (item.tenantId == tenantId) {
                                        item.selected = true
                                        break
                                    }
                                }
                            }
                            // With exactly one company it is chosen and stored at once, the arrow
                            // is hidden and the keyboard moves to the password, so no sheet
                            // appears.
                            if (tenantList.size == 1) {
                                findViewById<TextView>(R.id.tvSelectedCompany)?.text = highlightWord(
                                    getString(R.string.connectTo) + " " + tenantList[0].name, tenantList[0].name
                                )
                                findViewById<ImageView>(R.id.ivCompanyArrow)?.visibility = View.GONE
                                findViewById<TextView>(R.id.tvSelectedCompany)?.visibility = View.VISIBLE
                                tenantId = tenantList[0].tenantId
                                AppPreferences.setTenantId(tenantId)
                                focusAndShowKeyboard(findViewById<EditText>(R.id.pwdInputEditTextView))
                            } else {
                                // With several companies the sheet is shown so the user must pick
                                // one before typing a password.
                                tenantAdapter?.notifyDataSetChanged()
                                if (tenantList.size > 0) {
                                    findViewById<ImageView>(R.id.ivCompanyArrow)?.visibility = View.GONE
                                    findViewById<TextView>(R.id.tvSelectedCompany)?.visibility = View.VISIBLE
                                    focusAndShowKeyboard(findViewById<EditText>(R.id.pwdInputEditTextView))
                                    sheetDialog?.show()
                                }
                            }
                        } else {
                            // No company for this id: the stored choice is cleared and the company
                            // row is hidden.
                            tenantId = ""
                            findViewById<TextView>(R.id.tvSelectedCompany)?.text = ""
                            setCompanyVisible(false)
                            findViewById<EditText>(R.id.idInputEditTextView)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    } else {
                        // A null response clears the choice the same way but keeps the check mark
                        // already added.
                        tenantId = ""
                        findViewById<TextView>(R.id.tvSelectedCompany)?.text = ""
                        setCompanyVisible(false)
                    }
                }
            })
        } else {
            showNetworkErrorAlert(Runnable {
                loginWithUserId(userId)
            })
        }
    }

    /**
     * Starts login with the full user id and the password; when offline, the alert's retry runs
     * this method again.
     */
    fun signInClickAction() {
        if (isNetworkTypeConnected(0)) {
            // Same domain choice as the IME "Done" action: typed domain when its field is visible,
            // spinner item otherwise.
            if (findViewById<EditText>(R.id.inputDomainEdittext).visibility != View.VISIBLE) {
                login(
                    findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                        R.id.atrateTextView
                    ).text + findViewById<Spinner>(R.id.domainSpinner).selectedItem,
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.text.toString()
                )
            } else {
                login(
                    findViewById<EditText>(R.id.idInputEditTextView)?.text.toString() + findViewById<TextView>(
                        R.id.atrateTextView
                    ).text + findViewById<EditText>(R.id.inputDomainEdittext).text,
                    findViewById<EditText>(R.id.pwdInputEditTextView)?.text.toString()
                )
            }
        } else {
            showNetworkErrorAlert(Runnable {
                signInClickAction()
            })
        }
    }


    // A touch-down on the domain spinner hides the keyboard and closes the domain dropdown
    fun onViewTouch(view: View, event: MotionEvent) {
        // Acts only on the first touch of a gesture, so one tap closes the dropdown once.
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideKeyboard(
                findViewById<EditText>(R.id.idInputEditTextView),
                findViewById<EditText>(R.id.pwdInputEditTextView)
            )
            closeDomainDropdown()
        }
    }

    /**
     * Any touch-down while a view has focus hides the keyboard, except on the two-factor
     * verification page, which keeps it open for code entry.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val currentFragment = findFragmentById(R.id.full_page_fl)
        if (currentFocus != null && currentFragment !is TwoFactorVerificationFragment) {
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                val imm: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

            }
        }
        // The event is always passed on, so hiding the keyboard never blocks the tap itself.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Replaces sheetDialog with a fresh sheet on each call; its adapter shares tenantList, so rows
     * follow later changes to that list.
     */
    fun showCompanyDialog() {
        sheetDialog = BottomSheetDialog(this, 0)
        sheetDialog?.window?.setGravity(Gravity.BOTTOM)
        sheetDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,50)
        sheetDialog?.setTitle(getString(R.string.selectCompany))

        sheetDialog?.setContentView(R.layout.company_layout)
        sheetDialog?.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        // Expanded state makes the sheet open at full content height instead of peeking.
        sheetDialog?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        tenantAdapter = TenantAdapter(tenantList, this)
        sheetDialog?.findViewById<RecyclerView>(R.id.rvCompany)?.setLayoutManager(mLayoutManager)
        sheetDialog?.findViewById<RecyclerView>(R.id.rvCompany)?.setAdapter(tenantAdapter)




        // Back press and outside taps cannot close the sheet, so it is left only through OK or
        // Cancel.
        sheetDialog?.setCancelable(false)
        // OK commits the marked tenant as tenantId, saves it, shows its name in the company label
        // and moves the keyboard to the password; without a marked tenant the company row is
        // hidden.
        sheetDialog?.findViewById<View>(R.id.tvOk)?.setOnClickListener {
            if (tenant != null) {
                tenantId = tenant!!.tenantId
                AppPreferences.setTenantId(tenantId)
                setCompanyVisible(true)
                if (tenantList.size == 1) {
                    findViewById<ImageView>(R.id.ivCompanyArrow).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvSelectedCompany)?.text = highlightWord(
                    getString(R.string.connectTo) + " " + tenant?.name, tenant?.name!!
                )

                focusAndShowKeyboard(findViewById<EditText>(R.id.pwdInputEditTextView))
            } else {
                setCompanyVisible(false)
            }

            // The !! assumes sheetDialog is set, which holds because this listener belongs to that
            // sheet.
            if (sheetDialog?.isShowing!!) {
                sheetDialog?.dismiss()
            }

        }

        // Cancel returns focus to the id field only when no company has been chosen yet.
        sheetDialog?.findViewById<View>(R.id.tvCancel)?.setOnClickListener {
            if (sheetDialog?.isShowing!!) {
                sheetDialog?.dismiss()
            }
            if (TextUtils.isEmpty(tenantId)) {
                focusAndShowKeyboard(findViewById<EditText>(R.id.idInputEditTextView))
            }
            // With several companies the row stays visible, so the arrow can reopen the sheet.
            if (tenantList.size > 1) {
                setCompanyVisible(true)
            }
        }


    }

    /**
     * Each time the window regains focus, for example after a dialog closes, the domain dropdown
     * is opened and the language arrow is set to its open image.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            openDomainDropdown()
            val languageTextView = findViewById<TextView>(R.id.languageTextView)
            languageTextView
                ?.setBackground(resources.getDrawable(R.drawable.ic_arrow_dropdown_open, theme))
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the arrow and label, so the layout does not
     * shift when a company is chosen or cleared.
     */
    private fun setCompanyVisible(visibility: Boolean) {

        (findViewById<ImageView>(R.id.ivCompanyArrow))?.visibility =
            if (visibility) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tvSelectedCompany)?.visibility =
            if (visibility) View.VISIBLE else View.INVISIBLE

    }

    /**
     * Does nothing while sheetDialog is null; the text color follows the enabled state using the
     * theme's select and unselect colors.
     */
    fun setOkButtonEnabled(isEnabled: Boolean) {

        sheetDialog?.findViewById<View>(R.id.tvOk)?.isEnabled = isEnabled
        sheetDialog?.run {
            findViewById<TextView>(R.id.tvOk)?.setTextColor(
                if (isEnabled) DriveHelper.getThemeColor(
                    this@LoginActivity,
                    R.attr.dialog_text_button_select_color,
                    "default"
                ) else DriveHelper.getThemeColor(
                    this@LoginActivity,
                    R.attr.dialog_text_button_unselect_color,
                    "default"
                )
            )
        }

    }

    /**
     * Closes the help center page: its add is undone, which shows again whatever page was under it.
     */
    fun closeHelpCenter() {
        // Pops the most recent back-stack entry of the support fragment manager.
        supportFragmentManager.popBackStack()
    }

    /**
     * isSwipped is true for swipes; it only changes the FindPasswordFragment case, where swipes
     * are ignored.
     */
    private fun handleBackNavigation(isSwipped: Boolean = false) {
        val currentFragment = findFragmentById(R.id.full_page_fl)
        if (currentFragment != null) {
            if (currentFragment is TwoFactorAuthOptionFragment) {
                val mFragment = supportFragmentManager.findFragmentByTag(currentFragment::class.java.name)
                if (mFragment?.isVisible == true) {
                    findViewById<ScrollView>(R.id.scrollView).visibility =
                        View.VISIBLE
                    updateSignInState()
                    removeFragment(findViewById<FrameLayout>(R.id.full_page_fl), currentFragment)
                } else
                    finish()
            } else if (currentFragment is FindPasswordFragment) {
                // Removes the recovery page and shows the login form again only when the page is
                // visible; otherwise the activity finishes.
                if(!isSwipped){
                    val findPwd = supportFragmentManager.findFragmentByTag(currentFragment::class.java.name)
                    if (findPwd?.isVisible == true) {
                        findViewById<ScrollView>(R.id.scrollView).visibility =
                            View.VISIBLE
                        updateSignInState()
                        removeFragment(findViewById<FrameLayout>(R.id.full_page_fl), currentFragment)
                    }else
                        finish()
                }
            } else if (currentFragment is ServiceDeskFragment){
                // The help center page handles its own back step.
                currentFragment.onBackPress()
            } else if (currentFragment is VerificationCodeFragment) {
                findViewById<ScrollView>(R.id.scrollView).visibility =
                    View.VISIBLE
                updateSignInState()
                removeFragment(findViewById<FrameLayout>(R.id.full_page_fl), currentFragment)
            } else if (currentFragment is SetNewPasswordFragment) {
                // The new-password page keeps control of back presses through toggleConfirmState.
                currentFragment.toggleConfirmState()
                this.currentFragment = currentFragment
            } else if(currentFragment is TwoFactorVerificationFragment) {
                currentFragment.openLoginPage()
            }else {
                // Turning this callback off lets super.onBackPressed reach the default handling
                // instead of returning here; it is turned on again at once for later presses.
                backPressedCallback.isEnabled = false
                super.onBackPressed()
                backPressedCallback.isEnabled = true
            }
        } else {
            // With no page in full_page_fl, back closes the login screen.
            finish()
        }
    }

    /**
     * These shared session values are reset each time the login screen resumes, so nothing from a
     * previous session remains. subcontractorMaxUseDays starts again from 0.
     */
    override fun onResume() {

        super.onResume()
        // Runs before any login of this visit, so values from a session that ended are gone when
        // the next one starts.
        BaseApplication.interfaceSystemName002 = null
        BaseApplication.interfaceSystemName001 = null
        BaseApplication.interfaceSystemName004 = null
        BaseApplication.buildNumber = null
        BaseApplication.subcontractorMaxUseDays = 0
        BaseApplication.subcontractorExpireDateRequiredYn = null
        BaseApplication.cName = null
        BaseApplication.mediumDriveAllocSize = null
        BaseApplication.partnerRegistrationByUserYn = null
        BaseApplication.sessionKey = null
        BaseApplication.lockSetting = false

    }

    /**
     * While the keyboard is open the bottom view of the new-password page is hidden, and it is
     * shown again when the keyboard closes; other pages are not affected.
     */
    override fun onResult(isKeyboardOpen: Boolean){
        if(isKeyboardOpen){
            val fragment = findFragmentById(R.id.full_page_fl)
            if(fragment != null && fragment is SetNewPasswordFragment){
                fragment.setBottomViewVisible(false)
            }
        }else {
            val fragment = findFragmentById(R.id.full_page_fl)
            if(fragment != null && fragment is SetNewPasswordFragment) {
                fragment.setBottomViewVisible(true)
            }
        }
    }

    /**
     * Both swipe directions act as a back press, with isSwipped set.
     */
    override fun onSwipeLeft() {
        handleBackNavigation(true)
    }

    override fun onSwipeRight() {
        handleBackNavigation(true)
    }


    /**
     * TAG is the simple class name and is used in AppLogger messages such as the device change
     * error.
     */
    companion object {
        val TAG: String = LoginActivity::class.java.simpleName
    }
}
