/*
 * Runs the passcode-creation flow. onCreate picks a letter or number creation fragment from the
 * launching intent, and the fragments call back through onPasswordSet, onPasswordConfirmed or
 * onNumberPasswordConfirmed. The confirm callbacks save the passcode and its mode in SessionStore.
 * They then either finish at once with RESULT_OK or, when the user came from login or the
 * toggle/fingerprint path and FingerprintUtil reports fingerprint available, offer fingerprint
 * unlock through showBiometricPrompt. After that the flow ends by returning a result, by running
 * checkForUpdate, or through navigateToDashboard, which clears the task. The three flags read in
 * onCreate drive every one of these branches.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.res.view.ids.ViewIds
import app.mobile.core.main.activity.auth.passcode.CreateLockFingerprintListener
import app.mobile.core.main.activity.auth.passcode.CreateLockSettingsListener
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import app.lock.createpassword.CreateNumberLockFragment
import app.lock.createpassword.CreateScreenLockFragment
import app.network.api2.ApiRequests
import app.auth.PassCodeManager
import app.auth.SessionStore
import app.push.registration.PushRegistrar
import app.ui.toast.ToastHelper
import app.security.storage.AppPreferences
import app.security.storage.FingerprintUtil
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.upload.UpdateDataModel

/*
 CreateLockActivity:
     Purpose:
         Creates the app's screen lock passcode (letter or number) and optionally offers fingerprint unlock.
*/
class CreateLockActivity : BaseActivity(), CreateNumberLockFragment.PasswordEntryListener,
    CreateScreenLockFragment.PasswordConfirmListener {

    /**
     * Set from the "fromLogin" extra. When true, finishing after the fingerprint step goes through
     * checkForUpdate to the dashboard instead of returning a result to the caller.
     */
    var fromLogin = false
    /**
     * Matched against the request code in onActivityResult. Only a RESULT_CANCELED result carrying
     * this code sets fingerprint use to 1 and completes the flow.
     */
    var lockRequestCode = 10000
    /**
     * Set from the "from_toggle_or_fingerprint" extra and passed into the creation fragment.
     * Together with fromLogin it decides whether the biometric offer is shown and whether the
     * activity later finishes with RESULT_OK.
     */
    var fromToggleOrFingerprint = false
    /**
     * Read from Intent.EXTRA_TEXT: true starts with CreateScreenLockFragment (letter), false with
     * CreateNumberLockFragment.
     */
    var useLetter = false
    var pendingResultValue = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = resources.configuration
        applyFontScale(configuration, 1.0f)
        window.decorView.clearFocus()
        // Together with clearing focus on the decor view above, keeps the soft keyboard hidden
        // when the window first takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_create_lock)
        PushRegistrar.isRegistered()
        // Each extra is read only when present, so a missing extra leaves the field at its default
        // of false.
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            useLetter = intent.getBooleanExtra(Intent.EXTRA_TEXT, false)
        }
        if (intent.hasExtra("fromLogin")) {
            fromLogin = intent.getBooleanExtra("fromLogin", false)
        }
        if (intent.hasExtra("from_toggle_or_fingerprint")) {
            fromToggleOrFingerprint = intent.getBooleanExtra(
                "from_toggle_or_fingerprint",
                false
            )
        }
        // Proceed to create lock based on the selected mode
        if (useLetter) {
            // replace swaps out any fragment already in flContainer; the class simple name serves
            // as the fragment tag.
            supportFragmentManager.beginTransaction().replace(
                R.id.flContainer,
                CreateScreenLockFragment.newInstance(fromToggleOrFingerprint),
                CreateScreenLockFragment::class.java.simpleName
            ).commit()
        } else {
            supportFragmentManager.beginTransaction().replace(
                R.id.flContainer,
                CreateNumberLockFragment.newInstance(fromToggleOrFingerprint),
                CreateNumberLockFragment::class.java.simpleName
            ).commit()
        }
    }

    /**
     * Called once the letter fragment has a password: the container switches to a
     * CreateNumberLockFragment built from that password, again tagged by class simple name.
     */
    override fun onPasswordSet(password: String) {

        supportFragmentManager.beginTransaction().replace(
            R.id.flContainer,
            CreateNumberLockFragment.newInstance(password),
            CreateNumberLockFragment::class.java.simpleName
        ).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code does nothing here beyond the super call.
        if (requestCode == lockRequestCode && resultCode == RESULT_CANCELED) {
            // Update fingerprint preference and navigate to the appropriate activity
            AppPreferences.setFingerprintUse(baseContext, 1)
            // fromLogin wins over fromToggleOrFingerprint, and checkForUpdate(true) hands
            // fromFingerprint=true on to navigateToDashboard. If neither flag is set, the activity
            // stays open and only the toast below appears.
            if(fromLogin){
                checkForUpdate(true)
            } else if(fromToggleOrFingerprint){
                val intent = Intent().putExtra(Intent.EXTRA_TEXT, pendingResultValue)
                setResult(RESULT_OK, intent)
                finish()
            }
            // Shown on every path of this branch, including after finish() has been called.
            ToastHelper.showToast(this, getString(R.string.create_screen_lock_success))
        }
    }

    companion object {
        /**
         * Used from showBiometricPrompt when the device has no enrolled fingerprints. The settings
         * button label is upper-cased, and button actions go to CreateLockSettingsListener with
         * the same fromToggle.
         */
        fun showFingerprintSettingsDialog(activity: CreateLockActivity, fromToggle: Boolean) {
            activity.showAlertDialog(activity.getString(R.string.fingerprint_use),
                activity.getString(R.string.fingerprint_not_register_msg),
                activity.getString(R.string.settings).toUpperCase(),
                activity.getString(R.string.cancel),
                CreateLockSettingsListener(activity, fromToggle))
        }
        /**
         * NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task and removes the existing
         * activities. finishAffinity also finishes this activity and those below it with the same
         * affinity. fromLogin and the fromToggle argument travel as extras.
         */
        fun navigateToDashboard(activity: CreateLockActivity, fromToggle: Boolean) {
            val intent = Intent(activity, DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("fromLogin", activity.fromLogin)
            intent.putExtra("fromFingerprint", fromToggle)
            activity.startActivity(intent)
            activity.finishAffinity()
        }
        /**
         * Reached from the use-fingerprint action when fingerprints are enrolled and the stored
         * fingerprint use is 0 or 1. Only a title, a message and CreateLockFingerprintListener are
         * passed; the button labels fall back to the parameter defaults.
         */
        fun showFingerprintAuth(activity: CreateLockActivity, fromToggle: Boolean) {
            activity.showAlertDialog(activity.getString(R.string.fingerprint_auth),
                activity.getString(R.string.fingerprint_auth_contents),
                listener = CreateLockFingerprintListener(activity, fromToggle))
        }
    }

    /**
     * Any touch while a view has focus first hides the soft keyboard. The event is then dispatched
     * normally, so touch handling itself is unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // hide keyboard
        if (currentFocus != null) {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Check app for update or not
     */
    fun checkForUpdate(fromFingerprint: Boolean = false) {
        // show circular progress bar
        findCachedView(ViewIds.circularProgressBar)!!.visibility = View.VISIBLE
        // The progress bar shown above is hidden in both callbacks. The !! lookups throw if that
        // view is missing from the layout.
        ApiRequests.checkForUpdate(object : ResultCallback {
            override fun onResponse(result: Any?) {
                // A null result navigates nowhere and only hides the progress bar. A result of any
                // other type makes this cast throw.
                val response = result as ApiResponse<*>?

                response?.let {
                    // check app update or not
                    if (it.data != null && (it.data as UpdateDataModel).isNeedUpdate) {
                        // Runs only when data is non-null and isNeedUpdate is true: the download
                        // URL and latest build version are saved, and the update dialog takes the
                        // place of navigation. Null data, or data saying no update is needed, goes
                        // to navigateToDashboard instead.
                        AppPreferences.setAppUpdateUrl(
                            this@CreateLockActivity,
                            (response.data as UpdateDataModel).appDownloadUrl
                        )
                        AppPreferences.setAppLatestBuildVersion(
                            this@CreateLockActivity,
                            (response.data as UpdateDataModel).lastestBuildAppVersion
                        )
                        showAppUpdateDialog(this@CreateLockActivity)
                    } else {
                        navigateToDashboard(this@CreateLockActivity, fromFingerprint)
                    }
                }
                // hide circular progress bar
                findCachedView(ViewIds.circularProgressBar)!!.visibility = View.GONE
            }

            // A failed check does not block the user: the dashboard opens as if no update were
            // needed.
            override fun onFailure(t: Throwable) {
                // hide circular progress bar
                findCachedView(ViewIds.circularProgressBar)!!.visibility = View.GONE
                navigateToDashboard(this@CreateLockActivity, fromFingerprint)
            }
        })
    }

    override fun onPasswordConfirmed(password: String?, fromToggle: Boolean) {
        val isBiometricAvailable: Boolean = FingerprintUtil.isFingerprintAvailable(
            this
        )
        // The passcode is saved before the branch, so both outcomes keep it.
        SessionStore.setPassCode(password)
        // This path stores a letter passcode; onNumberPasswordConfirmed stores a number one (useLetter
        // false).
        SessionStore.setUseLetter(true)
        // Because && binds tighter than ||, this reads (!fromLogin && !fromToggleOrFingerprint) ||
        // !isBiometricAvailable. For example, fromLogin=false with toggle=false finishes at once,
        // and fromLogin=true with fingerprint available takes the else branch. No fingerprint
        // available always finishes at once.
        if (!fromLogin && !fromToggleOrFingerprint || !isBiometricAvailable) {
            // setPasswordSet receives !fromLogin, so it stores false when this flow started from
            // login.
            AppPreferences.setPasswordSet(this, !fromLogin)
            val intent = Intent().putExtra(Intent.EXTRA_TEXT, fromToggle)
            setResult(RESULT_OK, intent)
            ToastHelper.showToast(this, getString(R.string.update_screen_lock_success))
            finish()
        } else {
            // Fingerprint-offer path: the lock is disabled and the screen-lock setting turned on
            // before the prompt. isBiometricAvailable is always true in this branch, so the prompt
            // always gets its fingerprint button label.
            PassCodeManager.Holder.instance.disableLock()
            AppPreferences.setScreenLockSetting(this, true)
            AppPreferences.setPasswordSet(this, !fromLogin)
            showBiometricPrompt(isBiometricAvailable, fromToggle)
            // 1 is one of the two stored values (0 or 1) for which the use-fingerprint action
            // opens the fingerprint dialog.
            AppPreferences.setFingerprintUse(this, 1)
        }
    }

    /**
     * Number-passcode counterpart of onPasswordConfirmed, with the same branch condition. Here the
     * passcode, number mode (useLetter false) and password-set flag are stored inside each branch
     * rather than before it.
     */
    override fun onNumberPasswordConfirmed(password: String, fromToggle: Boolean) {
        val isBiometricAvailable: Boolean = FingerprintUtil.isFingerprintAvailable(
            this
        )
        if (!fromLogin && !fromToggleOrFingerprint || !isBiometricAvailable) {
            AppPreferences.setPasswordSet(this, !fromLogin)
            SessionStore.setPassCode(password)
            SessionStore.setUseLetter(false)

            ToastHelper.showToast(this, getString(R.string.update_screen_lock_success))
            val intent = Intent().putExtra(Intent.EXTRA_TEXT, fromToggle)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            PassCodeManager.Holder.instance.disableLock()
            AppPreferences.setScreenLockSetting(this, true)
            AppPreferences.setPasswordSet(this, !fromLogin)
            SessionStore.setPassCode(password)
            SessionStore.setUseLetter(false)
            AppPreferences.setFingerprintUse(this, 1)
            showBiometricPrompt(isBiometricAvailable, fromToggle)
            AppPreferences.getAppPasscode(BaseApplication.getAppContext())
        }
    }

    /**
     * The dialog has no title, and its positive label is null when isBiometricAvailable is false.
     * performAction receives 1001 to use fingerprint and 1002 to skip; any other id does nothing.
     */
    fun showBiometricPrompt(isBiometricAvailable: Boolean, fromToggle: Boolean) {
        showAlertDialog(
            null,
            getString(R.string.biometricPrompt),
            if (isBiometricAvailable) getString(R.string.fingerprint_use) else null,
            listener = object : ActionHandler {
                override fun performAction(actionId: Int) {
                    when (actionId) {
                        // use fingerprint
                        1001 -> {
                            val fingerprintManager = getSystemService(
                                Context.FINGERPRINT_SERVICE
                            ) as FingerprintManager
                            // Without enrolled fingerprints the user is sent to the settings
                            // dialog. With enrolled ones, a stored fingerprint use other than 0 or
                            // 1 makes this action do nothing.
                            if (fingerprintManager.hasEnrolledFingerprints()) {
                                if (AppPreferences.getFingerprintUse(this@CreateLockActivity) == 0 ||
                                    AppPreferences.getFingerprintUse(this@CreateLockActivity) == 1
                                ) {
                                    showFingerprintAuth(this@CreateLockActivity, fromToggle)
                                }
                            } else {
                                showFingerprintSettingsDialog(this@CreateLockActivity, fromToggle)
                            }
                        }
                        // skip fingerprint
                        1002 -> {
                            ToastHelper.showToast(this@CreateLockActivity, getString(R.string.create_screen_lock_success))
                            // Same ending as onActivityResult, except checkForUpdate gets the
                            // default fromFingerprint=false. With neither flag set, only the toast
                            // is shown and the activity stays open.
                            if(fromLogin){
                                checkForUpdate()
                            } else if(fromToggleOrFingerprint){
                                val intent = Intent().putExtra(Intent.EXTRA_TEXT, fromToggle)
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                }
            }
        )
    }
}
