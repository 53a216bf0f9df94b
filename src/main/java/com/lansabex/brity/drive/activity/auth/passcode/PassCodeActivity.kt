/*
 * Runs the screen-lock passcode screen, which creates, changes or checks the app passcode with
 * either a six-digit keypad layout or a free-text letter layout. onCreate takes the mode from the
 * intent extras and the stored state, then fills passcodeTypes with the ordered steps: INITIAL
 * then CONFIRM to create or change a passcode, or CURRENT alone to unlock. currentIndex walks
 * these steps as each entry is hashed with CipherUtil.sha256Base64 and compared, in onClick for
 * the keypad or in processPasscode for the letter fields. Once the last step passes,
 * proceedAfterPasscode either checks the account through a login when the token has expired or
 * calls navigateAfterAuth directly, which may offer fingerprint use and then opens the next
 * screen.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import app.mobile.core.main.activity.auth.passcode.PassCodeConfirmWatcher
import app.mobile.core.main.activity.auth.passcode.PassCodeDashboardListener
import app.mobile.core.main.activity.auth.passcode.PassCodeExitListener
import app.mobile.core.main.activity.auth.passcode.PassCodeFingerprintCheck
import app.mobile.core.main.activity.auth.passcode.PassCodeFingerprintListener
import app.mobile.core.main.activity.auth.passcode.PassCodeSetWatcher
import app.mobile.core.main.activity.auth.passcode.PassCodeSettingsListener
import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import app.auth.LoginManager
import app.auth.PassCodeManager
import app.auth.SessionStore
import app.auth.TokenHolder
import app.device.identity.restartApp
import app.security.storage.AppPreferences
import app.security.storage.CipherUtil
import app.security.storage.FingerprintUtil
import app.security.storage.SharedPrefs
import app.media.files.UiUtils.showCustomDialog
import app.ui.toast.ToastHelper.showToast
import app.upload.progress.AppLogger

class PassCodeActivity : BaseActivity(), View.OnClickListener, PasscodeMarkerExt, PasscodeMarker {
    // The stored fingerprint use (2 = on) and whether the device can read fingerprints.
    private var fingerprintUse = 0
    private var isFingerprintAvailable = false

    /**
     * Chooses which steps passcodeTypes holds. Only a mode that arrives through the intent as NEW
     * or RENEW turns on allowSystemBack; a NORMAL start that onCreate switches to NEW does not.
     */
    enum class PasscodeMode {
        NORMAL,  // 일반 실행 : CURRENT
        NEW,     // 신규 생성 : INITIAL -> CONFIRM
        RENEW    // 비번 변경 : INITIAL -> CONFIRM -> setResult(RESULT_OK)
    }

    enum class PasscodeType {
        INITIAL,
        CONFIRM,
        CURRENT;

        /**
         * passCode is stored on the enum constant itself, so the hash saved at the INITIAL step is
         * still there when the CONFIRM step reads it. Because constants are singletons, the value
         * is shared by every instance of this activity in the process.
         */
        var passCode: String? = null
    }

    /**
     * Index into passcodeTypes of the step now being entered. A value equal to passcodeTypes.size
     * means every step has passed; onClick checks this before it calls updateTitleForStep, which
     * reads passcodeTypes[currentIndex].
     */
    private var currentIndex: Int = 0
    /**
     * When false, onBackPressed finishes with RESULT_FIRST_USER instead of running the normal back
     * handling.
     */
    private var allowSystemBack = false

    /**
     * These two groups exist only in the letter layout and stay null in the number layout, so the
     * code that uses them with !! must run only in letter mode.
     */
    private var validationGroup: Group? = null
    private var validationGroupTick: Group? = null

    /**
     * Set from the key_use_letter extra. It picks the layout and which of the two input paths
     * handles entry.
     */
    private var useLetterPasscode: Boolean = false
    /**
     * Set only in the number layout. When it is false, onCreate wires the keypad and builds the
     * step list.
     */
    private var hasPasscodeSet: Boolean = false

    /**
     * Becomes true after the first Next press in NEW or RENEW mode has stored the INITIAL hash.
     * From then on, onConfirmNextClicked compares the two text fields instead.
     */
    private var isConfirmStep: Boolean = false
    /**
     * Filled only in the NORMAL branch of navigateAfterAuth, and used there to choose which dialog
     * to show.
     */
    private var isFingerprintRegistered: Boolean = false


    /**
     * Ordered steps for this run. It holds either [INITIAL, CONFIRM] or [CURRENT].
     */
    private val passcodeTypes: ArrayList<PasscodeType> = ArrayList()
    /**
     * Plain digits typed on the keypad, at most six. It is hashed only once it reaches six
     * characters.
     */
    private var inputCode: String = ""
    private var passcodeMode: PasscodeMode = PasscodeMode.NORMAL

    /**
     * The order matters here: the extras set the mode and layout first, the mode decides
     * allowSystemBack, and the layout branch builds passcodeTypes. The fingerprint settings read
     * at the end are used later in onResume and onPause.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFontScale(resources.configuration, 1.0f)
        intent?.let {
            if (it.hasExtra("key_passcode_mode")) {
                // The cast assumes the extra holds a PasscodeMode. Any other serializable value
                // makes the cast throw.
                this.passcodeMode = it.getSerializableExtra("key_passcode_mode") as PasscodeMode
            }
            if (it.hasExtra("key_use_letter")) {
                this.useLetterPasscode = it.getBooleanExtra("key_use_letter", false)
            }
        }

        when (passcodeMode) {
            PasscodeMode.NORMAL -> {
                // In NORMAL mode with no stored passcode hash, the screen switches to NEW so that
                // the user creates one. A stored letter-use flag keeps NORMAL unchanged.
                if (SessionStore.getUseLetter()) {
                    // do nothing
                } else if (TextUtils.isEmpty(AppPreferences.getAppPasscode(BaseApplication.instance))) {
                    passcodeMode = PasscodeMode.NEW
                }
            }
            else -> {
                allowSystemBack = true
            }
        }

        // Letter layout. The user types a free-text passcode into etCodeInputSet and repeats it in
        // etCodeInputConfirm; btnNext drives the steps.
        if (useLetterPasscode) {
            setContentView(R.layout.activity_passcode_set_letter)
            setSupportActionBar(findViewById<View>(R.id.toolbar_common) as Toolbar)
            validationGroup = findViewById(R.id.validationGroup)
            validationGroupTick = findViewById(R.id.validationGroupTick)
            if (findViewById<TextView>(R.id.toolbar_title) != null) {
                findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.screenLockCodeSetting))
            }
            if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm) != null) {
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).addTextChangedListener(PassCodeConfirmWatcher(this))
            }
            // showKeyboard is posted 500 ms later on a Handler instead of being called while
            // onCreate is still running.
            Handler().postDelayed(this::showKeyboard, 500L)
            val passcodeEditText = findViewById<AppCompatEditText>(R.id.etCodeInputSet)
            passcodeEditText.addTextChangedListener(PassCodeSetWatcher(this))
            // This listener is replaced by onConfirmNextClicked a few lines later, when
            // setupConfirmStep sets btnNext's click listener again.
            findViewById<Button>(R.id.btnNext)?.setOnClickListener(::onSetNextClicked)
            SessionStore.setUseLetter(true)

            passcodeTypes.clear()
            currentIndex = 0
            when (passcodeMode) {
                PasscodeMode.NEW, PasscodeMode.RENEW -> {
                    passcodeTypes.add(PasscodeType.INITIAL)
                    passcodeTypes.add(PasscodeType.CONFIRM)
                }
                PasscodeMode.NORMAL -> {
                    passcodeTypes.add(PasscodeType.CURRENT)
                }
            }
            // Sets the labels and the visibility of the fields for the mode, and attaches
            // onConfirmNextClicked to btnNext.
            setupConfirmStep()

        } else {
            // Number layout. Input comes from ten digit keys, a cancel key and a delete key, all
            // handled by onClick.
            SessionStore.setUseLetter(false)
            // This is true only when SessionStore reports letter use and the mode is not RENEW.
            // While it is false, the keypad is wired and the steps are built below.
            hasPasscodeSet = SessionStore.getUseLetter() && passcodeMode != PasscodeMode.RENEW
            setContentView(R.layout.activity_passcode_number)
            setSupportActionBar(findViewById<View>(R.id.toolbar_common) as Toolbar)

            if (!hasPasscodeSet) {
                findViewById<TextView>(R.id.tvSubTitle).setText(getString(R.string.create_screen_lock_passcode_message))
                findViewById<TextView>(R.id.selectTextViewOne).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewTwo).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewThree).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewFour).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewFive).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewSix).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewSeven).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewEight).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewNine).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewZero).setOnClickListener(this)
                findViewById<TextView>(R.id.selectTextViewCancel).setOnClickListener(this)
                findViewById<ImageView>(R.id.selectImageButtonDelete).setOnClickListener(this)
            }

            if (!hasPasscodeSet) {
                SessionStore.setUseLetter(false)
                passcodeTypes.clear()
                currentIndex = 0
                when (passcodeMode) {
                    PasscodeMode.NEW, PasscodeMode.RENEW -> {
                        passcodeTypes.add(PasscodeType.INITIAL)
                        passcodeTypes.add(PasscodeType.CONFIRM)
                    }
                    PasscodeMode.NORMAL -> {
                        passcodeTypes.add(PasscodeType.CURRENT)
                    }
                }
                // Sets the title for step 0 and clears inputCode. The six indicator dots are
                // cleared 500 ms later.
                updateTitleForStep(false)
            }
        }

        AppLogger.debug(TAG, "initFinger")
        // A fingerprintUse of 2 together with NORMAL mode makes onResume start fingerprint reading
        // and onPause stop it.
        fingerprintUse = AppPreferences.getFingerprintUse(baseContext)
        isFingerprintAvailable = FingerprintUtil.isFingerprintAvailable(baseContext)
    }

    override fun onResume() {
        super.onResume()
        // Any open authDialog is cancelled before a new fingerprint read starts, so only one
        // dialog is shown when the activity comes back to the front.
        if (fingerprintUse == 2 && passcodeMode == PasscodeMode.NORMAL) {
            authDialog?.cancel()
            startFingerprint()
        }
    }

    override fun onPause() {
        super.onPause()
        if (fingerprintUse == 2 && passcodeMode == PasscodeMode.NORMAL) {
            stopFingerprint()
        }
    }

    /**
     * Handles every keypad tap. Cancel goes back, delete removes the last digit, and a digit key
     * appends that digit. Once exactly six digits are present, the hash is checked against the
     * current step.
     */
    override fun onClick(view: View) {
        var isProcessed = false
        if (findViewById<TextView>(R.id.selectTextViewCancel) === view) {
            onBackPressed()

        } else if (findViewById<ImageView>(R.id.selectImageButtonDelete) === view) {
            // Removes the last digit and clears its dot. For example, "123" becomes "12", and
            // updateIndicators(200) clears slot 2.
            if (inputCode.isNotEmpty()) {
                inputCode = inputCode.substring(0, inputCode.length - 1)
                updateIndicators(200)
            }

        } else {
            // A new key press puts back the normal subtitle text for the step, replacing any error
            // text shown earlier.
            if (passcodeTypes[currentIndex] === PasscodeType.CONFIRM) {
                findViewById<TextView>(R.id.tvSubTitle)?.setText(R.string.confirm_screen_lock_passcode_message)
            } else if (passcodeTypes[currentIndex] === PasscodeType.INITIAL) {
                findViewById<TextView>(R.id.tvSubTitle)?.setText(R.string.create_screen_lock_passcode_message)
            }
            // When six digits are already present, the press is ignored and isProcessed skips the
            // check below, so the same code is not checked twice.
            if (inputCode.length >= 6) {
                isProcessed = true
            } else {
                if (findViewById<TextView>(R.id.selectTextViewOne) === view) {
                    inputCode = StringBuilder().append(inputCode).append('1').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewTwo) === view) {
                    inputCode = StringBuilder().append(inputCode).append('2').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewThree) === view) {
                    inputCode = StringBuilder().append(inputCode).append('3').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewFour) === view) {
                    inputCode = StringBuilder().append(inputCode).append('4').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewFive) === view) {
                    inputCode = StringBuilder().append(inputCode).append('5').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewSix) === view) {
                    inputCode = StringBuilder().append(inputCode).append('6').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewSeven) === view) {
                    inputCode = StringBuilder().append(inputCode).append('7').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewEight) === view) {
                    inputCode = StringBuilder().append(inputCode).append('8').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewNine) === view) {
                    inputCode = StringBuilder().append(inputCode).append('9').toString()
                } else if (findViewById<TextView>(R.id.selectTextViewZero) === view) {
                    inputCode = StringBuilder().append(inputCode).append('0').toString()
                }
                // Marks the dot for the newest digit. For example, after "12" the length is 2, so
                // slot 1 is selected.
                updateIndicators(100)
            }
        }
        // The check runs once, on the tap that brings the length to exactly six.
        if (!isProcessed && 6 == inputCode.length) {
            // Both hashes are compared in the same hashed form; the stored hash comes from
            // AppPreferences.
            val savedPasscode = AppPreferences.getAppPasscode(BaseApplication.instance)
            val passcode = CipherUtil.sha256Base64(inputCode)
            if (passcode == null) {
                AppLogger.debug(TAG, "passcode is null, error case occurred")
            } else {
                // If the index lookup throws, type stays INITIAL and the hash is not stored on any
                // step.
                var type: PasscodeType? = PasscodeType.INITIAL
                try {
                    type = passcodeTypes[currentIndex]
                    type.passCode = passcode
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // isFinish is true only for a CONFIRM step. After a mismatch, currentIndex stays
                // on CONFIRM, and updateTitleForStep receives isError true and shows the mismatch
                // text.
                val isFinish = when (type) {
                    PasscodeType.INITIAL -> {
                        // A new passcode that is the same as the stored one is refused. The step
                        // does not advance, and updateTitleForStep clears the digits.
                        if (passcode == savedPasscode) { // 현재 비번과 동일
                            findViewById<TextView>(R.id.tvSubTitle).apply {
                                setText(R.string.create_screen_lock_password_duplicate_error)
                                setTextColor(ContextCompat.getColor(this@PassCodeActivity, R.color.error_color))
                            }
                            false
                        } else {
                            currentIndex++
                            findViewById<TextView>(R.id.tvSubTitle)?.setText(getString(R.string.create_screen_lock_passcode_message))
                            false
                        }
                    }
                    PasscodeType.CONFIRM -> {
                        // 동일한 패스코드, 동일하지 않은 패스코드 처리
                        val savedIndex = passcodeTypes.indexOf(PasscodeType.INITIAL)
                        val savedType = passcodeTypes[savedIndex]
                        val savedPassCode = savedType.passCode
                        if (passcode == savedPassCode) {
                            // On a match, the passcode is recorded as set and the hash is handed
                            // to SessionStore; for the keypad, letter use is turned off.
                            AppPreferences.setPasswordSet(this, true)
                            SessionStore.setPassCode(savedPassCode)
                            SessionStore.setUseLetter(false)
                            currentIndex++
                        } else {
                            findViewById<TextView>(R.id.tvSubTitle)?.setText(R.string.confirm_screen_lock_password_mismatch_error)
                            findViewById<TextView>(R.id.tvSubTitle)?.setTextColor(ContextCompat.getColor(this, R.color.error_color))
                        }
                        true
                    }
                    // Unlock check against the stored hash. A match advances to the end of the
                    // step list.
                    PasscodeType.CURRENT -> {
                        // 동일한 패스코드, 동일하지 않은 패스코드 처리
                        if (passcode == savedPasscode) {
                            currentIndex++
                            false
                        } else {
                            findViewById<TextView>(R.id.tvSubTitle)?.setTextColor(ContextCompat.getColor(this, R.color.error_color))
                            findViewById<TextView>(R.id.tvSubTitle).apply {
                                setText(R.string.confirm_screen_lock_passcode_mismatch_error)
                            }
                            // 비정상 실행일경우 카운팅처리
                            val failedCount = SessionStore.getPassCodeFailedCount() + 1
                            SessionStore.setPassCodeFailedCount(failedCount)
                            if (failedCount >= 5) {
                                // 패스코드 오류로 인한 로그아웃 처리
                                signOut()
                            }
                            false
                        }
                    }
                    else -> {
                        false
                    }
                }
                // All steps have passed. The keypad path writes false to unlock_char_screen in the
                // Pref1 preferences, creating them first if they are missing; the letter path in
                // processPasscode writes true instead.
                if (currentIndex >= passcodeTypes.size) {
                    if (AppPreferences.mainPrefs == null) {
                        AppPreferences.mainPrefs = SharedPrefs(this, "Pref1", Context.MODE_PRIVATE, true)
                    }
                    AppPreferences.mainPrefs!!.putBoolean("unlock_char_screen", false)
                    // A success toast is shown only after a CONFIRM step, with the change text for
                    // RENEW and the creation text otherwise.
                    if (type === PasscodeType.CONFIRM) {
                        if (passcodeMode == PasscodeMode.RENEW) {
                            showToast(this@PassCodeActivity, getString(R.string.passcode_change_title))
                        } else {
                            showToast(this@PassCodeActivity, getString(R.string.create_screen_lock_success))
                        }
                    }
                    proceedAfterPasscode(type)
                } else {
                    // Steps remain, so the title and subtitle are set for the step currentIndex
                    // now points to, and the digits are cleared for the next entry.
                    updateTitleForStep(isFinish)
                }
            }
        }
    }

    /**
     * Runs after the passcode steps succeed. It turns off the app lock through PassCodeManager,
     * then leaves the screen in a way that depends on the mode, possibly after a fingerprint
     * dialog.
     */
    private fun navigateAfterAuth() {
        PassCodeManager.instance.disableLock()
        when (passcodeMode) {

            // NEW, which includes a NORMAL start that onCreate switched to NEW: without
            // fingerprint hardware, this opens the lock screen and closes every activity in the
            // task affinity. Otherwise it offers fingerprint use through PassCodeFingerprintCheck.
            PasscodeMode.NEW -> {
                if (!isFingerprintAvailable) {
                    createLockIntent()
                    finishAffinity()
                } else {
                    var positiveText: String? = null
                    if (isFingerprintAvailable) {
                        positiveText = getString(R.string.fingerprint_use)
                    }
                    showAlertDialog(null, getString(R.string.biometricPrompt), positiveText, getString(R.string.cancel),
                            PassCodeFingerprintCheck(this))
                }
            }

            PasscodeMode.RENEW -> {
                // RENEW arrives only through the intent, so allowSystemBack is true and
                // onBackPressed uses the normal back handling with RESULT_OK already set.
                setResult(RESULT_OK)
                onBackPressed()
            }

            else -> {
                // NORMAL: fingerprint availability is checked again here with this activity as the
                // context.
                isFingerprintAvailable = FingerprintUtil.isFingerprintAvailable(this)
                if (isFingerprintAvailable) {
                    isFingerprintRegistered = FingerprintUtil.isFingerprintRegistered(this)
                    // When the hardware is present but no fingerprint is enrolled, the fingerprint
                    // setting is stored as 1 and a notice with a settings listener is shown. An
                    // enrolled fingerprint gets the prompt that leads to the dashboard.
                    if (!isFingerprintRegistered) {
                        AppPreferences.setFingerprintUse(this, 1)
                    }
                    if (isFingerprintRegistered) {
                        showAlertDialog(null, getString(R.string.biometricPrompt), negativeText = null, listener = PassCodeDashboardListener(this))
                    } else {
                        showAlertDialog(getString(R.string.fingerprint_auth), getString(R.string.fingerprint_auth_notice), negativeText = getString(R.string.cancel), listener = PassCodeSettingsListener(this))
                    }
                } else {
                    // Without fingerprint hardware, the setting is stored as 1 and the dashboard
                    // opens with clear-task flags before this screen finishes.
                    AppPreferences.setFingerprintUse(baseContext, 1)
                    setResult(RESULT_OK, intent)
                    val dashboardIntent = Intent(this, DashboardActivity::class.java)
                    dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(dashboardIntent)
                    finish()
                }

            }

        }
    }

    /**
     * Only a CURRENT step in NORMAL mode goes through the account check in verifyUserAccount.
     * Creation and change go straight to navigateAfterAuth.
     */
    private fun proceedAfterPasscode(type: PasscodeType?) {
        if (type != null && type == PasscodeType.CURRENT && passcodeMode == PasscodeMode.NORMAL) {
            verifyUserAccount()
        } else {
            navigateAfterAuth()
        }
    }


    /**
     * Letter-layout version of the keypad check in onClick. It takes plain text, hashes it and
     * applies the current step. Unlike the keypad path, it shows the duplicate error 500 ms later,
     * does nothing on a CONFIRM mismatch, and on CONFIRM success sets letter use and writes true
     * to unlock_char_screen before it proceeds right away.
     */
    fun processPasscode(newPasscode: String) {
        val savedPasscode = AppPreferences.getAppPasscode(BaseApplication.instance)
        val passcode = CipherUtil.sha256Base64(newPasscode)
        if (passcode == null) {
            AppLogger.debug(TAG, "passcode is null, error case occurred")
        } else {
            // type stays null when the index lookup throws, and in that case nothing else happens.
            var type: PasscodeType? = null
            try {
                type = passcodeTypes[currentIndex]
                type.passCode = passcode
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (type != null) {
                when (type) {
                    PasscodeType.INITIAL -> {
                        if (passcode == savedPasscode) {
                            Handler().postDelayed({
                                showDuplicateError()
                            }, 500)
                        } else {
                            // Advances from INITIAL to CONFIRM. The caller, onConfirmNextClicked,
                            // sets isConfirmStep after this call returns.
                            currentIndex++
                        }
                    }
                    PasscodeType.CONFIRM -> {
                        val savedIndex = passcodeTypes.indexOf(PasscodeType.INITIAL)
                        val savedType = passcodeTypes[savedIndex]
                        val savedPassCode = savedType.passCode
                        // There is no else branch: a mismatch leaves currentIndex on CONFIRM, and
                        // onConfirmNextClicked has already compared the two fields and shown any
                        // error.
                        if (passcode == savedPassCode) {
                            AppPreferences.setPasswordSet(this, true)
                            SessionStore.setPassCode(savedPassCode)
                            currentIndex++
                            findViewById<TextView>(R.id.tvError).visibility = View.GONE
                            SessionStore.setUseLetter(true)
                            if (AppPreferences.mainPrefs == null) {
                                AppPreferences.mainPrefs = SharedPrefs(this, "Pref1", Context.MODE_PRIVATE, true)
                            }
                            AppPreferences.mainPrefs!!.putBoolean("unlock_char_screen", true)
                            showToast(this@PassCodeActivity, getString(R.string.create_screen_lock_success))
                            proceedAfterPasscode(type)
                        }
                    }
                    PasscodeType.CURRENT -> {
                        // A match advances past CURRENT and proceeds to the account check.
                        if (passcode == savedPasscode) {

                            currentIndex++
                            proceedAfterPasscode(type)
                        } else {
                            // A wrong letter passcode re-enables and masks etCodeInputSet and
                            // shows the error text. It counts the failure the same way the keypad
                            // does, calling signOut at 5.
                            findViewById<TextView>(R.id.tvError).setText(R.string.enter_screen_lock_passcode_error)
                            if (findViewById<TextView>(R.id.setlabel) != null) {
                                findViewById<TextView>(R.id.setlabel).setText(R.string.enter_screen_lock_passcode_message)
                            }
                            findViewById<AppCompatEditText>(R.id.etCodeInputSet).isEnabled = true
                            findViewById<AppCompatEditText>(R.id.etCodeInputSet).transformationMethod = PasswordTransformationMethod()
                            // The validation groups exist only in the letter layout, and this null
                            // check keeps the !! calls from running on the number layout.
                            if (validationGroupTick != null) {
                                validationGroupTick!!.visibility = View.INVISIBLE
                                validationGroup!!.visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                            // 비정상 실행일경우 카운팅처리
                            val failedCount = SessionStore.getPassCodeFailedCount() + 1
                            SessionStore.setPassCodeFailedCount(failedCount)
                            if (failedCount >= 5) {
                                // 패스코드 오류로 인한 로그아웃 처리
                                signOut()
                            }
                            // etCodeInputSet is cleared only when the layout also has the confirm
                            // field.
                            if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm) != null) {
                                findViewById<AppCompatEditText>(R.id.etCodeInputSet).setText("")
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * While the token has not expired, no network call is made. Otherwise a login runs behind a
     * progress dialog, and the mapped result code decides the next step: success goes on to
     * navigateAfterAuth, and each failure shows its own dialog.
     */
    fun verifyUserAccount() {
        if (!TokenHolder.tokenExpired) {
            navigateAfterAuth()
            return
        }

        showProgressDialog(false)
        LoginManager.login(object : NetworkResultListener<AppData> {
            override fun onNetworkResult(response: NetworkModel<AppData>) {
                dismissProgressDialog()
                val result = NetworkResult.fromResultCode(response.resultCode)
                when (result) {
                    NetworkResult.SUCCESS -> {
                        navigateAfterAuth()
                    }
                    NetworkResult.AUTH_USER_INVALID_ID,
                    NetworkResult.AUTH_USER_INVALID_PW,
                    NetworkResult.NON_EXIST_ID -> {
                        // Invalid ID, invalid password or unknown ID restarts the app through
                        // restartAppRunnable.
                        showCustomDialog(this@PassCodeActivity, R.string.notice, R.string.user_does_not_exists, R.string.Ok, -1, restartAppRunnable, null)
                    }
                    NetworkResult.NETWORK_ERROR -> {
                        // A network error offers a retry, which calls verifyUserAccount again, or
                        // resetRunnable, which steps the keypad back to the CURRENT step.
                        showNetworkErrorAlert({
                            verifyUserAccount()
                        }, resetRunnable)
                    }
                    else -> {
                        // Any other result shows a help-center dialog whose action goes through
                        // ActionResultListener, where action 1001 restarts the app.
                        showAlertDialog(message = getString(R.string.please_contact_help_center), negativeText = null, listener = ActionResultListener(this@PassCodeActivity))
                    }
                }
            }
        })
    }

    /**
     * This is public because ActionResultListener calls it from outside this class.
     */
    val restartAppRunnable = Runnable { restartApplication() }

    private val resetRunnable = Runnable { resetInput() }

    private fun restartApplication() {
        restartApp()
    }

    /**
     * Steps back one step and clears the typed digits. For example, after CURRENT has passed,
     * currentIndex is 1 and becomes 0 again, and updateIndicators(300) clears all six dots because
     * the length is now 0.
     */
    private fun resetInput() {
        currentIndex--
        inputCode = ""
        updateIndicators(300)
    }

    /**
     * Reads passcodeTypes[currentIndex], so callers must keep currentIndex below
     * passcodeTypes.size. isError matters only for a CONFIRM step. The clearing of the dots is
     * posted 500 ms later, so the dots stay lit until then.
     */
    private fun updateTitleForStep(isError: Boolean) {
        when (passcodeTypes[currentIndex]) {
            PasscodeType.CONFIRM -> {
                findViewById<TextView>(R.id.tvTitle).setText(R.string.confirm_screen_lock_passcode_title)
                if (isError) {
                    findViewById<TextView>(R.id.tvSubTitle).apply {
                        setText(R.string.confirm_screen_lock_passcode_mismatch_error)
                    }
                    findViewById<TextView>(R.id.tvSubTitle).apply {
                        setTextColor(ContextCompat.getColor(this@PassCodeActivity, R.color.error_color))
                    }
                } else {
                    findViewById<TextView>(R.id.tvSubTitle).apply {
                        setText(R.string.confirm_screen_lock_passcode_message)
                    }
                    findViewById<TextView>(R.id.tvSubTitle).apply {
                        setTextColor(ContextCompat.getColor(this@PassCodeActivity, R.color.cellwe_font_black_80_color))
                    }
                }
            }

            PasscodeType.INITIAL -> findViewById<TextView>(R.id.tvTitle).setText(R.string.create_screen_lock_password_title)
            PasscodeType.CURRENT -> {
                // The title is cleared only when the layout has a toolbar_title view.
                if (findViewById<TextView>(R.id.toolbar_title) != null) {
                    findViewById<TextView>(R.id.tvTitle).text = ""
                }
                findViewById<TextView>(R.id.tvSubTitle).apply {
                    setText(getString(R.string.enter_screen_lock_passcode_title))
                }
                findViewById<TextView>(R.id.tvSubTitle).visibility = View.VISIBLE
            }
        }
        inputCode = ""
        Handler().postDelayed({ refreshIndicators() }, 500)
    }

    private fun refreshIndicators() {
        updateIndicators(300)
    }


    // 100: 마지막 입력 표시, 200: 삭제된 자리 해제, 그 외: 남은 자리 모두 해제
    private fun updateIndicators(indicatorState: Int) {
        // The six dot views are looked up on every call. Their order matches the digit positions,
        // starting from slot 0.
        val devicePasscodeIndicators = arrayOfNulls<ImageView>(6)
        devicePasscodeIndicators[0] = findViewById<ImageView>(R.id.inputImageViewOne)
        devicePasscodeIndicators[1] = findViewById<ImageView>(R.id.inputImageViewTwo)
        devicePasscodeIndicators[2] = findViewById<ImageView>(R.id.inputImageViewThree)
        devicePasscodeIndicators[3] = findViewById<ImageView>(R.id.inputImageViewFour)
        devicePasscodeIndicators[4] = findViewById<ImageView>(R.id.inputImageViewFive)
        devicePasscodeIndicators[5] = findViewById<ImageView>(R.id.inputImageViewSix)
        val passcodeLength = inputCode.length
        // 100 selects slot length-1, or slot 0 when the input is empty. 200 clears the slot at
        // index length, which expects a length below 6; that holds because it is called only after
        // a digit is removed. Any other value clears every slot from index length up to 5.
        when (indicatorState) {
            100 -> {
                devicePasscodeIndicators[if (passcodeLength != 0) passcodeLength - 1 else 0]!!.isSelected = true
            }
            200 -> {
                devicePasscodeIndicators[passcodeLength]!!.isSelected = false
            }
            else -> {
                for (i in passcodeLength until 6) {
                    devicePasscodeIndicators[i]!!.isSelected = false
                }
            }
        }
    }

    /**
     * When system back is not allowed (NORMAL mode, including a NORMAL start switched to NEW), the
     * screen finishes with RESULT_FIRST_USER instead.
     */
    override fun onBackPressed() {
        if (allowSystemBack) {
            super.onBackPressed()
        } else {
            setResult(RESULT_FIRST_USER)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 9003, a RESULT_OK result opens DashboardActivity and finishes this screen.
        // Any other result opens DashboardActivity with clear-task flags and finishes every
        // activity in the task affinity.
        if (requestCode == 9003) {
            if (resultCode == RESULT_OK) {
                val intent = Intent()
                intent.putExtra("session_updated", true)
                // 성공 처리
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(Intent(this@PassCodeActivity,
                        DashboardActivity::class.java))
                finish()
            } else {
                val intent = Intent(this@PassCodeActivity, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finishAffinity()
            }
        }
    }

    /** Opens the lock screen, the step that follows passcode setup. */
    fun createLockIntent() {
        startActivity(intentForLockActivity())
    }

    /**
     * Shows the fingerprint authentication notice with a cancel button; its actions are handled by
     * PassCodeExitListener.
     */
    fun showFingerprintAuth() {
        showAlertDialog(getString(R.string.fingerprint_auth), getString(R.string.fingerprint_auth_contents), negativeText = getString(R.string.cancel), listener = PassCodeExitListener(this))
    }

    /**
     * Asks the user to register a fingerprint, with an upper-case settings button;
     * PassCodeFingerprintListener handles the choice.
     */
    fun showFingerprintPrompt() {
        val title = getString(R.string.fingerprint_use)
        val contents = getString(R.string.fingerprint_not_register_msg)
        val settingsString = getString(R.string.settings).toUpperCase()
        showAlertDialog(title, contents, settingsString, getString(R.string.cancel), PassCodeFingerprintListener(this))
    }

    /**
     * Resets the letter layout for another try at the first entry. It needs setlabel,
     * etCodeInputSet and etCodeInputConfirm to be present.
     */
    private fun showDuplicateError() {
        findViewById<TextView>(R.id.tvError).setText(R.string.create_screen_lock_password_duplicate_error)
        findViewById<TextView>(R.id.setlabel).setText(getString(R.string.create_screen_lock_passcode_message))
        findViewById<AppCompatEditText>(R.id.etCodeInputSet).isEnabled = true
        findViewById<AppCompatEditText>(R.id.etCodeInputSet).setText("")
        findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).visibility = View.GONE

    }

    /**
     * Prepares the letter layout for the mode and always ends by attaching onConfirmNextClicked to
     * btnNext. It uses validationGroup with !!, so it must run only in the letter layout.
     */
    private fun setupConfirmStep() {

        when (passcodeMode) {
            PasscodeMode.NEW, PasscodeMode.RENEW -> {
                findViewById<TextView>(R.id.setlabel).setText(R.string.create_screen_lock_passcode_message)
                findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.New))
                // Setting the field to its own text fires its text watchers again.
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).setText(findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString())
                validationGroup!!.visibility = View.VISIBLE
                validationGroupTick!!.visibility = View.INVISIBLE
            }
            else -> {
                // NORMAL: the first field is locked and masked, and the user types into the
                // confirm field, which takes the focus.
                findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.Confirm))
                findViewById<TextView>(R.id.setlabel).setText(getString(R.string.confirmScreenLockCode))
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).setText(findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString())
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).isEnabled = false
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).transformationMethod = PasswordTransformationMethod()
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).visibility = View.VISIBLE
                validationGroup!!.visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).requestFocus()
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).hint = getString(R.string.confirm_screen_lock_passcode_message)

                findViewById<Button>(R.id.btnNext).text = getString(R.string.Confirm)
            }
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener(::onConfirmNextClicked)

    }

    /**
     * Moves to setupConfirmStep only when validatePasscode accepts the text; otherwise it shows a
     * toast asking for a valid passcode.
     */
    private fun onSetNextClicked(view: View) {
        if (validatePasscode(findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString())) {
            setupConfirmStep()
        } else {
            showToast(this@PassCodeActivity, getString(R.string.pleaseSetValidPassword))
        }
    }


    /**
     * Runs on each btnNext press in the letter layout. The branch depends on isConfirmStep and the
     * mode: compare the two fields and process the confirm text, take the first entry in NEW or
     * RENEW, or check the confirm field against the first field in NORMAL.
     */
    private fun onConfirmNextClicked(view: View) {

        if (isConfirmStep) {
            if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString().isNotEmpty()) {
                // The two fields are compared as plain text first. Only a match reaches
                // processPasscode, where the CONFIRM hash check stores the passcode.
                if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString() == findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString()) {
                    findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
                    processPasscode(findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString())
                } else if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvError)?.setText(R.string.pleaseEnterConfirmPassword)
                    showToast(this@PassCodeActivity, getString(R.string.pleaseEnterConfirmPassword))

                } else {
                    findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvError)?.setText(R.string.enter_screen_lock_passcode_error)
                }
            } else if (findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString().isNotEmpty() && findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString().isNotEmpty()) {
                findViewById<TextView>(R.id.setlabel).setText(getString(R.string.confirmScreenLockCode))
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).visibility = View.GONE


                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).visibility = View.VISIBLE
                validationGroup?.visibility = View.GONE
                validationGroupTick?.visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).requestFocus()
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).hint = getString(R.string.confirm_screen_lock_passcode_message)

            } else {
                showToast(this@PassCodeActivity, getString(R.string.pleaseEnterConfirmPassword))
            }


        } else if (passcodeMode == PasscodeMode.NEW || passcodeMode == PasscodeMode.RENEW) {
            // First press in NEW or RENEW: the typed text is hashed and compared with the stored
            // hash, so an entry equal to the current passcode is refused before any step advances.
            val encryptedPasscode = AppPreferences.getAppPasscode(BaseApplication.instance)
            val inputPasscode = CipherUtil.sha256Base64(findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString())


            if (inputPasscode != encryptedPasscode) {

                // The screen switches to the confirm entry. btnNext is disabled here, so a text
                // watcher on the confirm field is expected to enable it again.
                validationGroup?.visibility = View.GONE
                validationGroupTick?.visibility = View.GONE
                findViewById<TextView>(R.id.tvError)?.visibility = View.GONE

                findViewById<Button>(R.id.btnNext)?.text = getString(R.string.Confirm)
                findViewById<Button>(R.id.btnNext)?.isEnabled = false
                findViewById<Button>(R.id.btnNext)?.setTextColor(ContextCompat.getColor(this, R.color.disable_button_textcolor))
                findViewById<TextView>(R.id.setlabel)?.setText(R.string.confirm_screen_lock_passcode_message)
                findViewById<TextView>(R.id.toolbar_title).setText(getString(R.string.confirmScreenLock))
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).visibility = View.VISIBLE
                validationGroup!!.visibility = View.GONE
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).requestFocus()
                findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).hint = getString(R.string.confirm_password)

                // processPasscode stores the hash on INITIAL and advances to CONFIRM. An empty
                // field leaves isConfirmStep false, so the next press runs this branch again.
                if (findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString().isNotEmpty()) {
                    processPasscode(findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString())
                    isConfirmStep = true
                }


                // The rows one to four are hidden only when the layout has them.
                findViewById<LinearLayout>(R.id.one)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.two)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.three)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.four)?.visibility = View.GONE

            } else {
                // The entry matches the stored passcode, so the field is cleared and the duplicate
                // error is shown.
                findViewById<AppCompatEditText>(R.id.etCodeInputSet).setText("")
                findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvError)?.setText(getString(R.string.create_screen_lock_password_duplicate_error))
            }

        } else {
            // NORMAL: equal texts in both fields go through processPasscode as the CURRENT step.
            // Unequal texts show the error, and both branches need both fields to exist.
            if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm) != null && findViewById<AppCompatEditText>(R.id.etCodeInputSet) != null && findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString() == findViewById<AppCompatEditText>(R.id.etCodeInputSet).text.toString()) {
                findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
                processPasscode(findViewById<AppCompatEditText>(R.id.etCodeInputConfirm).text.toString())
            } else if (findViewById<AppCompatEditText>(R.id.etCodeInputConfirm) != null && findViewById<AppCompatEditText>(R.id.etCodeInputSet) != null) {
                findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvError)?.setText(R.string.enter_screen_lock_passcode_error)
            }
        }
    }

    /**
     * Asks the input method to show the keyboard for etCodeInputSet.
     */
    private fun showKeyboard() {
        val edittext: AppCompatEditText = findViewById(R.id.etCodeInputSet)
        val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(edittext, 0)
    }

    companion object {
        /**
         * Tag used for the AppLogger debug lines in this class.
         */
        val TAG: String = PassCodeActivity::class.java.simpleName
    }
}
