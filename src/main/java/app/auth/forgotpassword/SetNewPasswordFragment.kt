/*
 * Screen for choosing a new password after a forgotten-password check, shown inside
 * LoginActivity's full-page container. Each edit to the first field re-runs four rule checks,
 * which switch pass/fail icons and text colours and enable the next button only when every rule
 * passes; the confirm field's watcher clears the mismatch flag and gates the second button.
 * Submitting reads the confirm field, Base64-encodes it and posts it with the codeId and userId
 * loaded from preferences in onViewCreated, so that method must run before any submit. The
 * LiveData result is mapped to a NetworkResult: success clears stored auth state and returns to
 * login, an expired code pops the back stack, and network failures offer a retry through the same
 * submit runnable.
 */
package app.auth.forgotpassword

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.helper.widget.DriveEditText
import com.lansabex.brity.drive.network.model.NetworkResult

import app.download.ui.DriveItemActionsFragment
import app.drive.databinding.AbstractPinEntryBinding
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.data.repository.SharedApiCaller
import app.ui.viewmodel.FindPasswordViewModel
import app.ui.toast.ToastHelper
import e.g.a.a.gesture.GestureTouchListener

import java.util.regex.Pattern

class SetNewPasswordFragment : DriveItemActionsFragment() {

    /**
     * Created in onViewCreated; reading it before then throws because it is lateinit.
     */
    private lateinit var viewModel: FindPasswordViewModel
    /**
     * Assigned in onCreateView, so every watcher and handler that touches it relies on the view
     * having been inflated.
     */
    lateinit var binding: AbstractPinEntryBinding

    var confirmVisible = false
    /**
     * When true, back navigation resets the confirm section instead of closing the fragment; see
     * toggleConfirmState.
     */
    var confirmStep = false
    /**
     * Controls whether the confirm field's eye toggle redraws the mismatch message and error
     * border; any length change in the confirm field resets it.
     */
    var showMismatch = false
    lateinit var userId: String
    lateinit var codeId: String
    /**
     * Confirm-field text captured just before each edit, so afterTextChanged can tell whether the
     * length changed.
     */
    private var lastText: String = ""

    private val confirmWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            lastText = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // Only a change in length clears the mismatch flag. For example, going from "abc" to
            // "abcd" clears it, while a same-length replacement such as a selection paste keeps
            // it.
            if (s.length > lastText.length || s.length < lastText.length) showMismatch = false
            // Both branches reset the error border and hide the message; the only difference is
            // whether the second button is disabled (empty) or enabled (any text).
            if (s.isEmpty()) {
                requireView().findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm).setBackgroundResource(R.drawable.edittext_bg_selector_findpassword)
                binding.messageView.visibility = View.GONE
                disableLoginButton(binding.secondButton)
                showMismatch = false
            } else {
                requireView().findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm).setBackgroundResource(R.drawable.edittext_bg_selector_findpassword)
                binding.messageView.visibility = View.GONE
                enableLoginButton(binding.secondButton)
            }
        }
    }

    private val newPwdWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            // An empty field resets every rule to the failing look instead of running the checks,
            // which would otherwise mark short-input rules such as the repeat check as passing.
            if (editable == null || editable.isEmpty()) {
                resetRuleIcons()
            } else {
                updatePasswordRules(editable.toString())
            }
        }
    }

    /**
     * A single shared instance is handed to the network error alert as its retry action, so each
     * retry re-reads the confirm field at the moment it runs.
     */
    val submitRunnable = Runnable { submitPassword() }

    companion object

    /**
     * Back-navigation handler. With confirmStep set, it returns to first-entry mode by clearing
     * and hiding the confirm section, re-enabling the main field and showing the rule list;
     * otherwise it removes this fragment from the full-page container, the same as cancel.
     */
    fun toggleConfirmState() {
        if (confirmStep) {
            confirmVisible = false
            view?.findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm)?.text?.clear()
            view?.findViewById<ImageView>(R.id.ic_confirm)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_cofirmPwd)?.visibility = View.GONE
            view?.findViewById<DriveEditText>(R.id.enterthepassword)?.isEnabled = true
            view?.findViewById<LinearLayout>(R.id.ll_passwordCondition)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.ic_hide_password)?.visibility = View.VISIBLE
            // 경고 메세지 제거
            binding.messageView.visibility = View.GONE
            view?.findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm)?.setBackgroundResource(R.drawable.edittext_bg_selector_findpassword)
            enableLoginButton(binding.secondButton)
            confirmStep = false
            (context as LoginActivity).dismissProgressDialog()
            showMismatch = false
        } else {
            val ctx = context as LoginActivity
            val mFlContainer = ctx.findCachedView(R.id.full_page_fl) as FrameLayout
            ctx.removeFragment(mFlContainer, ctx.findFragmentById(R.id.full_page_fl))
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun requestPasswordReset(codeId: String, rawData: String, userLoginId: String) {
        // NO_WRAP keeps the encoded string on one line. For example, "abc" becomes "YWJj", and
        // that string is sent as the pwd value.
        val mPwd: String = Base64.encode(rawData.toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
        val ctxNullable = context
        if (ctxNullable != null) {
            val ctx = ctxNullable as BaseActivity
            // When offline, no request is made; the progress dialog is closed and the retry alert
            // is shown instead.
            if (ctx.isNetworkTypeConnected(0)) {
                ctx.showProgressDialog(false)
                // Both buttons are disabled while the request is in flight; handleResetResponse
                // re-enables them on the error branches.
                binding.firstButton.isEnabled = false
                disableLoginButton(binding.secondButton)
                val api = SharedApiCaller.instance
                val pwObject: HashMap<String, String> = hashMapOf()
                pwObject["codeId"] = codeId
                pwObject["pwd"] = mPwd
                pwObject["userLoginId"] = userLoginId
                val apiResponseLiveData = MutableLiveData<ApiResponse<Any>>()
                val createApi = ApiClientFactory.instance.createApi()
                // The request is queued and its outcome is delivered into apiResponseLiveData,
                // which the observer below forwards to handleResetResponse.
                api.enqueue(createApi.passwordRangefinderPwd(pwObject), apiResponseLiveData)
                // The observer is bound to the fragment's view lifecycle, so it is removed when
                // the view is destroyed.
                apiResponseLiveData.observe(viewLifecycleOwner, Observer { response ->
                    handleResetResponse(ctx, ctxNullable, response)
                })
            } else {
                ctx.dismissProgressDialog()
                runWhenActive(submitRunnable)
            }
        }
    }

    /**
     * Makes the root view enabled and clickable so touches reach this fragment instead of falling
     * through to views underneath it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.isEnabled = true
        view?.isClickable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_set_new_pwd_for_forget_pwd, null, false) as AbstractPinEntryBinding
        binding.root.setOnTouchListener(GestureTouchListener(requireContext(), this))
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        val activity = context as LoginActivity
        activity.dismissProgressDialog()
        setRetainInstance(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(FindPasswordViewModel::class.java)

        // Both ids come from preferences, and !! throws if either key returns null, so they must
        // be stored before this screen opens.
        codeId = AppPreferences.getPrefValue(context as LoginActivity, "codeId")!!
        userId = AppPreferences.getPrefValue(context as LoginActivity, "userId")!!

        requireView().findViewById<Button>(R.id.btnCancelForSetNewPass).setOnClickListener(::onCancelClick)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(::onBackClick)
        requireView().findViewById<DriveEditText>(R.id.enterthepassword)?.addTextChangedListener(newPwdWatcher)
        // The two fields have separate watchers: the first drives the rule checks and the second
        // drives the mismatch state and the second button.
        requireView().findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm).addTextChangedListener(confirmWatcher)


        requireView().findViewById<ImageView>(R.id.ic_hide_password).setOnClickListener(::togglePasswordVisibility)

        disableLoginButton(binding.secondButton)
        // Touches on inputField are routed to onConfirmTouch, which consumes only taps on the
        // field's end drawable.
        binding.inputField.setOnTouchListener(::onConfirmTouch)
    }

    private fun onBackClick(v: View) = toggleConfirmState()

    private fun moveCursorToEnd() {
        val pwField = requireView().findViewById<DriveEditText>(R.id.enterthepassword)
        val length = pwField.length()
        pwField.setSelection(length)
    }

    private fun togglePasswordVisibility(view: View) {
        val editText: DriveEditText = requireView().findViewById(R.id.enterthepassword)
        val imageView: ImageView = requireView().findViewById(R.id.ic_hide_password)
        // Toggles between masked and plain text for the first field and swaps the eye icon to
        // match.
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            imageView.setImageResource(R.drawable.ic_pw_view_new)
            // The cursor move is posted with a 1 ms delay, so it runs after this click handler has
            // returned and the new transformation has been applied.
            Handler().postDelayed({ this.moveCursorToEnd() }, 1)
        } else {
            Handler().postDelayed({ this.moveCursorToEnd() }, 1)
            editText.transformationMethod = PasswordTransformationMethod()
            imageView.setImageResource(R.drawable.ic_pw_hide_new)
        }
    }


    private fun onCancelClick(v: View) {
        val ctx = context as LoginActivity
        val mFlContainer = ctx.findCachedView(R.id.full_page_fl) as FrameLayout
        ctx.removeFragment(mFlContainer, ctx.findFragmentById(R.id.full_page_fl))
    }

    private fun onConfirmClick() {
        val activity = context
        if (activity is LoginActivity) {
            activity.hideKeyboard(
                requireView().findViewById(R.id.enterthepassword),
                requireView().findViewById(R.id.pwdInputEditTextViewConfirm)
            )
        }
    }

    private fun onConfirmTouch(v: View, event: MotionEvent): Boolean {
        val editText = requireView().findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm)
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the eye icon at the
        // right edge.
        val drawableRight = editText.compoundDrawables[2]
        if (drawableRight != null && event.action == MotionEvent.ACTION_UP) {
            // A tap counts as hitting the icon if either the raw screen X or the view-local X
            // falls within one drawable width of the field's right edge.
            if (event.rawX >= (editText.right - drawableRight.bounds.width()) || event.x >= editText.right - drawableRight.intrinsicWidth) {
                // Compared against the shared PasswordTransformationMethod instance, so any other
                // transformation is treated as the plain-text state and the next tap masks the
                // field again.
                if (editText.transformationMethod.equals(PasswordTransformationMethod.getInstance())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pw_view_new, 0)
                    editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    if (showMismatch) {
                        binding.messageView.visibility = View.VISIBLE
                        binding.messageView.text = getString(R.string.fpw_not_match)
                        editText.setBackgroundResource(R.drawable.custom_error_border)
                    }
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pw_hide_new, 0)
                    editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                if (showMismatch){
                    binding.messageView.visibility = View.VISIBLE
                    binding.messageView.text = getString(R.string.fpw_not_match)
                    editText.setBackgroundResource(R.drawable.custom_error_border)
                }
                editText.setSelection(editText.length())
                // Returning true consumes the tap, so the field neither takes focus nor moves the
                // cursor for an icon tap.
                editText.isCursorVisible = false
                return true
            }
        }
        return false
    }

    private fun submitPassword() {
        // The confirm field, not the first field, supplies the value that is sent.
        val password = requireView().findViewById<DriveEditText>(R.id.pwdInputEditTextViewConfirm).text.toString()
        requestPasswordReset(codeId, password, userId)
    }

    private fun updatePasswordRules(password: String) {
        // Length check
        val validLength = password.length in 8..12
        requireView().findViewById<ImageView>(R.id.ivValPass8char).visibility = if (validLength) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvValPassIs8Char).setTextColor(
            ContextCompat.getColor(
                context as LoginActivity,
                if (validLength) R.color.bottom_view_tex_color_selected else R.color.color_cccccc
            )
        )
        requireView().findViewById<ImageView>(R.id.ivInPass8char).visibility = if (validLength) View.GONE else View.VISIBLE

        // Letter, digit and special character combination check
        val pattern = Pattern.compile(
            "^(?=.*[a-z])(?=.*\\d)(?=.*[-+_!@#\$%^&*., ?]).+$",
            Pattern.CASE_INSENSITIVE
        )
        val validComb = pattern.matcher(password).matches()
        requireView().findViewById<ImageView>(R.id.ivValComOfUpAndLow)?.visibility = if (validComb) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvComOfUpAndLOw)?.setTextColor(
            ContextCompat.getColor(
                context as LoginActivity,
                if (validComb) R.color.bottom_view_tex_color_selected else R.color.color_cccccc
            )
        )
        requireView().findViewById<ImageView>(R.id.ivInvalComOfUpandLow)?.visibility = if (validComb) View.GONE else View.VISIBLE

        // Repeated characters check
        val validRepeat = !password.windowed(3).any { w -> w.all { c -> c == w[0] } }
        requireView().findViewById<ImageView>(R.id.ivValid3charlettnum)?.visibility = if (validRepeat) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv3charlettnum)?.setTextColor(
            ContextCompat.getColor(
                context as LoginActivity,
                if (validRepeat) R.color.bottom_view_tex_color_selected else R.color.color_cccccc
            )
        )
        requireView().findViewById<ImageView>(R.id.ivInvalid3charlettnum)?.visibility = if (validRepeat) View.GONE else View.VISIBLE

        // Consecutive numbers check
        val validNonConsecutive = !password.windowed(3).any { w ->
            w.all { it.isDigit() } && w[1] - w[0] == 1 && w[2] - w[1] == 1
        }
        requireView().findViewById<ImageView>(R.id.ivValidConsecutive)?.visibility = if (validNonConsecutive) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvValidationConsecutive)?.setTextColor(
            ContextCompat.getColor(
                context as LoginActivity,
                if (validNonConsecutive) R.color.bottom_view_tex_color_selected else R.color.color_cccccc
            )
        )
        requireView().findViewById<ImageView>(R.id.ivInvalidConsecutive)?.visibility = if (validNonConsecutive) View.GONE else View.VISIBLE

        // All four rules must pass before the second button is enabled and the next button gets
        // its confirm listener. Any failure hides the confirm section and shows the rule list
        // again.
        if (validLength && validComb && validRepeat && validNonConsecutive) {
            enableLoginButton(binding.secondButton)
            requireView().findViewById<Button>(R.id.btnNext)?.setOnClickListener(PasswordConfirmListener(this))
        } else {
            requireView().findViewById<ImageView>(R.id.ic_confirm)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_cofirmPwd)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_passwordCondition)?.visibility = View.VISIBLE
            disableLoginButton(binding.secondButton)
        }
    }

    /**
     * Puts every rule into its failing look: grey text, pass icon hidden and fail icon shown.
     */
    private fun resetRuleIcons() {
        requireView().findViewById<TextView>(R.id.tvValPassIs8Char)?.setTextColor(ContextCompat.getColor(context as LoginActivity, R.color.color_cccccc))
        requireView().findViewById<TextView>(R.id.tvComOfUpAndLOw)?.setTextColor(ContextCompat.getColor(context as LoginActivity, R.color.color_cccccc))
        requireView().findViewById<TextView>(R.id.tv3charlettnum)?.setTextColor(ContextCompat.getColor(context as LoginActivity, R.color.color_cccccc))
        requireView().findViewById<TextView>(R.id.tvValidationConsecutive).setTextColor(ContextCompat.getColor(context as LoginActivity, R.color.color_cccccc))
        requireView().findViewById<ImageView>(R.id.ivValPass8char)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivInPass8char)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivValComOfUpAndLow)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivInvalComOfUpandLow)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivValid3charlettnum)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivInvalid3charlettnum)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivValidConsecutive)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivInvalidConsecutive)?.visibility = View.VISIBLE
    }

    private fun handleResetResponse(ctx: BaseActivity, ctxNullable: Context, response: ApiResponse<*>?) {
        // A null response leaves the progress dialog open and the buttons disabled.
        if (response != null) {
            val finalResult = NetworkResult.fromResultCode(response.resultCode.toString())
            when (finalResult) {
                NetworkResult.SUCCESS -> {
                    val mToastMsg = ctxNullable.getString(R.string.password_changed)
                    ToastHelper.showToast(ctx, mToastMsg)

                    // On success, stored verification and token state are cleared after a 100 ms
                    // delay on the main looper and the user is sent to the login screen, while the
                    // toast shown just before stays visible.
                    Handler(Looper.getMainLooper()).postDelayed({
                        AppPreferences.setVerified2Auth(ctx, false)
                        BaseApplication.firstLaunch = false
                        AppPreferences.saveToken(ctx, null as Token?)
                        ctx.navigateToLogin()
                    }, 100)
                }
                NetworkResult.OTP_EXPIRE -> {
                    // The back stack is popped only when it has entries; the expiry toast is shown
                    // either way.
                    if (this.fragmentManager != null) {
                        if (this.requireFragmentManager().backStackEntryCount > 0) {
                            BaseApplication.foreground = true
                            this.fragmentManager?.popBackStack()
                        }
                    }
                    val toastString = ctxNullable.getString(R.string.verification_time_exp)
                    showToastWithDelay(ctx, toastString, 5L)
                }
                NetworkResult.NETWORK_ERROR -> {
                    binding.firstButton.isEnabled = true
                    enableLoginButton(binding.secondButton)
                    // A network failure re-enables the buttons and offers the retry alert, whose
                    // action runs submitPassword again.
                    runWhenActive(submitRunnable)
                }
                else -> {
                    binding.firstButton.isEnabled = true
                    enableLoginButton(binding.secondButton)
                    val toastString = ctxNullable.getString(R.string.an_unexpected_error_occur)
                    showToastWithDelay(ctx, toastString, 1L)
                }
            }
            // Reached for every non-null response, so each result branch ends with the progress
            // dialog closed.
            ctx.dismissProgressDialog()
        }
    }

    /**
     * Shows the host activity's network error alert with the given runnable as its retry action;
     * the trailing lambda hides the keyboard for both password fields.
     */
    fun runWhenActive(runnable: Runnable) {
        (activity as CommonBaseActivity).showNetworkErrorAlert(runnable) {
            onConfirmClick()
        }
    }

    fun setBottomViewVisible(visible: Boolean) {
        // Uses a safe call, so this does nothing once the fragment's view is gone.
        val bottomView = view?.findViewById<RelativeLayout?>(R.id.rlBottomView)
        bottomView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
