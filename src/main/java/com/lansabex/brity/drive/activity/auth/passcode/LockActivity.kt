/*
 * Shows the unlock screen and acts on its outcome. onCreate adds a letter (PasscodeFragment) or
 * number (NumberLockFragment) fragment, chosen by the "key_use_letter" extra, and caches the
 * stored fingerprint use. When that value is 2, fingerprint listening starts in onResume and stops
 * in onPause. onClose and onBackPressed split on resumeActivity: without it the caller gets
 * RESULT_OK or RESULT_CANCELED, while with it unlocking runs an update check and backing out
 * closes the task. routeToDashboard decides whether a dashboard must be started or an existing one
 * can be revealed.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.res.view.ids.ViewIds
import app.mobile.core.main.activity.auth.passcode.LockUpdateCallback
import e.g.a.a.g.callback.ActionCloseListener
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import app.lock.createpassword.NumberLockFragment
import app.lock.createpassword.PasscodeFragment
import app.network.api2.ApiRequests
import app.auth.PassCodeManager
import app.push.registration.PushRegistrar
import app.security.storage.AppPreferences
import app.security.storage.FingerprintUtil
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication

// View password activity

class LockActivity : BaseActivity(), ActionCloseListener, PasscodeMarkerExt, PasscodeMarker {

    var useLetter = false
    // The stored fingerprint use (2 = on) and whether the device can read fingerprints.
    private var fingerprintUse = 0
    private var isFingerprintAvailable = false
    var resumeActivity = false
    var fromSetting = false

    companion object {
        /**
         * A deep link on Android 10 or later always starts a new dashboard and finishes the stack.
         * Otherwise the running tasks are searched for one whose base activity is
         * DashboardActivity. If one is found and there is no pending intent, this activity just
         * finishes (for example, dashboard task present and pendingIntent null gives finish()); in
         * every other case a new dashboard is started.
         */
        fun routeToDashboard(activity: LockActivity) {
            if (BaseApplication.deepLinkPath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivity(Intent(activity, DashboardActivity::class.java))
                activity.finishAffinity()
            } else {
                val am = activity.baseContext.getSystemService(Context.ACTIVITY_SERVICE) as
                        ActivityManager
                var existing = false
                for (task in am.getRunningTasks(Int.MAX_VALUE)) {
                    if (DashboardActivity::class.java.canonicalName!!.equals(
                        task.baseActivity?.className, ignoreCase = true)) {
                        existing = true
                        break
                    }
                }
                if (existing && BaseApplication.pendingIntent == null) {
                    activity.finish()
                } else {
                    activity.startActivity(Intent(activity, DashboardActivity::class.java))
                    activity.finishAffinity()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        PushRegistrar.isRegistered()
        if (intent.hasExtra("key_use_letter")) {
            useLetter = intent.getBooleanExtra("key_use_letter", false)
        }
        if (intent.hasExtra("key_resume_activity")) {
            resumeActivity = intent.getBooleanExtra("key_resume_activity", false)
        }
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            fromSetting = intent.getBooleanExtra(Intent.EXTRA_TEXT, false)
        }
        // The fragments use add, so adding again after recreation would stack a second lock
        // fragment on top of the restored one.
        if (savedInstanceState != null) {
            // the lock screen was restored by the fragment manager
        } else if (useLetter) {
            // show letter lock screen
            supportFragmentManager.beginTransaction().add(
                R.id.flContainer,
                PasscodeFragment.newInstance(fromSetting),
                PasscodeFragment::class.java.simpleName
            ).commit()
        } else {
            // show number lock screen
            supportFragmentManager.beginTransaction().add(
                R.id.flContainer,
                NumberLockFragment.newInstance(fromSetting, resumeActivity),
                NumberLockFragment::class.java.simpleName
            ).commit()
        }
        // Read only on creation. onPause and onResume use this cached value, so a preference
        // change takes effect only when the activity is created again.
        fingerprintUse = AppPreferences.getFingerprintUse(baseContext)
        isFingerprintAvailable = FingerprintUtil.isFingerprintAvailable(baseContext)
    }

    override fun onPause() {
        super.onPause()
        if (fingerprintUse == 2) {
            stopFingerprint()
        }
    }

    override fun onResume() {
        super.onResume()
        if (fingerprintUse == 2) {
            // Any open authDialog is cancelled before listening starts again.
            authDialog?.cancel()
            startFingerprint()
        }

    }

    /**
     * The lock is disabled before either outcome. With resumeActivity the progress bar is shown
     * and LockUpdateCallback handles the update result; otherwise the caller gets RESULT_OK.
     */
    override fun onClose() {
        PassCodeManager.Holder.instance.disableLock()
        if (resumeActivity) {
            findCachedView(ViewIds.circularProgressBar)!!.visibility = View.VISIBLE
            ApiRequests.checkForUpdate(LockUpdateCallback(this))
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // A normal back from a requested lock reports RESULT_CANCELED. In the resume case the
        // shown flag is cleared and finishAffinity closes this activity and those below it with
        // the same affinity, so back never reveals the content behind the lock.
        if (!resumeActivity) {
            setResult(RESULT_CANCELED)
            super.onBackPressed()
        } else {
            PassCodeManager.Holder.instance.isLockActivityShown = false
            finishAffinity()
        }
    }

    /**
     * onAction
     */
    override fun onAction() {
        // logout
        signOut()
    }

}
