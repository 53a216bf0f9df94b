/*
 * An EditText that validates its own text when it loses focus. It reports the result both to the
 * hosting fragment and as a custom drawable state. The constructors register a text watcher that
 * copies the content into a private field, which validation reads. The host set through
 * setFragmentType decides which rules run. updateErrorState is the single path that sets hasError,
 * calls back into the fragment and refreshes the drawable state. onCreateDrawableState then turns
 * that state into state_error or state_focus.
 */
package com.lansabex.brity.drive.helper.widget

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.addRegisterPartner.RegPartnerAccFragment
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerFragment
import com.lansabex.brity.drive.fragment.onetooneinquiry.OneToOneInquiryFragment

import util.validation.CollectionUtils

@SuppressLint("AppCompatCustomView")
class DriveEditText : EditText {
    /**
     * Only whether this is non-null matters. updateErrorState derives hasError from whether a tag
     * is passed, so any non-null value marks an error.
     */
    private val errorTag = "errorEdt"
    private var hasError = false
    /**
     * This is drawn as state_focus only while the host is a ChangeOwnerFragment. It becomes true
     * only on that path in onFocusChanged.
     */
    private var focusStateEnabled = false
    /**
     * Code reading this checks isInitialized first, except onCreateDrawableState. That method
     * reaches it only once focusStateEnabled is true, which requires a ChangeOwnerFragment host.
     */
    private lateinit var mFragment: Fragment
    /**
     * requiredField, specialCharCheck and companyField affect validation only when the host is a
     * RegPartnerAccFragment.
     */
    var requiredField = false
    var specialCharCheck = true
    var companyField = false
    private var isEngOnly = false
    /**
     * The text watcher keeps this copy of the content. It stays null until the first text change
     * after the watcher is added, so validation treats that case as empty.
     */
    private var text: String? = null
    var emailVerified = false
    var emailValidateRequired = false
        set(emailCheck) {
            field = emailCheck
            refreshDrawableState()
        }

    constructor(context: Context?) : this(context, null, 0) {
        addTextWatcher()
    }

    fun addTextWatcher (){
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                text = getText()?.toString()
            }
        })
    }

    fun setFragmentType(fragment: Fragment) {
        mFragment = fragment
    }

    fun setIsEngOnly(isEngOnly: Boolean) {
        this.isEngOnly = isEngOnly
    }

    fun setEmailVerifiedConfirm(emailVerified: Boolean) {
        this.emailVerified = emailVerified
    }

    /**
     * One extra slot is reserved because at most one custom state is merged. The focus check
     * returns early, so focus wins when both focus and error would apply.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (focusStateEnabled && mFragment is ChangeOwnerFragment) {
            mergeDrawableStates(drawableState, FOCUS_STATE_SET)
            return drawableState
        }
        if (hasError) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET)
        }
        return drawableState
    }

    /**
     * The four-argument EditText constructor exists only from API 21.
     */
    @TargetApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        addTextWatcher()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // This copes with an unset host. With null, no branch below matches except the plain reset
        // on focus gain.
        val fragment = if (::mFragment.isInitialized) mFragment else null
        if (focused) {
            if (fragment is ChangeOwnerFragment) {
                // ChangeOwnerFragment hosts show the focus state on focus and skip error handling.
                updateErrorState(null, true, null)
                return
            }
            // Any other host, or none, clears the error as soon as the field gains focus.
            updateErrorState(null, false,null)
        } else {
            // On blur, a RegPartnerAccFragment host applies the first matching rule: email, then
            // company, then required, then the optional fallback.
            if (fragment is RegPartnerAccFragment) {
                if (emailValidateRequired) {
                    text.let { emailId ->
                        if (emailId.isNullOrEmpty()) {
                            emailVerified = false
                            updateErrorState(errorTag, false, context.getString(R.string.req_field))
                        } else {
                            if ((CollectionUtils.isValidEmail(emailId))) {
                                var flag = true
                                // The domain part from its first dot on must be longer than two characters and hold no digit
                                val domainPart: String = emailId.substringAfterLast("@")
                                if (domainPart.isNotEmpty() && domainPart.contains(".")) {
                                    val communityDomain: String = domainPart.substring(domainPart.indexOf("."))
                                    flag = communityDomain.length > 2 && !communityDomain.any { it.isDigit() }
                                }
                                if (flag) {
                                    emailVerified = true
                                    // The fragment is told only about an email that passed both
                                    // checks, and it is told before the error is cleared.
                                    fragment.emailActionAfterNonFocus()
                                    updateErrorState(null, false, null)
                                } else {
                                    emailVerified = false
                                    updateErrorState(errorTag, false, context.getString(R.string.email_invalid))
                                }
                            } else {
                                emailVerified = false
                                updateErrorState(errorTag, false, context.getString(R.string.email_invalid))
                            }
                        }
                    }
                } else if (companyField) {
                    // Company fields need only non-blank text; no character checks apply.
                    if (!text.isNullOrBlank()) {
                        updateErrorState(null, false, null)
                    } else {
                        updateErrorState(errorTag, false, context.getString(R.string.req_field))
                    }
                } else if (requiredField) {
                    if (!text.isNullOrBlank()) {
                        // For required fields the checks run in order. Special characters are
                        // checked if enabled, then English-only if requested. Finally the text
                        // must pass either isLocalLanguageOnly or isEnglishOnly.
                        if (specialCharCheck && CollectionUtils.containsSpecialChar(text!!)) {
                            updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                        } else if (isEngOnly && !CollectionUtils.isEnglishOnly(text!!)) {
                            updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                        } else if (!CollectionUtils.isLocalLanguageOnly(text!!) && !CollectionUtils.isEnglishOnly(text!!)) {
                            updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                        } else updateErrorState(null, false, null)
                    } else {

                        updateErrorState(errorTag, false, context.getString(R.string.req_field))
                    }
                }
                else {
                    // Optional fields accept blank text. Non-blank text always gets the
                    // special-character check, whatever specialCharCheck says.
                    if (!text.isNullOrBlank()) {
                        if (CollectionUtils.containsSpecialChar(text!!)) {
                            updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                        } else {
                            if (isEngOnly && (!CollectionUtils.isEnglishOnly(text!!) )) {
                                updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                            } else {
                                if (!CollectionUtils.isLocalLanguageOnly(text!!) && !CollectionUtils.isEnglishOnly(text!!)) {
                                    updateErrorState(errorTag, false, context.getString(R.string.partner_err_pos_message))
                                } else updateErrorState(null, false,null)
                            }
                        }
                    } else updateErrorState(null, false,null)
                }
            }
            else if (fragment is OneToOneInquiryFragment) {
                // Non-blank text makes no call here, so an earlier error stays until the next
                // focus gain clears it. The error is flagged without a message.
                if (text.isNullOrBlank()) {
                    updateErrorState(errorTag, false, null)
                }
            }
            else if (fragment is ChangeOwnerFragment) {
                // Blur clears the focus state that was set when this field gained focus.
                updateErrorState(null, false, null)
            }
        }
    }

    /**
     * A non-null errorTag sets the error and a null one clears it. For a RegPartnerAccFragment
     * host, every error call passes a message, which error!! relies on.
     */
    private fun updateErrorState(
        errorTag: CharSequence?,
        focusStateEnabled: Boolean,
        error: String?
    ) {
        hasError = errorTag != null
        if (::mFragment.isInitialized) {
            when (mFragment) {
                is RegPartnerAccFragment -> {
                    if (!hasError) {
                        (mFragment as RegPartnerAccFragment).hideErrorWarning(this)
                    }
                    else {
                        (mFragment as RegPartnerAccFragment).showErrorWarning(this, error!!)
                    }
                }
                is OneToOneInquiryFragment -> (mFragment as OneToOneInquiryFragment).setErrorHidden(!hasError)
            }
        }
        // The fields are assigned before refreshDrawableState so that onCreateDrawableState sees
        // the new values.
        this.focusStateEnabled = focusStateEnabled
        refreshDrawableState()
    }

    companion object {
        /**
         * These custom attributes are merged in onCreateDrawableState for state-list drawables to
         * match.
         */
        private val ERROR_STATE_SET = intArrayOf(R.attr.state_error)
        private val FOCUS_STATE_SET = intArrayOf(R.attr.state_focus)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        addTextWatcher()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addTextWatcher()
    }
}
