/*
 * Runs the second login step, where the user enters a six-character code sent by mail or SMS. On
 * view creation it either resumes a countdown saved in AppPreferences, when at least 120 seconds
 * remain, or asks the server to send a code. That countdown decides whether resend is blocked by a
 * wait sheet. Typed input is watched so verify is enabled only at exactly six characters, and
 * verify calls validateOTP with a client built from the held token's tuid and chip. A successful
 * check sets the activity's held authToken into TokenHolder and runs an update check, which either
 * saves the token or clears the login; timer state is written back on pause and destroy so a later
 * visit can resume it.
 */
package app.auth.twofactor

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.internal.LinkedTreeMap
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.TimerSettings
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.network.base.EfssRestApi
import com.lansabex.brity.drive.network.model.NetworkResult

import app.data.repository.SharedApiCaller
import app.ui.viewmodel.FindPasswordViewModel
import app.drive.databinding.PasswordRulesBaseBinding
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests
import app.auth.TokenHolder
import app.download.ui.DriveItemActionsFragment
import app.media.files.DateUtils
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.ui.toast.ToastHelper

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.common_toolbar_layout.*
import kotlinx.android.synthetic.main.fragment_two_factor_verification.*

/**
 * this is the page for two factor authentication using email or sms.
 * its arguments are passed from the two factor authentication option page.
 * [knoxmail] knox email id
 * [phone] phone number
 * [email_mask], [phone_mask] masked values shown to the user
 * [page_type] "knoxmail" or "sms"
 */
class TwoFactorVerificationFragment : DriveItemActionsFragment() {

    // Passed back unchanged to the option page by openLoginPage; knoxMail must also be non-null
    // whenever saveTimerSettings builds a TimerSettings, since it is read there with !!.
    private var knoxMail: String? = null
    private var phone: String? = null

    // Whole seconds left on the code countdown, compared with minResendSeconds to choose between
    // the wait sheet and a resend. In this class only onViewCreated assigns it, from the stored
    // millis divided by 1000.
    var remainingSeconds = 0L
    // Holds the most recent sheet from showErrorDialog so its buttons can dismiss it; every
    // showErrorDialog call replaces it with a newly built dialog.
    private var bottomSheet: BottomSheetDialog? = null

    // Binding for the layout; its rule-text fields carry the page texts: first, second and fourth
    // are filled per page type, fifth shows the incorrect-code count, and third is cleared after a
    // failed resend.
    lateinit var twoFactorVerificationBinding: PasswordRulesBaseBinding
    // Read with !! in onCreate, sent as the auth type of every send request, and compared with the
    // page type stored alongside the timer.
    private lateinit var pageType: String
    // Obtained in onCreateView and scoped to this fragment.
    lateinit var twoAuthViewModel: FindPasswordViewModel

    // Masked address and number from the arguments, shown as the fourth rule text for the matching
    // page type.
    private var emailMask: String? = null
    private var phoneMask: String? = null
    // Last six-character input, assigned only in the text watcher. The verify button starts
    // disabled and is first enabled in that same branch, so the verify paths read it after it has
    // a value. It keeps its old value when the text later gets shorter.
    lateinit var otpEnteredData: String

    /**
     * resend button.
     */
    internal lateinit var btReSend: Button

    // Stored as the remaining time by saveTimerSettings; this class never assigns it after its
    // initial 0.
    var remainingMillis = 0L
    // Every start cancels the previous timer first, and onDestroyView and the failed-send dialog
    // cancel it and set it to null, so at most one countdown is held here.
    private var countDownTimer: CountDownTimer? = null

    /**
     * default to 2 minute for timeout
     */
    private var minResendSeconds: Long = 120
    /**
     * default to 3 minutes countdown
     */
    private var resendTimeoutMillis = 180 * 1000L

    /**
     * retries sending the code after a network error
     */
    private val retryResendOtp = Runnable {
        // Always retries as a first send (isResend false), so the progress bar stays hidden and
        // the toast says "sent" even when a resend was being retried.
        sendOtp(pageType, false)
    }

    /**
     * text changed listener to enable or disable button based on fields value
     */
    private val otpTextWatcher = object : TextWatcher {
        // Runs after each edit; the result depends only on whether the length is exactly six, so
        // seven or more characters also disable verify.
        override fun afterTextChanged(s: Editable) {
            // Typing "123456" enables verify and stores the code; deleting one digit to "12345"
            // disables the button but leaves otpEnteredData at "123456".
            if(s.toString().length == 6){
                (context as LoginActivity).hideKeyboard(idInputEditTextView,pwdInputEditTextView)
                enableVerifyButton()
                otpEnteredData = s.toString()
            } else {
                disableVerifyButton()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit clears the incorrect-code text set after a rejected code, so that message
            // goes away as soon as the user starts correcting.
            twoFactorVerificationBinding.fifthRuleText = ""
        }
    }

    /**
     * fills in the texts for the chosen verification type
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // pageType was set in onCreate; any value other than the two handled here leaves these
        // texts unset and keeps the layout's input type.
        if (pageType == "knoxmail") {
            twoFactorVerificationBinding.fourthRuleText = emailMask
            twoFactorVerificationBinding.secondRuleText = getString(R.string.send_code_knox_portal)
            twoFactorVerificationBinding.firstRuleText = getString(R.string.code_sent_email)

        } else if (pageType == "sms") {
            twoFactorVerificationBinding.fourthRuleText = phoneMask
            // SMS codes are numeric, so the keyboard is limited to digits; the mail path keeps the
            // layout's input type.
            etVerificationCode?.inputType =
                InputType.TYPE_CLASS_NUMBER
            twoFactorVerificationBinding.secondRuleText = getString(R.string.sent_verification_code_via_sms)
            twoFactorVerificationBinding.firstRuleText = getString(R.string.verification_code_has_been_sent_mobile)
        }
        // onActivityCreated runs after onViewCreated, so the setText("") done by the first send
        // happens before this watcher is attached. Later sends clear the field with the watcher
        // active, which disables verify and clears the fifth text again.
        etVerificationCode?.addTextChangedListener(otpTextWatcher)

    }

    /**
     * fragment on create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            knoxMail = it.getString("knoxmail")
            phone = it.getString("phone")
            emailMask = it.getString("email_mask")
            phoneMask = it.getString("phone_mask")
            // The !! makes page_type mandatory; if arguments itself is null the block is skipped
            // and the lateinit pageType throws on its first read instead.
            pageType = it.getString("page_type")!!
        }
    }

    /**
     * fragment view inflation
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment

        twoAuthViewModel = ViewModelProvider(this).get(FindPasswordViewModel::class.java)
        // Inflated with no parent and attachToParent false; the fragment manager attaches the
        // returned root.
        twoFactorVerificationBinding = DataBindingUtil.inflate(
            inflater, R.layout
                .fragment_two_factor_verification, null, false
        )

        return twoFactorVerificationBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the timer state again at destroy, in addition to onPause.
        saveTimerSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops tick callbacks once the views are gone; setting null lets a later
        // onViewCreated start clean.
        countDownTimer?.cancel(); countDownTimer = null

    }

    override fun onPause() {
        super.onPause()
        // Persisting on every pause lets onViewCreated resume the countdown when the user comes
        // back to this page.
        saveTimerSettings()
    }

    /**
     * restores a running timer or sends a new code
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar_title?.text = getString(R.string.factor_2_verification)

        ivBack?.apply {
            visibility = View.VISIBLE
        }

        btReSend = view.findViewById(R.id.btReSend)
        // Stored millis are cut to whole seconds: 125500 ms gives 125, at least 120, so the timer
        // restarts from 125500 ms; 119999 ms gives 119 and a new code is requested instead.
        val timerSettings = AppPreferences.getTimerSettings((context as BaseActivity))
        val remainingTime = timerSettings.remaningTimeMillis
        val timeLeft = remainingTime / 1000
        if (timeLeft >= minResendSeconds) {
            // restore running timer
            remainingSeconds = timeLeft

            countDownTimer?.cancel() // incase one is running, remove this
            countDownTimer = OtpCountDownTimer(remainingTime, this).start()
            // Rereads the stored page type; if the saved countdown belongs to the other method,
            // such as stored "sms" on a "knoxmail" page, the input field is disabled while the
            // timer still runs.
            val db_pageType = AppPreferences.getTimerSettings(context as BaseActivity).pageType

            //disable input field if different page type arrived
            etVerificationCode?.isEnabled = db_pageType == pageType;

            //When user come back from other fragment and still timer running.
            if (remainingSeconds >= minResendSeconds) {
                val resendText = this@TwoFactorVerificationFragment.resources
                    .getString(R.string.otp_back_alert_msg)
                val secForDisplay = remainingSeconds
                // The shown number works out to remainingSeconds minus 120, the seconds until
                // resend opens: with 150 remaining, 180 - 150 = 30, then 60 - 30 = 30.
                val leftTimeSeconds = 180 - secForDisplay
                val min = 60 - leftTimeSeconds
                val resendTextMsg = String.format(resendText, min)
                showErrorDialog(resendTextMsg)
            }


        } else {
            // new session or last timer has left
            sendOtp(pageType)
        }

        // Listeners are bound after the send or resume, and verify is disabled last, so the page
        // always starts with verify off.
        ivBack.setOnClickListener(::onBackClicked)
        btReSend.setOnClickListener(::onResendClicked)
        rootOTPVerify?.setOnClickListener(::onRootClicked)
        btVerifiedEnabled.setOnClickListener(::onVerifyClicked)

        disableVerifyButton()

    }

    //normal send otp
    @SuppressLint("FragmentLiveDataObserve")
    fun sendOtp(authType: String, isResend: Boolean = false) {
        // When offline nothing is reset, and the retry dialog reruns this as a first send.
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            //resetting tv text
            etVerificationCode?.setText("")
            // Re-enables the field, which a failed resend or a page-type mismatch may have
            // disabled, after clearing any earlier code and before the new code arrives.
            etVerificationCode?.isEnabled = true
            etVerificationCode?.isFocusable = true
            disableVerifyButton()
            twoFactorVerificationBinding.fifthRuleText = ""

            //Progressbar load
            if (isResend) {
                // Only resends show the inline progress bar; onSendOtpResponse hides it for any
                // non-null response.
                progressBarOTP?.visibility = View.VISIBLE
            }

            val apiCaller = SharedApiCaller.instance
            // Each call makes a new LiveData and observer owned by this fragment, so the response
            // reaches onSendOtpResponse only while the fragment is started, with the isResend flag
            // captured here.
            val data = MutableLiveData<ApiResponse<Any>>()
            val request = ApiClientFactory.createApi().sendOrResendOTP(authType)
            apiCaller.enqueue(request, data)
            data.observe(this, Observer {
                onSendOtpResponse(isResend, it)
            })
        } else {
            showNetworkRetryDialog(retryResendOtp)
        }

    }

    /**
     * returns to the two factor option page
     */
    fun openLoginPage() {
        // Goes back to the option page carrying only knoxmail and phone; the masks and page type
        // are not forwarded.
        val fragment = TwoFactorAuthOptionFragment()
        val bundle = Bundle()
        bundle.putString("knoxmail", knoxMail)

        bundle.putString("phone", phone)
        fragment.arguments = bundle
        (context as LoginActivity).replaceFragment(
            (context as LoginActivity).full_page_fl,
            R.id.full_page_fl, fragment
        )
    }

    /**
     * validate otp methhod
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun verifyOtp(enteredOtp: String) {
        if (checkNetworkConnection(0)) {
            // The progress shown here is hidden later by the response handler or by the
            // update-check callbacks.
            showGenericProgress(true)
            val otpKey = enteredOtp

            val apiCaller = SharedApiCaller.instance
            val data = MutableLiveData<ApiResponse<Any>>()

            // The code travels both as the otpKey header map to validateOTP and into the client
            // built below, together with the tuid and chip of the current token; with no token
            // held those two are passed as null.
            val headerData = HashMap<String,String>()
            headerData["otpKey"] = otpKey
            val api = ApiClientFactory.buildRetrofit(0, TokenHolder.getToken()?.auth?.tuid, TokenHolder.getToken()?.auth?.chip, otpKey).create(EfssRestApi::class.java)
            val request = api.validateOTP(headerData)
            apiCaller.enqueue(request, data)
            data.observe(this, Observer {
                onVerifyOtpResponse(it)
            })
        } else {
            showNetworkRetryDialog(retryVerifyOtp)
        }
    }

    // Declared after verifyOtp without harm: the body reads otpEnteredData only when the runnable
    // runs, not when the property is initialized.
    private val retryVerifyOtp = Runnable {
        verifyOtp(otpEnteredData)
    }

    /**
     * hides the keyboard of the login fields when the network dialog is dismissed
     */
    private fun relaunchLoginFlow() {
        // Only hides the login fields' keyboard; it is the second runnable handed to the network
        // error alert.
        if (context is LoginActivity) {
            (context as LoginActivity).hideKeyboard(idInputEditTextView,pwdInputEditTextView)
        }
    }

    /**
     * enables the verify button once 6 digits are entered
     */
    private fun enableVerifyButton() {
        // Full alpha marks verify as active; disableVerifyButton dims it to 0.4.
        tvVerified?.alpha = 1f
        btVerifiedEnabled?.isEnabled = true
    }

    /**
     * shown when the entered code is rejected; offers resending the code or going back
     */
    private fun showInvalidOtpDialog() {
        // Shown after a wrong code, or after the third invalid attempt.
        val title = getString(R.string.verification_code_incorrect)
        val lines = getString(R.string.otp_error_invalid_3_time_option)

        showAlertDialog(
            null, title, getString(R.string.re_send_2_factor),
            lines,
            ActionHandler { actionId ->
                when (actionId) {

                    // Action 1001 uses the same gate as onResendClicked: with 150 seconds left it
                    // shows the wait sheet with 30; with 119 or fewer it sends a new code as a
                    // resend.
                    1001 -> {
                        val timeLeft = remainingSeconds
                        if (timeLeft >= minResendSeconds) {
                            val resendText = this@TwoFactorVerificationFragment.resources
                                .getString(R.string.otp_back_alert_msg)
                            val leftTimeSeconds = 180 - timeLeft
                            val min = 60 - leftTimeSeconds
                            val resendTextMsg = String.format(resendText, min)
                            showErrorDialog(resendTextMsg)
                        } else {
                            sendOtp(pageType, true)

                        }

                    }
                    // Action 1002 leaves for the option page.
                    1002 ->
                        openLoginPage()
                }
            }
        )
    }

    /**
     * save timer details
     */
    private fun saveTimerSettings() {
        // Only saves while 120 or more seconds remain; below that nothing is written and the
        // stored settings keep their earlier values.
        if (remainingSeconds >= minResendSeconds) {

            val timerSettings =
                AppPreferences.getTimerSettings((context as BaseActivity))
            val db_pageType = timerSettings.pageType

            if (!db_pageType.equals(pageType)) {
                timerSettings.pageType = db_pageType
            }
            //falls back to the current page type when none is stored
            val page_type =
                if (db_pageType == null || db_pageType.isEmpty()) pageType else db_pageType

            // The stored page type wins over the current one: stored "sms" with current "knoxmail"
            // saves "sms"; a null or empty stored value saves the current pageType. The end time
            // is the moment of saving.
            val endTimeMillis =
                System.currentTimeMillis()
            val _knoxMail = knoxMail
            val _tenantId = AppPreferences.getTenantId()
            // knoxMail and the tenant id are read with !!, so a save with either one missing
            // throws here.
            val newTimerSettings =
                TimerSettings(
                    remainingMillis, endTimeMillis, _knoxMail!!, _tenantId!!,
                    page_type
                )
            AppPreferences.saveTimerSettings((context as BaseActivity), newTimerSettings)
        }

    }

    /**
     * send otp response handling
     */
    fun onSendOtpResponse(isResend: Boolean, apiResponse: ApiResponse<*>?) {
        if (apiResponse != null) {
            // The code is turned into a string for NetworkResult.fromResultCode; results other
            // than SUCCESS and NETWORK_ERROR fall to the empty branch, leaving only the progress
            // hide at the end.
            val resultCode = "${apiResponse.resultCode}"

            progressBarOTP?.visibility = View.GONE
            when (NetworkResult.fromResultCode(resultCode)) {

                NetworkResult.SUCCESS -> {
                    //Authentication page type knox or sms etc.

                    etVerificationCode?.isEnabled = true

                    // The field is re-enabled for any SUCCESS code, even when the body then
                    // reports a failure.
                    val timerSettings = AppPreferences.getTimerSettings(
                        (context as BaseActivity)
                    )

                    val data = apiResponse.data

                    if (data is LinkedTreeMap<*, *>) {   //check failed message.
                        // A SUCCESS code alone is not enough: the body must be a map whose
                        // "result" is "success". A body that is not a map shows nothing further.
                        if ((data as Map<String, Any?>)["result"].toString() == "success") { // code sent only after success

                            // Recording the page type lets onViewCreated later tell whether a
                            // resumed countdown belongs to this method.
                            timerSettings.pageType = pageType
                            AppPreferences.saveTimerSettings(
                                (context as BaseActivity),
                                timerSettings
                            )

                            val minutes = resendTimeoutMillis

                            countDownTimer?.cancel() // incase one is running, we can remove this
                            // Starts a fresh countdown from resendTimeoutMillis, 180000 ms, after
                            // cancelling any running one.
                            countDownTimer = OtpCountDownTimer(minutes, this).start()
                            if (isResend) ToastHelper.showToast(
                                context,
                                getString(R.string.verification_code_resend)
                            )
                            else ToastHelper.showToast(
                                context,
                                getString(R.string.verificaiton_code_sent)
                            )

                        } else {
                            // Send failed. Action 1001 acts by flag: after a resend the page
                            // stays, with the timer stopped, the field cleared and disabled, and
                            // resend enabled at full alpha; after a first send the user is
                            // returned to the option page.
                            showAlertDialog(
                                null,
                                getString(R.string.failed_send_verification_code),
                                getString(R.string.Ok), null,
                                ActionHandler {
                                    when (it) {
                                        1001 -> {
                                            if (isResend) {

                                                countDownTimer?.cancel(); countDownTimer =
                                                    null
                                                disableVerifyButton()

                                                etVerificationCode?.setText("")
                                                etVerificationCode?.isEnabled = false
                                                //clear focus
                                                etVerificationCode?.clearFocus()

                                                twoFactorVerificationBinding.thirdRuleText = ""
                                                btReSend.isEnabled = true
                                                btReSend.alpha = 1.0F

                                            } else {

                                                countDownTimer?.cancel()
                                                countDownTimer = null

                                                openLoginPage()

                                            }
                                        }
                                    }
                                }
                            )

                        }
                    }
                }

                /*
              Network error needs “Alert Dialog”
             */
                NetworkResult.NETWORK_ERROR -> showNetworkRetryDialog(retryResendOtp)
                else -> {
                }
            }
        } else {
            // A null response is reported as a server error toast.
            ToastHelper.showToast(
                context,
                getString(R.string.internal_server_exception)
            )

        }
        // Runs on every path, including the empty branch and after dialogs are opened.
        hideGenericProgress()
    }

    private fun onBackClicked(view: View) {
        // Back navigates only when the host is LoginActivity.
        if (context is LoginActivity) {
            openLoginPage()
        }
    }

    /**
     * otp verification response handling
     */
    fun onVerifyOtpResponse(apiResponse: ApiResponse<*>?) {
        if (apiResponse != null) {
            val resultCode = "${apiResponse.resultCode}"

            when (NetworkResult.fromResultCode(resultCode)) {
                NetworkResult.SUCCESS -> {
                    val data = apiResponse.data
                    if (data is LinkedTreeMap<*, *>) {
                        val dataMap = data as Map<String, Any?>

                        val result = dataMap["result"].toString()
                        val errCode = dataMap["errCode"]
                        val errorCount = dataMap["errorCnt"]
                        val reason = dataMap["reason"]

                        // On success the progress stays visible until the update check answers.
                        if (result == "success") {

                            // The held-back token becomes active before the update check. Every
                            // outcome below clears authToken.
                            TokenHolder.setToken((context as LoginActivity).authToken)
                            // The update check decides whether the token just set is kept. Both
                            // onFailure and an AUTH_NO_AUTHORITY message show the token-expired
                            // notice, whose first action clears login data, logs out and drops the
                            // token.
                            ApiRequests.checkForUpdate(object : ResultCallback {
                                override fun onFailure(t: Throwable) {
                                    this@TwoFactorVerificationFragment.hideGenericProgress()
                                    (this@TwoFactorVerificationFragment.context as LoginActivity).authToken =
                                        null
                                    UiUtils.showCustomDialog(
                                        this@TwoFactorVerificationFragment.context as LoginActivity,
                                        R.string.notice, R.string.token_expire_message,
                                        R.string.Ok, -1, {
                                            (this@TwoFactorVerificationFragment.context as BaseActivity).clearLoginData()
                                            TokenHolder.logout()
                                            TokenHolder.setToken(null)
                                        }, {}
                                    )
                                }

                                override fun onResponse(resObj: Any?) {
                                    // A null resObj leaves this callback without any of the steps
                                    // below.
                                    val apiResponse = resObj as ApiResponse<*>?

                                    if (apiResponse != null) {

                                        // Blocked only when data is non-null and the message
                                        // equals "AUTH_NO_AUTHORITY"; null data with that message
                                        // still takes the success path.
                                        if (apiResponse.data != null && apiResponse.message != null
                                            && apiResponse.message == "AUTH_NO_AUTHORITY") {
                                            (this@TwoFactorVerificationFragment.context as LoginActivity).authToken =
                                                null
                                            this@TwoFactorVerificationFragment.hideGenericProgress()
                                            UiUtils.showCustomDialog(
                                                this@TwoFactorVerificationFragment.context as LoginActivity,
                                                R.string.notice,
                                                R.string.token_expire_message,
                                                R.string.Ok,
                                                -1,
                                                {
                                                    (this@TwoFactorVerificationFragment.context as BaseActivity).clearLoginData()
                                                    TokenHolder.logout()
                                                    TokenHolder.setToken(null)
                                                },
                                                {}
                                            )


                                        } else {
                                            this@TwoFactorVerificationFragment.hideGenericProgress()
                                            // Success path: stores the two-factor verified flag in
                                            // preferences, then saves the token set earlier; the
                                            // !! requires it still to be held.
                                            AppPreferences.setVerified2Auth(
                                                BaseApplication.getInstance(),
                                                true
                                            )
                                            val sussessText =
                                                this@TwoFactorVerificationFragment
                                                    .getString(R.string.auth_verification_success)
                                            ToastHelper.showToast(
                                                this@TwoFactorVerificationFragment.context,
                                                sussessText
                                            )
                                            (this@TwoFactorVerificationFragment.context as LoginActivity).saveToken(
                                                TokenHolder.getToken()!!
                                            )

                                            (this@TwoFactorVerificationFragment.context as LoginActivity).authToken =
                                                null
                                        }

                                        // The watermark time is recorded for every non-null
                                        // response, whichever branch ran.
                                        val s = DateUtils.currentShortTimestamp()
                                        AppPreferences.setWatermarkTime(s)
                                    }
                                }
                            })


                        } else {
                            // Verify is re-enabled first so the user can resubmit; only
                            // INVALID_AUTH_NUM below the limit disables it again.
                            enableVerifyButton()
                            // errCode goes through the same fromResultCode as result codes; a null
                            // errCode gives null and falls to the else branch.
                            val errResult = errCode?.toString()?.let { NetworkResult.fromResultCode(it) }
                            when (errResult) {
                                NetworkResult.EP_MISSING -> showAlertDialog(
                                    null, getString(R.string.otp_error_0014), negativeText = null
                                )
                                NetworkResult.AUTH_EXCEEDED -> showAlertDialog(
                                    null, getString(R.string.otp_error_606), negativeText = null
                                )
                                NetworkResult.NO_VALID_MOBILE_EMAIL -> showAlertDialog(
                                    null, getString(R.string.otp_error_637), negativeText = null
                                )
                                NetworkResult.NO_USER_EXIST -> showAlertDialog(
                                    null, getString(R.string.otp_error_660), negativeText = null
                                )
                                NetworkResult.AUTH_NUM_NOT_EXIST -> showAlertDialog(
                                    null, getString(R.string.otp_error_666), negativeText = null
                                )
                                NetworkResult.AUTH_NUM_VALIDITY_PASSED -> showAlertDialog(
                                    null, getString(R.string.otp_error_638), negativeText = null
                                )
                                NetworkResult.WRONG_AUTH_NUM -> {
                                    (context as LoginActivity).hideKeyboard(idInputEditTextView,pwdInputEditTextView)
                                    showInvalidOtpDialog()
                                }
                                NetworkResult.INVALID_AUTH_NUM -> {
                                    // Compared with the string "3", so this matches only when
                                    // errorCnt holds that string. For example, "1" shows "(1/3)"
                                    // under the field and waits for new input, while "3" opens the
                                    // resend-or-back dialog.
                                    if (errorCount == "3") {
                                        showInvalidOtpDialog()
                                    } else {
                                        disableVerifyButton()
                                        twoFactorVerificationBinding.fifthRuleText = ""
                                        // This count text is cleared again by the watcher's
                                        // onTextChanged on the next edit.
                                        twoFactorVerificationBinding.fifthRuleText =
                                            "${getString(R.string.incorrect_code)} ($errorCount/3)"
                                    }
                                }
                                else -> if (reason != null) {
                                    // Unmapped codes show the server's reason when one is present;
                                    // otherwise only the re-enabled button changes.
                                    showAlertDialog(null, reason.toString(), negativeText = null)
                                }
                            }
                            hideGenericProgress()
                        }
                    } else {
                        // A SUCCESS code without a map body is treated as a failure.
                        onVerifyOtpFailed()
                    }
                }

                /*
              Network error needs “Alert Dialog”
             */
                NetworkResult.NETWORK_ERROR -> {
                    // Progress is hidden before the retry dialog, whose retry resends the stored
                    // code.
                    hideGenericProgress()
                    showNetworkRetryDialog(retryVerifyOtp)
                }
                else -> {
                    AppLogger.debug("", "")
                    onVerifyOtpFailed()
                }
            }
        } else {
            onVerifyOtpFailed()
        }
    }

    // Shared failure path: progress off and verify back on, so the same code can be submitted
    // again.
    private fun onVerifyOtpFailed() {
        hideGenericProgress()
        enableVerifyButton()
        ToastHelper.showToast(context, getString(R.string.internal_server_exception))
    }

    /**
     * network error
     */
    private fun showNetworkRetryDialog(action: Runnable) {
        (activity as CommonBaseActivity).showNetworkErrorAlert(action,
            Runnable { relaunchLoginFlow() })
    }

    /**
     * show otp errors
     */
    private fun showErrorDialog(error: String) {
        // Each call builds a new sheet bound to LoginActivity and replaces the bottomSheet
        // reference.
        val con = context as LoginActivity
        bottomSheet = BottomSheetDialog(con, 0)

        bottomSheet!!.window?.setGravity(Gravity.BOTTOM)
        bottomSheet!!.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        // Not cancelable, so it closes only through its buttons, which both just dismiss.
        bottomSheet?.setCancelable(false)
        bottomSheet?.setContentView(R.layout.view_bottom_sheet_custom_dialog)

        // Width is forced to match the parent and the state set to expanded, so the message shows
        // in full at the bottom.
        bottomSheet!!.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        val behavior = bottomSheet?.behavior
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)

        bottomSheet?.findViewById<TextView>(R.id.dialogTextview)?.visibility = View.VISIBLE
        bottomSheet?.findViewById<TextView>(R.id.dialogTextview)?.text = error

        // The title is hidden; only the message and an OK-labelled positive button carry content.
        bottomSheet?.findViewById<TextView>(R.id.dialogTitle)?.visibility = View.GONE

        bottomSheet?.findViewById<Button>(R.id.dialogPositiveButton)?.text =
            resources.getString(R.string.Ok)


        bottomSheet?.let {
            it.findViewById<Button>(R.id.dialogNegativeButton)?.setOnClickListener(View.OnClickListener { onDialogNegativeClicked() })
        }

        bottomSheet?.let {
            it.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener(View.OnClickListener { onDialogPositiveClicked() })
        }

        // Shown only if not already visible; a freshly built sheet is not showing, so it is shown.
        if (!(bottomSheet?.isShowing()!!)) {
            bottomSheet?.show()
        }

    }

    /**
     * on dialog cancel
     */
    private fun onDialogNegativeClicked() {
        // Neither button does more than dismiss.
        bottomSheet?.let {
            it.dismiss()
        }
    }

    /**
     * on dialog proceed
     */
    private fun onDialogPositiveClicked() {
        bottomSheet?.let {
            it.dismiss()
        }
    }

    /**
     * on root cicked anywhere on screen close opened keyboard
     */
    private fun onRootClicked(view: View) {
        // Tapping outside the field hides the keyboard opened for the code.
        if (context != null && context is LoginActivity) {
            (context as LoginActivity).hideKeyboard(
                etVerificationCode
            )
        }
    }

    /**
     * on resend clicked event and handling
     */
    private fun onResendClicked(view: View) {
        // With 120 or more seconds left a wait sheet appears; for example, 170 left shows 50.
        // Below that it sends as a resend when online, and otherwise offers a retry that sends as
        // a first send.
        val timeLeft = remainingSeconds
        if (timeLeft >= minResendSeconds) {
            val resendText = this@TwoFactorVerificationFragment.resources
                .getString(R.string.otp_back_alert_msg)
            val leftTimeSeconds = 180 - timeLeft
            val min = 60 - leftTimeSeconds
            val resendTextMsg = String.format(resendText, min)
            showErrorDialog(resendTextMsg)
        } else {
            if (checkNetworkConnection(0)) {
                sendOtp(pageType, true)
            } else showNetworkRetryDialog(retryResendOtp)
        }

    }

    /**
     * on clicking verify button triggers backend call for verification api
     */
    private fun onVerifyClicked(view: View) {


        // The retry dialog appears either when offline or when the host is not LoginActivity; in
        // both cases its retry runs verifyOtp with the stored code.
        var isRetry = false
        if (context != null && context is LoginActivity) {
            if (checkNetworkConnection(0)) {
                (context as LoginActivity).hideKeyboard(
                    etVerificationCode
                )
                // Disabled during the request so the code is not sent twice; the failure paths of
                // the response handler re-enable it.
                disableVerifyButton()

                verifyOtp(otpEnteredData)


            } else {
                isRetry = true
            }
        } else {
            isRetry = true
        }

        if (isRetry) {
            showNetworkRetryDialog(retryVerifyOtp)
        }

    }

    /**
     * disables button
     */
    private fun disableVerifyButton() {
        // Dimmed to 0.4 alpha to show that verify is off.
        tvVerified?.alpha = 0.4f
        btVerifiedEnabled?.isEnabled = false
    }

}
