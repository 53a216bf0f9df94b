/*
 * Lets the user pick a letter-based or numeric screen lock, launches CreateLockActivity for the
 * result, and then sets up fingerprint unlock or leaves the screen. onCreate reads the entry-mode
 * flags (fromLogin, fromToggleOrFingerprint, fromPassCodeChange) from the launching Intent and
 * checks whether fingerprint hardware is available. onClick, onActivityResult and the dialog
 * handlers all branch on those flags. Through a chain of alert dialogs, the flow then opens the
 * dashboard, offers fingerprint enrolment, or returns a result to the caller. The fingerprint
 * choice is kept as a fingerprint-use value in AppPreferences: the dialogs here write 1 when the
 * user declines and 2 after the user confirms.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.mobile.core.main.activity.auth.passcode.PassCodeTypesListener
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import e.g.a.a.gesture.GestureTouchListener
import app.auth.PassCodeManager
import app.auth.SessionStore
import app.ui.helper.SsoAgentManager
import app.ui.toast.ToastHelper
import app.security.storage.AppPreferences
import app.security.storage.FingerprintUtil

class PassCodeTypesActivity : BaseActivity(), View.OnClickListener, PasscodeMarker, PasscodeMarkerExt {

    /**
     * Set from the "fromLogin" extra; when true, the fingerprint row is hidden, back is blocked,
     * and success paths lead to the dashboard.
     */
    private var fromLogin = false
    /**
     * Computed once in onCreate; it decides whether the biometric prompt gets a positive button
     * and whether a new lock leads to that prompt.
     */
    private var fingerprintAvailable = false
    /**
     * Read from Intent.EXTRA_TEXT in onCreate, while startCreateLock reuses that same key for the
     * letter/numeric choice and forwards this flag under "from_toggle_or_fingerprint".
     */
    private var fromToggleOrFingerprint = false
    /**
     * When true, a successful lock update outside the login and toggle flows resets fingerprint
     * use to 1.
     */
    private var fromPassCodeChange = false
    private var toolbarTitle: TextView? = null
    private var tvLetterChar: TextView? = null
    private var tvNumberOnly: TextView? = null
    private var toolbar: Toolbar? = null
    /**
     * Starts false and nothing in this class sets it true, so with fromLogin set, onBackPressed
     * always takes the toast branch.
     */
    private var backPressed = false

    /**
     * Method to show Dialog to enroll
     */
    private fun showFingerprintSettings() {
        // Type 1001 writes fingerprint use 1; in the login flow it also starts the dashboard in a
        // cleared task and calls finishAffinity, and then it still opens system security settings.
        // Type 1002 acts only in the login flow.
        val title = getString(R.string.fingerprint_use)
        val msg = getString(R.string.fingerprint_not_register_msg)
        val positiveText = getString(R.string.settings).toUpperCase()
        val negativeText = getString(R.string.cancel)
        val handler = object : ActionHandler {
            override fun performAction(type: Int) {
                when (type) {
                    1001 -> {
                        AppPreferences.setFingerprintUse(baseContext, 1)
                        if (fromLogin) {
                            val dashboardIntent = Intent(
                                this@PassCodeTypesActivity,
                                DashboardActivity::class.java
                            )
                            // NEW_TASK combined with CLEAR_TASK empties any existing task, so the
                            // dashboard becomes its root.
                            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            dashboardIntent.putExtra("fromLogin", fromLogin)
                            dashboardIntent.putExtra("fromFingerprint", true)
                            startActivity(dashboardIntent)
                            finishAffinity()
                        }
                        // Runs for type 1001 whether or not fromLogin is set, so the settings
                        // screen opens after the dashboard launch.
                        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                    }
                    1002 -> {
                        if (fromLogin) {
                            openDashboard(true)
                        }
                    }
                }
            }
        }

        showAlertDialog(title, msg, positiveText, negativeText, handler)
    }

    //Just show a message to ask user whether they need to use fingerprint
    private fun showBiometricPrompt() {
        // The title is null, and the positive text stays null when no fingerprint hardware was
        // found.
        val title: String? = null
        val msg = getString(R.string.biometricPrompt)

        //If fingerprint is available then show Enable
        var positiveText: String? = null
        if (fingerprintAvailable) {
            positiveText = getString(R.string.fingerprint_use)
        }
        val negativeText = getString(R.string.cancel)

        //What happens when user hits any of these buttons
        val handler = object : ActionHandler {
            override fun performAction(type: Int) {
                when (type) {
                    1001 -> {
                        // The device must have enrolled fingerprints before the confirmation
                        // dialog appears, and only for stored values 0 or 1; any other value, such
                        // as 2, does nothing. Without enrolment the user is sent to the settings
                        // dialog.
                        val fManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
                        if (fManager.hasEnrolledFingerprints()) {
                            if (AppPreferences.getFingerprintUse(this@PassCodeTypesActivity) == 0 ||
                                AppPreferences.getFingerprintUse(this@PassCodeTypesActivity) == 1) {
                                showFingerprintAuthDialog()
                            }
                        } else {
                            showFingerprintSettings()
                        }
                    }
                    1002 -> {
                        // Declining in the login flow still goes to the dashboard; elsewhere the
                        // caller receives RESULT_CANCELED.
                        if (fromLogin) {
                            openDashboard(true) // open dashboard screen
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                            onBackPressed()
                        }
                    }
                }
            }
        }
        showAlertDialog(title, msg, positiveText, negativeText, handler)
    }

    /**
     * This is the final confirmation step. Type 1001 stores fingerprint use 2 with accepted true
     * and finishes the screen. Type 1002 stores accepted false with use 1.
     */
    private fun showFingerprintAuthDialog() {
        val title = getString(R.string.fingerprint_auth)
        val msg = getString(R.string.fingerprint_auth_contents)

        val handler = object : ActionHandler {
            override fun performAction(type: Int) {
                when (type) {
                    1001 -> {
                        AppPreferences.setFingerprintUse(baseContext, 2)
                        AppPreferences.setFingerprintAccepted(this@PassCodeTypesActivity, true)

                        ToastHelper.showToast(this@PassCodeTypesActivity, R.string.fingerprint_auth_enabled)
                        if (fromLogin) {
                            openDashboard(true) //Open dashboard screen
                        }
                        finish()
                    }
                    1002 -> {
                        AppPreferences.setFingerprintAccepted(this@PassCodeTypesActivity, false)
                        AppPreferences.setFingerprintUse(baseContext, 1)

                        if (fromLogin) {
                            openDashboard(true) // Open dashboard screen
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                        }
                        // Also runs in the login flow, where the onBackPressed override shows a
                        // toast instead of leaving.
                        onBackPressed()
                    }
                }
            }
        }
        // Button texts are left to the dialog's defaults
        showAlertDialog(title, msg, listener = handler)
    }

    /**
     * Request code 112 is what onActivityResult matches. EXTRA_TEXT carries true for a letter lock
     * and false for a numeric one, and CLEAR_TOP with SINGLE_TOP reuses any running
     * CreateLockActivity.
     */
    private fun startCreateLock(isLetterPressed: Boolean) {
        startActivityForResult(
            Intent(this@PassCodeTypesActivity, CreateLockActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("fromLogin", fromLogin)
                .putExtra(Intent.EXTRA_TEXT, isLetterPressed)
                .putExtra("from_toggle_or_fingerprint", fromToggleOrFingerprint),
            112
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches run the same check, so for any resultCode the dashboard opens only when
        // data is present and its EXTRA_TEXT is false; null data does nothing.
        if (requestCode == 9003) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && !data.getBooleanExtra(Intent.EXTRA_TEXT, false)) {
                    openDashboard(fromLogin)
                }
            } else {
                if (data != null && !data.getBooleanExtra(Intent.EXTRA_TEXT, false)) {
                    openDashboard(fromLogin)
                }
            }
        }

        // After a lock is created, the old lock is disabled and the screen-lock setting is turned
        // on. The flags then choose the next step: the login flow goes to the dashboard or the
        // biometric prompt, the toggle flow cancels back, and any other flow confirms the update
        // and goes back.
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            PassCodeManager.instance.disableLock()
            AppPreferences.setScreenLockSetting(this, true)

            if (fromLogin) {
                ToastHelper.showToast(this, getString(R.string.create_screen_lock_success))
                if (!fingerprintAvailable) {
                    openDashboard(fromLogin)
                } else {
                    showBiometricPrompt() //Show dialog to enable fingerprint
                }
            } else if (fromToggleOrFingerprint) {
                // Reached from the toggle flow, even a successfully created lock reports
                // RESULT_CANCELED to the caller.
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            } else {
                if (fromPassCodeChange) {
                    // Example: with fromPassCodeChange true, a stored fingerprint use of 2 drops
                    // to 1, so fingerprint unlock must be confirmed again.
                    AppPreferences.setFingerprintUse(this, 1)
                }
                ToastHelper.showToast(this, getString(R.string.update_screen_lock_success))
                onBackPressed()
            }
        }

        // Request code 11 is not started from this class; a cancelled result for it simply leaves
        // the screen.
        if (requestCode == 11 &&
            resultCode == Activity.RESULT_CANCELED
        ) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Example: fromLogin true with backPressed false shows the passcode message and stays;
        // with fromLogin false the normal back navigation runs.
        if (fromLogin && !backPressed) {
            backPressed = false
            ToastHelper.showToast(this@PassCodeTypesActivity, getString(R.string.create_screen_lock_passcode_message))
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvLetterChar -> {
                // A letter lock is treated as already in use when, outside the login and toggle
                // flows, the session type is letter and a stored passcode exists. Only type 1001
                // from the confirmation dialog proceeds to creation.
                if (!fromLogin && SessionStore.passCodeType && AppPreferences.getAppPasscode(
                        BaseApplication.getAppContext()
                    ) != null && !fromToggleOrFingerprint
                ) {
                    showAlertDialog(getString(R.string.already_in_use),
                        getString(R.string.alphanumeric_already_in_use_message),
                        getString(R.string.Ok),
                        getString(R.string.cancel),
                        object : ActionHandler {
                            override fun performAction(type: Int) {
                                when (type) {
                                    1001 -> {
                                        startCreateLock(true)
                                    }
                                }
                            }
                        })

                } else if (SsoAgentManager.isAgentConnected()) {
                    ToastHelper.showToast(this, R.string.letter_passcode_set_automatically)
                    SessionStore.setPassCode(null)
                    SessionStore.passCodeType = true
                    PassCodeManager.instance.disableLock()
                    AppPreferences.setScreenLockSetting(this, true)
                    if (fromLogin) {
                        if (!fingerprintAvailable) {
                            // In the login flow without fingerprint hardware, this path returns
                            // RESULT_OK and finishes, rather than opening the dashboard as the 112
                            // result path does.
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            showBiometricPrompt()
                        }
                    } else {
                        // Outside the login flow, the biometric prompt appears only when the
                        // toggle flow is active and fingerprint hardware exists.
                        if (fromToggleOrFingerprint && fingerprintAvailable) {
                            showBiometricPrompt()
                        } else {
                            setResult(Activity.RESULT_CANCELED)
                            onBackPressed()
                        }
                    }
                } else {
                    startCreateLock(true)
                }
            }
            R.id.tvNumberOnly -> {
                // Mirrors the letter check with the session type false, and has no SSO branch, so
                // a numeric lock always goes through CreateLockActivity.
                if (!fromLogin && !SessionStore.passCodeType && AppPreferences.getAppPasscode(
                        BaseApplication.getAppContext()
                    ) != null && !fromToggleOrFingerprint
                ) {
                    showAlertDialog(getString(R.string.already_in_use),
                        getString(R.string.numeric_already_in_use_message),
                        getString(R.string.Ok),
                        getString(R.string.cancel),
                        object : ActionHandler {
                            override fun performAction(type: Int) {
                                when (type) {
                                    1001 -> {
                                        startCreateLock(false)
                                    }
                                }
                            }
                        })
                } else {
                    startCreateLock(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config: Configuration = resources.configuration
        applyFontScale(config, 1.0f)
        setContentView(R.layout.activity_passcode_types)

        val rlPassCode = findViewById<LinearLayout>(R.id.rootPassCode)
        //Initialize GestureTouchListener
        val gestureTouchListener = GestureTouchListener(this@PassCodeTypesActivity, null)
        //Attach gestureTouchListener to the root view
        rlPassCode.setOnTouchListener(gestureTouchListener)

        toolbarTitle = findViewById(R.id.toolbar_title)
        tvLetterChar = findViewById(R.id.tvLetterChar)
        tvNumberOnly = findViewById(R.id.tvNumberOnly)

        findViewById<View>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<View>(R.id.ivBack).setOnClickListener{
            onBackClick(this, it)
        }

        toolbar = findViewById(R.id.toolbar_common)
        toolbarTitle?.setText(R.string.ScreenLockType)
        setSupportActionBar(toolbar)

        // Each extra is read only when present, so absent flags keep their false defaults.
        if (intent.hasExtra("fromLogin")) {
            fromLogin = intent.getBooleanExtra("fromLogin", false)
        }
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            fromToggleOrFingerprint = intent.getBooleanExtra(Intent.EXTRA_TEXT, false)
        }
        if (intent.hasExtra("~")) {
            fromPassCodeChange = intent.getBooleanExtra("~", false)
        }

        val fingerprintAuth = findViewById<LinearLayout>(R.id.fingerprintAuth)
        val viewFingerprint = findViewById<View>(R.id.viewFingerprint)

        fingerprintAuth.setOnClickListener {
            onFingerprintClick(this, it)
        }
        // INVISIBLE keeps the row's space when there is no hardware, while the login flow removes
        // both views entirely with GONE, overriding the availability result.
        fingerprintAvailable = FingerprintUtil.isFingerprintAvailable(this)
        fingerprintAuth.visibility = if (fingerprintAvailable) View.VISIBLE else View.INVISIBLE
        viewFingerprint.visibility = if (fingerprintAvailable) View.VISIBLE else View.INVISIBLE
        if (fromLogin) {
            fingerprintAuth.visibility = View.GONE
            viewFingerprint.visibility = View.GONE
        }
        // The non-null assertions require the layout to contain both option views, or onCreate
        // throws.
        tvLetterChar!!.setOnClickListener(this)
        tvNumberOnly!!.setOnClickListener(this)
    }

    companion object {
        /**
         * The toolbar back icon goes through the onBackPressed override, so the login-flow back
         * block applies here too.
         */
        private fun onBackClick(activity: PassCodeTypesActivity, view: View) {
            activity.onBackPressed()
        }

        /**
         * A stored value of 2 leads to a confirmation dialog handled by PassCodeTypesListener. Any
         * other value repeats the enrolment check of showBiometricPrompt's type 1001. The
         * companion object can call the activity's private dialog methods because they are in the
         * same class scope.
         */
        private fun onFingerprintClick(activity: PassCodeTypesActivity, view: View) {
            // Fingerprint authentication is already enabled
            if (AppPreferences.getFingerprintUse(activity) == 2) {
                activity.showAlertDialog(activity.getString(R.string.already_in_use),
                    activity.getString(R.string.authenticationResetFingerprint),
                    activity.getString(R.string.Ok),
                    activity.getString(R.string.cancel),
                    PassCodeTypesListener(activity))
            } else {
                val fManager =
                    activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
                // Check if there are enrolled fingerprints.
                if (fManager.hasEnrolledFingerprints()) {
                    // Check if fingerprint use is not enabled yet.
                    if (AppPreferences.getFingerprintUse(activity) == 0 ||
                        AppPreferences.getFingerprintUse(activity) == 1
                    ) {
                        // Prompt to enable fingerprint authentication.
                        activity.showFingerprintAuthDialog()
                    }
                } else {
                    // No fingerprint registered on a device, direct to setting.
                    activity.showFingerprintSettings()
                }
            }
        }
    }
}
