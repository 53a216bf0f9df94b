/*
 * Lets the user pick the passcode type. Tapping the letter option stores a null passcode with
 * letter mode and returns RESULT_OK at once, first disabling the lock when opened from login.
 * Tapping the number option starts PassCodeActivity for request code 100, in NEW mode from login
 * and RENEW otherwise. Only a RESULT_OK from it makes this activity store number mode and return
 * RESULT_OK.
 */
package com.lansabex.brity.drive.activity.auth.passcode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import e.g.a.a.g.passcode.PasscodeMarker
import e.g.a.a.g.passcode.PasscodeMarkerExt
import app.auth.PassCodeManager
import app.auth.SessionStore
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity

/*
 This activity is for choosing the type of passcode: a letter passcode is set directly, a number passcode is entered in PassCodeActivity
*/
class PassCodeTypeActivity : BaseActivity(), View.OnClickListener, PasscodeMarker,
    PasscodeMarkerExt {
    var fromLogin = false
    var toolbar: Toolbar? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.error("PassCodeTypeActivity", "Passcode activity opened")

        setContentView(R.layout.activity_passcode_type)

        val llInitial = findViewById<LinearLayout>(R.id.llInitial)
        val title = findViewById<TextView>(R.id.toolbar_title)
        toolbar = findViewById(R.id.toolbar_common)
        setSupportActionBar(toolbar)

        // Only the presence of the "fromLogin" extra counts; its boolean value is never read, so
        // an extra set to false still sets fromLogin.
        if (intent != null && intent.hasExtra("fromLogin")) {
            fromLogin = true
        }
        // The initial layout section stays hidden, and only the two option views are wired to
        // onClick.
        llInitial.visibility = View.GONE
        findViewById<View>(R.id.tvLetter).setOnClickListener(this)
        findViewById<View>(R.id.tvNumber).setOnClickListener(this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // number passcode was set
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Any other result, such as a cancel from PassCodeActivity, leaves this screen open
            // for another choice.
            SessionStore.setUseLetter(false)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvLetter) {

            if (fromLogin) {
                PassCodeManager.Holder.instance.disableLock()
            }

            ToastHelper.showToast(this, R.string.letter_passcode_set_automatically)
            SessionStore.setPassCode(null)
            SessionStore.setUseLetter(true)
            setResult(RESULT_OK)
            finish()
        } else if (v.id == R.id.tvNumber) {
            val intent = Intent(this, PassCodeActivity::class.java)
            // New passcode when coming from login, otherwise renew the existing one
            intent.putExtra(
                "key_passcode_mode",
                if (fromLogin) PassCodeActivity.PasscodeMode.NEW else PassCodeActivity.PasscodeMode.RENEW
            )
            intent.putExtra("key_resume_activity", false)
            // 100 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 100)
        }
    }
}
