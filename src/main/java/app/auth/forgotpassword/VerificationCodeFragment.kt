/*
 * Runs the password-recovery step where the user types a verification code, shows the code's
 * remaining lifetime as a countdown, and lets the user request a fresh code. Arguments set userId,
 * codeID and the lifetime; the text watcher enables OK, and OK goes through verifyCode, which
 * enqueues the check and observes the reply in handleVerifyResponse. Resend opens a bottom-sheet
 * confirmation, then confirmResend calls requestVerificationCode, whose reply in
 * handleResendResponse replaces codeID, resets attemptCount and restarts the countdown. Offline
 * cases show a network alert whose retry runs one of the stored Runnables.
 */
package app.auth.forgotpassword

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.findPwd.Data
import com.lansabex.brity.drive.helper.widget.DriveEditText
import com.lansabex.brity.drive.network.model.NetworkResult
import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import app.drive.databinding.SearchBinding
import app.security.storage.AppPreferences
import app.device.identity.DriveHelper as ThemeColorHelper
import app.data.repository.SharedApiCaller
import app.network.api.ApiClientFactory
import app.ui.viewmodel.FindPasswordViewModel
import app.ui.toast.ToastHelper
import java.util.HashMap
import java.util.Locale

/**
 * The host context must be a LoginActivity and the host activity a CommonBaseActivity, since both
 * are cast directly and a wrong host throws ClassCastException.
 */
class VerificationCodeFragment : DriveItemActionsFragment() {
    private var userName: String? = null
    private var userId: String? = null
    /**
     * Set in onViewCreated from arguments (empty when the key is missing) or by a successful
     * resend; reading it before either throws UninitializedPropertyAccessException.
     */
    private lateinit var codeID: String
    /**
     * Counts mismatched codes for the current codeID; a successful resend puts it back to 0.
     */
    private var attemptCount = 0
    /**
     * Whole minutes of code lifetime, rounded up from the seconds passed in arguments, reused each
     * time the countdown restarts.
     */
    private var expirationMinutes = 3
    private var countDownTimer: CountDownTimer? = null
    private lateinit var forgetPasswordAuthOptionBinding: SearchBinding
    private var viewModel: FindPasswordViewModel? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * A null result is ignored, and doneView then stays visible.
     */
    private fun handleResendResponse(result: ApiResponse<*>?) {
        if (result != null) {
            forgetPasswordAuthOptionBinding.doneView.visibility = View.GONE
            // The numeric result code is turned into a string and mapped by NetworkResult to one
            // of the branches below.
            when (NetworkResult.fromResultCode(result.resultCode.toString())) {
                NetworkResult.SUCCESS -> {
                    // Only an exact 200 replaces the code; any other code mapped to SUCCESS gets
                    // the generic error toast.
                    if (result.resultCode == 200) {
                        // Both the cast and codeId!! throw if the server returns no data or no
                        // codeId.
                        val fpdOtpResponse = result.data!! as Data
                        codeID = fpdOtpResponse.codeId!!
                        attemptCount = 0
                        ToastHelper.showToast(context, getString(R.string.verification_code_resend))
                        // Restarting here cancels the old timer first, so only one countdown
                        // updates the title.
                        startCountdown(expirationMinutes)
                    } else {
                        ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                    }
                }

                NetworkResult.NETWORK_ERROR -> {
                    runWithNetworkCheck(retrySendAction)
                }

                NetworkResult.AUTH_USER_INVALID_ID -> {
                    ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                }

                else -> {
                    ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                }
            }
        }
    }

    private fun onBackClicked(view: View?) {
        val intMobileFW = (context as LoginActivity)
        intMobileFW.onBackPressed()
    }

    /**
     * Each click builds a new dialog and overwrites the field, so the dismiss calls act only on
     * the latest one.
     */
    private fun onResendClicked(view: View?) {
        val dialogMessage = getString(R.string.fpw_resend_warning)
        // The user id and name are captured now, and these values, not later ones, go to
        // confirmResend.
        val checkId = userId ?: ""
        val userNAme = userName ?: ""
        bottomSheetDialog = BottomSheetDialog(context as LoginActivity, 0)
        bottomSheetDialog!!.window?.setGravity(Gravity.BOTTOM)
        bottomSheetDialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Not cancelable, so the sheet closes only through the OK or Cancel buttons.
        bottomSheetDialog?.setCancelable(false)
        bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        bottomSheetDialog?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
        bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTextview)?.text = dialogMessage
        bottomSheetDialog?.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        bottomSheetDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.text = resources.getString(R.string.Ok)
        bottomSheetDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.text = resources.getString(R.string.Cancel)
        bottomSheetDialog?.findViewById<Button>(ViewIds.dialogNegativeButton)?.setOnClickListener {
            dismissResendDialog(it)
        }
        bottomSheetDialog?.findViewById<Button>(ViewIds.dialogPositiveButton)?.setOnClickListener {
            confirmResend(userNAme, checkId, it)
        }
        if (!bottomSheetDialog!!.isShowing) {
            bottomSheetDialog?.show()
        }
    }

    /**
     * Passed as the retry action of the network alert, so the same step runs again once the user
     * confirms.
     */
    private val retryVerifyAction = Runnable { verifyEnteredCode() }
    private val retrySendAction = Runnable { resendVerificationCode() }

    private fun onVerifyClicked(view: View?) {
        if (checkNetworkConnection(0)) {
            val otpValue = this.view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.text.toString()
            // The entered text goes with the current codeID; an empty userId is sent as an empty
            // string.
            verifyCode(otpValue, codeID, userId ?: "")
        } else {
            runWithNetworkCheck(retryVerifyAction)
        }
    }

    private fun startCountdown(expirationMinutes: Int) {
        countDownTimer?.cancel()
        // Minutes become milliseconds for a timer ticking every second; for 3 minutes that is 3 ×
        // 60 × 1000 = 180000 ms.
        countDownTimer = CountdownTimer(expirationMinutes.toLong() * 60 * 1000).start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        forgetPasswordAuthOptionBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_forget_password_verification_code, null, false)
        return forgetPasswordAuthOptionBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        retainInstance = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer so its callbacks do not touch views or the binding after the view is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(FindPasswordViewModel::class.java)
        forgetPasswordAuthOptionBinding.clearButton.setOnClickListener { onBackClicked(it) }
        // The watcher enables OK only while the field has text.
        requireView().findViewById<DriveEditText>(ViewIds.etVerificationCode)?.addTextChangedListener(textWatcher)
        arguments?.let { bundle ->
            userId = bundle.getString("userId") ?: ""
            codeID = bundle.getString("codeId") ?: ""
            // getInt returns 0 when the key is absent.
            val time = bundle.getInt("expirationTime")
            // expirationTime is read with getInt, so a missing key gives 0 minutes and the
            // countdown ends at once. For 180 the result is 3; a partial minute rounds up.
            expirationMinutes = (time + 59).div(60)
            val companyName = bundle.getString("companyName") ?: ""
            forgetPasswordAuthOptionBinding.companyNameView.visibility = View.VISIBLE
            forgetPasswordAuthOptionBinding.companyNameView.text = """${getString(R.string.connectTo)} $companyName"""
        }
        userName = AppPreferences.getString(context as LoginActivity, "userName") ?: ""
        AppPreferences.getString(context as LoginActivity, "languagecode")

        // OK starts disabled until the first character is typed.
        setOkButtonDisabled()
        requireView().findViewById<Button>(ViewIds.btReSend)?.setOnClickListener { onResendClicked(it) }
        requireView().findViewById<TextView>(ViewIds.userEmailAddress).text = userId

        requireView().findViewById<TextView>(ViewIds.okButton)?.setOnClickListener { onVerifyClicked(it) }
        // The countdown starts on view creation only when BaseApplication.foreground is false;
        // otherwise the first countdown waits for a successful resend.
        if (!BaseApplication.foreground) {
            BaseApplication.foreground = false
            startCountdown(expirationMinutes)
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun requestVerificationCode(userName: String, userId: String) {
        if (!checkNetworkConnection(0)) {
            runWithNetworkCheck(retrySendAction)
            return
        }
        // If either value is empty nothing is sent and no feedback is shown.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)) {
            // doneView stays visible until handleResendResponse hides it on a non-null reply.
            forgetPasswordAuthOptionBinding.doneView.visibility = View.VISIBLE
            view?.findViewById<DriveEditText>(ViewIds.idInputEditTextViewFwd)?.clearFocus()
            // Clearing the field fires the text watcher, which disables OK again.
            view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.setText("")
            view?.findViewById<DriveEditText>(ViewIds.pwdInputEditTextViewFwd)?.clearFocus()
            viewModel?.let {
                val tenantId = AppPreferences.getTenantId() ?: ""
                // Language code of the app locale: 001 Korean, 003 Chinese, 002 otherwise
                val appResources = BaseApplication.getInstance().applicationContext.resources
                val languageCode = if (appResources != null && appResources.configuration != null) {
                    val locale = appResources.configuration.locale
                    if (Locale.KOREA != locale) {
                        if (Locale.CHINESE.language != locale?.language) "002" else "003"
                    } else {
                        "001"
                    }
                } else {
                    "001"
                }
                // Observed with the fragment as lifecycle owner; each resend adds a new
                // observation on the LiveData returned by sendOtp.
                it.sendOtp(userName, tenantId, userId, languageCode).observe(this) { result -> handleResendResponse(result) }
            }
        }
    }

    /**
     * The colour comes from the theme attribute for disabled button text.
     */
    private fun setOkButtonDisabled() {
        view?.findViewById<TextView>(ViewIds.okButton)?.apply {
            isEnabled = false
            setTextColor(ThemeColorHelper.getThemeColor(this@VerificationCodeFragment.context as LoginActivity,
                    R.attr.button_text_color_disable, "default"))
        }
    }

    private fun dismissResendDialog(view: View?) {
        bottomSheetDialog?.dismiss()
    }

    /**
     * Dismisses the sheet first, then hides the title and re-enables the input that onFinish
     * disabled when the code expired.
     */
    private fun confirmResend(userName: String, userId: String, view: View?) {
        bottomSheetDialog?.dismiss()

        forgetPasswordAuthOptionBinding.titleView.visibility = View.GONE
        requireView().findViewById<DriveEditText>(ViewIds.etVerificationCode).isEnabled = true
        if (checkNetworkConnection(0)) {
            requestVerificationCode(userName, userId)
        } else {
            runWithNetworkCheck(retrySendAction)
        }
    }

    private fun setOkButtonEnabled() {
        view?.findViewById<TextView>(ViewIds.okButton)?.isEnabled = true
        view?.findViewById<TextView>(ViewIds.okButton)?.setTextColor(ThemeColorHelper.getThemeColor(context as LoginActivity,
                R.attr.button_text_color, "default"))
    }

    /**
     * Every edit clears the error border and hides the title, so a failure message lasts only
     * until the user types again.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            requireView().findViewById<LinearLayout>(ViewIds.clEnterCode).setBackgroundResource(R.drawable.edittext_bg_selector_findpassword)
            forgetPasswordAuthOptionBinding.titleView.visibility = View.GONE
            if (s.isNotEmpty()) {
                setOkButtonEnabled()
            } else {
                setOkButtonDisabled()
            }
        }
    }

    /**
     * Declared inner so the callbacks can reach the fragment's view and binding.
     */
    internal inner class CountdownTimer(timerMilliseconds: Long) : CountDownTimer(timerMilliseconds, 1000) {

        /**
         * On expiry the field is emptied and disabled, and resend is enabled at full opacity, so a
         * new code is the only way forward.
         */
        override fun onFinish() {
            view?.findViewById<LinearLayout>(ViewIds.clEnterCode)?.setBackgroundResource(R.drawable.edittext_fpwd_ver_disable)
            view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.setText("")
            view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.isEnabled = false
            view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.clearFocus()
            forgetPasswordAuthOptionBinding.setTitle("")
            view?.findViewById<Button>(ViewIds.btReSend)?.isEnabled = true
            view?.findViewById<Button>(ViewIds.btReSend)?.alpha = 1F
            forgetPasswordAuthOptionBinding.setSubtitle(getString(R.string.input_time_expire))
        }

        override fun onTick(millisUntilFinished: Long) {
            // Splits the remaining time into minutes and seconds; 125000 ms gives 2 minutes 5
            // seconds and the title "02:05".
            val seconds = (millisUntilFinished / 1000) % 60
            // Minutes are taken modulo 60, so a lifetime of an hour or more shows a wrapped value.
            val minutes = (millisUntilFinished / (1000 * 60) % 60)
            val timeText = String.format("%02d:%02d", minutes, seconds)
            forgetPasswordAuthOptionBinding.setTitle(timeText)
        }
    }

    private fun handleVerifyResponse(result: ApiResponse<*>?) {
        if (result != null) {
            forgetPasswordAuthOptionBinding.doneView.visibility = View.GONE
            when (NetworkResult.fromResultCode(result.resultCode.toString())) {
                NetworkResult.SUCCESS -> {
                    // The verified codeId is stored in preferences under "codeId"; the next
                    // fragment gets only an empty bundle.
                    AppPreferences.saveString(context as LoginActivity, "codeId",
                            (result.data as com.lansabex.brity.drive.data.verifyFinPwdOTP.Data?)?.codeId)
                    //Creating fragment object and replacing fragment
                    val setNewPasswordFragment = SetNewPasswordFragment()
                    val bundle = Bundle()
                    //Setting bundle data to our target fragment
                    setNewPasswordFragment.arguments = Bundle()
                    setNewPasswordFragment.arguments = bundle
                    (context as LoginActivity).replaceFragment((context as LoginActivity).findViewById<FrameLayout>(ViewIds.full_page_fl),
                            R.id.full_page_fl, setNewPasswordFragment)
                    ToastHelper.showToast(context, getString(R.string.verified_successfully))
                }

                NetworkResult.NETWORK_ERROR -> {
                    runWithNetworkCheck(retryVerifyAction)
                }

                NetworkResult.OTP_NOT_MATCH -> {
                    // OK is enabled again so the user can retry with the same codeID.
                    attemptCount++
                    setOkButtonEnabled()
                    // On the fifth mismatch for this codeID, counting since the last successful
                    // resend, LoginActivity is started instead of showing the error; a sixth
                    // mismatch would again show the error.
                    if (attemptCount == 5) {
                        startActivity(Intent(context as LoginActivity, LoginActivity::class.java))
                    } else {
                        requireView().findViewById<LinearLayout>(ViewIds.clEnterCode).setBackgroundResource(R.drawable.custom_error_border)
                        forgetPasswordAuthOptionBinding.setSubtitle(getString(R.string.incorrect_verification_code))
                    }
                }

                // An expired code shows the same incorrect-code message but does not increase
                // attemptCount.
                NetworkResult.OTP_EXPIRE -> {
                    setOkButtonEnabled()
                    requireView().findViewById<LinearLayout>(ViewIds.clEnterCode).setBackgroundResource(R.drawable.custom_error_border)
                    forgetPasswordAuthOptionBinding.setSubtitle(getString(R.string.incorrect_verification_code))
                }

                else -> {
                    // Any other result re-enables OK and shows a generic error.
                    setOkButtonEnabled()
                    showToastWithDelay(context as LoginActivity, getString(R.string.an_unexpected_error_occur), 1)

                }
            }
        }
    }

    /**
     * Reads the field again at call time, so a retry sends whatever the user has typed by then.
     */
    private fun verifyEnteredCode() {
        val code = view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)?.text.toString()
        verifyCode(code, codeID, userId ?: "")
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun verifyCode(code: String, codeId: String, userId: String) {
        if (!checkNetworkConnection(0)) {
            runWithNetworkCheck(retryVerifyAction)
            return
        }
        // OK stays disabled and doneView visible until handleVerifyResponse runs.
        setOkButtonDisabled()
        forgetPasswordAuthOptionBinding.doneView.visibility = View.VISIBLE
        viewModel?.let {
            // A new LiveData per request is filled by SharedApiCaller when the call completes and
            // is observed once here.
            val responseData = MutableLiveData<ApiResponse<com.lansabex.brity.drive.data.verifyFinPwdOTP.Data>>()
            // The request body is a map with the code, its codeId and the user login id.
            SharedApiCaller.instance.enqueue(ApiClientFactory.createApi().validateOTPfindPwd(HashMap<String, String>().apply {
                put("code", code)
                put("codeId", codeId)
                put("userLoginId", userId)
            }), responseData)
            responseData.observe(this) { result -> handleVerifyResponse(result) }
        }
    }

    /**
     * Despite the name, it hides the keyboard for the code field, passing that field as both
     * arguments; it is the alert's decline action.
     */
    private fun focusVerificationInput() {
        val activity = context
        if (activity is LoginActivity) {
            activity.hideKeyboard(
                view?.findViewById<DriveEditText>(ViewIds.etVerificationCode),
                view?.findViewById<DriveEditText>(ViewIds.etVerificationCode)
            )
        }
    }

    private fun resendVerificationCode() {
        // Null name or id become empty strings, which make requestVerificationCode send nothing.
        requestVerificationCode(userName ?: "", userId ?: "")
    }


    // Shows the network error alert; the action runs on retry
    private fun runWithNetworkCheck(action: Runnable) {
        // Any context that is not a CommonBaseActivity makes this cast throw.
        val activity = activity as CommonBaseActivity
        activity.showNetworkErrorAlert(
            yesAction = action,
            noAction = { focusVerificationInput() })
    }
}
