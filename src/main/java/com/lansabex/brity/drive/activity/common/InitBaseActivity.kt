/*
 * Base activity that gathers screen helpers shared by its subclasses: font scaling, passcode rule
 * checks that also colour an on-screen checklist, startup routing, network checks before
 * transfers, alert dialogs and clear-icon handling for text fields. On startup, routeStartup reads
 * the screen-lock settings, the connection state reported by SsoAgentManager, the stored passcode
 * and the current user. It then sends the user to passcode setup, the dashboard, the lock screen,
 * the passcode type picker or login, and checkStorageAndLogin takes the login branch. The flow
 * works through state held in AppPreferences, SessionStore, TokenHolder and PassCodeManager, and
 * awaitingFileAccess records that the all-files access settings screen was opened.
 */
package com.lansabex.brity.drive.activity.common

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.auth.passcode.LockActivity
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication

import app.crash.Constants
import app.ui.helper.SsoAgentManager
import app.auth.PassCodeManager
import app.auth.SessionStore
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.media.files.DateUtils
import app.upload.util.UploadWorkUtil
import app.media.files.UiUtils
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.DateSetListener

import java.util.Locale

abstract class InitBaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    /**
     * Set to true by routeStartup and checkStorageAndLogin each time they open the all-files
     * access settings screen; nothing in this class sets it back to false.
     */
    var awaitingFileAccess = false

    /**
     * Changes the passed configuration in place, reloads the display metrics from the default
     * display, and then sets scaledDensity to fontScale times density before applying both to the
     * base context resources. For example, a fontScale of 1.3 on a density of 2.0 gives a
     * scaledDensity of 2.6.
     */
    fun applyFontScale(configuration: Configuration, fontScale: Float) {
        configuration.fontScale = fontScale
        val metrics = resources.displayMetrics
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }

    /**
     * The return value combines only the digit-and-letter pattern, the repeated-character check
     * and the consecutive-digit check. The length and mixed patterns only set their checklist rows
     * and do not affect the result.
     */
    fun validatePasscode(newPassPin: String): Boolean {
        if (!TextUtils.isEmpty(newPassPin)) {
            val mixedPassCode = Constants.digitAndLetterPattern.matcher(newPassPin).matches()
            val validMinMaxLength = Constants.alphanumericPattern.matcher(newPassPin).matches()
            val validMixedPasscode = Constants.mixedAlnumPattern.matcher(newPassPin).matches()
            // A match means the input is made of repeated characters, so the result is negated to
            // mean that the check passes.
            val validRepeatedPasscode = !Constants.repeatedCharPattern.matcher(newPassPin).matches()
            var validConsecutivePasscodePartially =
                false
            // The consecutive check runs only for inputs longer than 5 characters. For 5
            // characters or fewer the flag stays false, so the method returns false whatever the
            // other checks give.
            if (newPassPin.length > 5) {
                // Validation Consecutive Passcode
                var count = 0
                var found = false
                val runLength = 3

                // Counts ascending steps of exactly one between each character and the next. The
                // last character is compared with itself, which gives a difference of 0 and so
                // never counts. Two steps in a row, meaning three ascending digits, fail the
                // check: "ab1234" stops at "2" to "3" with count 2. In "120934" no two steps are
                // adjacent, so it passes. Descending runs such as "321" never count.
                for (i in newPassPin.indices) {
                    val first = newPassPin.substring(i, i + 1)
                    var second = ""
                    if (i == (newPassPin.length - 1)) {
                        second = first
                    } else {
                        second = newPassPin.substring(i + 1, i + 2)
                    }
                    var isConsecutive = false
                    try {
                        // Any character that is not a digit makes parseInt throw. isConsecutive
                        // then stays false, so the run count resets at letters.
                        val a = Integer.parseInt(first)
                        val b = Integer.parseInt(second)
                        isConsecutive = (b - a) == 1
                    } catch (e: NumberFormatException) {
                        // One of the values is not a number
                    }

                    if (isConsecutive) {
                        count++
                        if (count >= runLength - 1) {
                            found = true
                            break
                        }
                    } else {
                        count = 0 // reset on non-consecutive
                    }
                }
                validConsecutivePasscodePartially = !found
            }
            // The checklist is updated only when the current layout contains tvValidationMinMax.
            // Without it the method just computes the result.
            if (findViewById<TextView>(R.id.tvValidationMinMax) != null) {
                // Each checklist row follows the same scheme: a passing rule gets accent-coloured
                // text and the valid icon, and a failing rule gets the black text and the invalid
                // icon.
                if (validMinMaxLength) {
                    findViewById<TextView>(R.id.tvValidationMinMax)
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    findViewById<ImageView>(R.id.ivValidMinMax).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivInvalidMinMax).visibility =
                        View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tvValidationMinMax)
                        .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                    findViewById<ImageView>(R.id.ivValidMinMax).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.ivInvalidMinMax).visibility =
                        View.VISIBLE
                }

                if (validMixedPasscode) {
                    findViewById<TextView>(R.id.tvValidationMixed)
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    findViewById<ImageView>(R.id.ivValidMixed).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivInvalidMixed).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tvValidationMixed)
                        .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                    findViewById<ImageView>(R.id.ivValidMixed).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.ivInvalidMixed).visibility =
                        View.VISIBLE
                }

                if (validRepeatedPasscode) {
                    findViewById<TextView>(R.id.tvValidationRepeat)
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    findViewById<ImageView>(R.id.ivValidRepeat).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivInvalidRepeat).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tvValidationRepeat)
                        .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                    findViewById<ImageView>(R.id.ivValidRepeat).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.ivInvalidRepeat).visibility = View.VISIBLE
                }

                if (validConsecutivePasscodePartially) {
                    findViewById<TextView>(R.id.tvValidationConsecutive)
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    findViewById<ImageView>(R.id.ivValidConsecutive).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivInvalidConsecutive).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tvValidationConsecutive)
                        .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                    findViewById<ImageView>(R.id.ivValidConsecutive).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.ivInvalidConsecutive).visibility = View.VISIBLE
                }
            }
            return (mixedPassCode && validRepeatedPasscode && validConsecutivePasscodePartially)
        } else {
            // Empty or null input marks all four checklist rows as failed and always returns
            // false.
            if (findViewById<TextView>(R.id.tvValidationMinMax) != null) {
                findViewById<TextView>(R.id.tvValidationMinMax)
                    .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                findViewById<ImageView>(R.id.ivValidMinMax).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInvalidMinMax).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvValidationMixed)
                    .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                findViewById<ImageView>(R.id.ivValidMixed).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInvalidMixed).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvValidationRepeat)
                    .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                findViewById<ImageView>(R.id.ivValidRepeat).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInvalidRepeat).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvValidationConsecutive)
                    .setTextColor(ContextCompat.getColor(this, R.color.cellwe_font_black_80_color))
                findViewById<ImageView>(R.id.ivValidConsecutive).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivInvalidConsecutive).visibility = View.VISIBLE

            }
            return false
        }
    }

    /**
     * Uses the Wi-Fi default of checkNetworkConnection. When it reports a connection, pending
     * uploads are requested; otherwise the Wi-Fi alert is shown.
     */
    fun checkWifiAndProceed(isFolderUpload: Boolean) {
        if (checkNetworkConnection()) {
            //upload or download.
            UploadWorkUtil.requestPendingUploads(this)
        } else {
            showNoWifiErrorAlert()
        }
    }

    fun openDashboard(fromLogin: Boolean = false) = startDashboardActivity(fromLogin)

    /**
     * Stores fingerprint use as 1 before launching. NEW_TASK with CLEAR_TASK makes the dashboard
     * the root of a fresh task. The extra and finishAffinity apply only when fromLogin is true.
     */
    fun startDashboardActivity(fromLogin: Boolean = false) {
        AppPreferences.setFingerprintUse(baseContext, 1)
        val intent = Intent(this@InitBaseActivity, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (fromLogin) {
            intent.putExtra("fromLogin", fromLogin)
        }
        startActivity(intent)
        if (fromLogin) {
            finishAffinity()
        }
    }

    /**
     * Same launch as startDashboardActivity, but without changing the fingerprint setting and
     * without the extra. Callers finish this activity themselves.
     */
    fun openDashboardTask() {
        val intent =
            Intent(this@InitBaseActivity, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun openLockScreen() {
        startActivity(intentForLockActivity(true))
    }



    /**
     * The checks run in this order: passcode setup when lock is on but no passcode exists under a
     * connected agent, then the dashboard when screen lock is off, then the lock-preference flags
     * and the PassCodeManager lock decision.
     */
    fun routeStartup() {
        var showLock = false
        var autoLogin = false

        // Clears the session passcode and sets fingerprint use to 0 before asking for a passcode
        // type with request code 1001. This branch does not finish the activity.
        if (SsoAgentManager.isAgentConnected() && AppPreferences.isScreenLockSetting(this) && !SessionStore.getUseLetter() && TextUtils.isEmpty(AppPreferences.getAppPasscode(BaseApplication.getAppContext()))) {
            SessionStore.setPassCode(null)
            AppPreferences.setFingerprintUse(getApplicationContext(), 0)
            val intent = Intent(this, PassCodeTypesActivity::class.java)
            intent.putExtra("fromLogin", true)
            startActivityForResult(intent, 1001)
        } else if (!AppPreferences.isScreenLockSetting(this)) {
            openDashboardTask()
            finish()
        } else {
            // lockPrefs is a shared field created on first use here, with the same arguments each
            // time.
            if (AppPreferences.lockPrefs == null) {
                AppPreferences.lockPrefs =
                    SharedPrefs(this, "Pref4", 3, true)
            }

            val dirctLogin =
                AppPreferences.lockPrefs!!.getBoolean("token_expire_direct_login", false)
            if (dirctLogin) {
                if (AppPreferences.lockPrefs == null) {
                    AppPreferences.lockPrefs =
                        SharedPrefs(this, "Pref4", 3, true)
                }
                // The direct-login flag works once: it is reset before going to the dashboard, so
                // the next startup takes the normal path.
                AppPreferences.lockPrefs!!.putBoolean("token_expire_direct_login", false)

                openDashboardTask()
                finish()
            } else if (SsoAgentManager.isAgentConnected() && !PassCodeManager.instance.shouldLock()) {
                openDashboardTask()

                finish()
            } else {
                // showLock holds when the agent is connected and letter passcodes are in use, or
                // when any app passcode is stored. autoLogin holds when the agent is connected or
                // a user is held.
                showLock =
                    (SsoAgentManager.isAgentConnected() && SessionStore.getUseLetter()) || AppPreferences.getAppPasscode(
                        BaseApplication.getAppContext()
                    ) != null
                autoLogin = SsoAgentManager.isAgentConnected() || TokenHolder.getUser() != null

                // The lock screen takes priority over autoLogin, and login through
                // checkStorageAndLogin is the fallback.
                when {
                    showLock -> {
                        PassCodeManager.instance.isLockActivityShown = true
                        openLockScreen()
                        finish()
                    }
                    autoLogin -> {
                        // Waits 300 ms on the main thread before openPasscodeTypes, which finishes
                        // this activity itself.
                        Handler(Looper.getMainLooper()).postDelayed({
                            openPasscodeTypes()
                        }, 300)
                    }
                    else -> {
                        checkStorageAndLogin()
                    }
                }
            }
        }

        // This runs after every branch above, because finish() does not end this method. On
        // Android 11 and later with a connected agent, it opens the all-files access settings when
        // that access is not yet granted.
        if (SsoAgentManager.isAgentConnected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
                awaitingFileAccess = true
            }
        }
        // Record watermark time
        AppPreferences.setWatermarkTime(DateUtils.currentShortTimestamp())
    }

    /**
     * On Android 11 and later, login opens only once all-files access is granted. Otherwise the
     * settings screen opens and this activity stays open. Older versions go straight to login in a
     * new, cleared task.
     */
    fun  checkStorageAndLogin(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Access granted, proceed to login
                val intent = Intent(this, LoginActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else {
                // Ask for all-files access in the system settings
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
                awaitingFileAccess = true
            }
        } else {
            // Login
            val intent = Intent(this, LoginActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The default type is TYPE_WIFI. The type is passed on to ApiClientFactory unchanged.
     */
    fun checkNetworkConnection(networkType: Int = TYPE_WIFI): Boolean {
        return ApiClientFactory.isNetworkAvailable(networkType)
    }

    /**
     * The default of 0 is the value of ConnectivityManager.TYPE_MOBILE.
     */
    fun isNetworkTypeConnected(networkType: Int = 0): Boolean = checkNetworkConnection(networkType)

    /**
     * Returns true only when a transfer may start; every path that shows an alert returns false.
     * The Wi-Fi-only setting is read from the current activity and is treated as on when there is
     * none.
     */
    fun checkTransferNetwork(listener: ActionHandler?): Boolean {
        val currentActivity = BaseApplication.currentActivity
        var isWifiSettingOn: Boolean
        // Upload and Download situations.
        if (currentActivity != null) {
            isWifiSettingOn = AppPreferences.getAppWifiSettings(currentActivity)
        } else {
            isWifiSettingOn = true
        }
        if (isWifiSettingOn) {
            // Connection is available
            if (ApiClientFactory.isNetworkAvailable(TYPE_WIFI)) {
                return true
            } else if (checkNetworkConnection(TYPE_MOBILE)) {
                showNoWifiErrorAlert(getString(R.string.note_transfer_files_allowed_only_on_wifi), listener)
            } else {
                showNoWifiErrorAlert()
            }
        } else {
            // With Wi-Fi-only off, only the mobile network type is checked before allowing the
            // transfer.
            if (checkNetworkConnection(TYPE_MOBILE)) {
                return true
            } else {
                showAlertDialog(message = getString(R.string.please_connect_internet_to_download_upload))
            }
        }
        return false
    }

    fun showNoWifiErrorAlert(
        message: String = getString(R.string.please_connect_wifi_to_download_upload),
        listener: ActionHandler? = null
    ) {

        // Uses the notice title, an uppercased Settings label as the positive button and Cancel as
        // the negative button, passing the listener through.
        showAlertDialog(
            getString(R.string.notice),
            message,
            getString(R.string.settings).toUpperCase(Locale.getDefault()),
            getString(R.string.cancel), listener
        )
    }

    fun showAlertDialog(
        title: String? = getString(R.string.notice),
        message: String?,
        positiveText: String? = getString(R.string.Ok),
        negativeText: String? = getString(R.string.Cancel),
        listener: ActionHandler? = null
    ) {

        // Passes every text, including nulls, and the listener straight to
        // UiUtils.showConfirmDialog.
        UiUtils.showConfirmDialog(this, title, message, positiveText, negativeText, listener)
    }

    fun showClearIcon(editText: EditText) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size first. A null drawable leaves the right slot empty.
        val cancelIcon = ContextCompat.getDrawable(this, R.drawable.cancel_black)
        cancelIcon?.setBounds(0, 0, cancelIcon.intrinsicWidth, cancelIcon.intrinsicHeight)
        editText.setCompoundDrawables(null, null, cancelIcon, null)
    }

    fun hideClearIcon(editText: EditText) {
        // Removes all four compound drawables, not just the right one.
        editText.setCompoundDrawables(null, null, null, null)
    }

     fun openPasscodeTypes() {
        Log.e("checkTutorialAndMove","jordan>>>>")


        // Starts the passcode type picker with no task flags, so it joins the current task, and
        // then finishes this activity.
        val intent = Intent(this@InitBaseActivity, PassCodeTypesActivity::class.java)
        intent.putExtra("fromLogin", true)
        startActivity(intent)
        finish()
    }

    fun intentForLockActivity(resume: Boolean = false): Intent {
        val intent = Intent(this,LockActivity::class.java)

        // SINGLE_TOP with CLEAR_TOP reuses an existing LockActivity and closes the activities
        // above it instead of stacking a new copy. The letter-mode extra holds the value at the
        // time the intent is built.
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("key_resume_activity", resume)
        intent.putExtra("key_use_letter", SessionStore.getUseLetter())
        return intent
    }

    companion object {

        /** Runs [onClicked] when the right drawable of this field is tapped. */
        fun EditText.onRightDrawableClicked(onClicked: (EditText) -> Unit) {
            // Replaces any touch listener already set on the field.
            setOnTouchListener { v, event -> onRightDrawableTouch(onClicked, this, v, event) }
        }

        /**
         * Detect right drawable touch; invoke [onClicked] when drawable is pressed. Returns true to consume event.
         */
        @JvmStatic
        fun onRightDrawableTouch(
            onClicked: (EditText) -> Unit,
            editText: EditText,
            v: View,
            event: MotionEvent
        ): Boolean {
            if (v is EditText) {
                // The hit area starts where the right padding and drawable begin: with a width of
                // 400 and totalPaddingRight of 60, x must be at least 340. Every action inside it
                // is consumed, but the callback runs only on ACTION_UP. Touches elsewhere return
                // false, so normal editing continues.
                if (event.x >= (v.width - v.totalPaddingRight)) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        onClicked(editText)
                    }
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun formatPickedDate(
            callback: DateSetListener,
            datePicker: DatePicker?,
            year: Int,
            month: Int,
            day: Int
        ) {
            // DatePicker months count from 0, so 1 is added. Month and day are zero-padded to two
            // digits, while the year is not padded: month 8 and day 9 become "-09-09" after the
            // year.
            val mon = month + 1
            var monthString = mon.toString()
            if (mon.toString().length == 1) {
                monthString = "0$mon"
            }
            var dayString = day.toString()
            if (day.toString().length == 1) {
                dayString = "0$day"
            }
            callback.onDateSet("$year-$monthString-$dayString")
        }
    }
}
