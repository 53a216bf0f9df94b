/*
 * Drives the countdown shown while a two-factor code can still be entered, writing into the
 * fragment's fields and binding. Each tick stores the time left on the fragment and shows it as
 * mm:ss. Once whole seconds reach zero, the code field is cleared, unfocused and disabled.
 * onFinish does the same and also re-enables the resend button at full opacity and shows the
 * expiry message.
 */
package app.auth.twofactor

import android.os.CountDownTimer
import android.widget.EditText

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity

import app.res.view.ids.ViewIds

/**
 * A 500 ms interval gives about two ticks per second, so the mm:ss text keeps up with the
 * truncated seconds.
 */
class OtpCountDownTimer(duration: Long, val fragment : TwoFactorVerificationFragment) : CountDownTimer(duration, 500) {
    override fun onFinish() {

        fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.setText("")
        fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.isEnabled = false
        fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.clearFocus()
        fragment.twoFactorVerificationBinding.thirdRuleText=""
        fragment.btReSend.isEnabled = true
        fragment.btReSend.alpha = 1f
        fragment.twoFactorVerificationBinding.fifthRuleText = fragment.getString(R.string.verification_time_exp)
    }

    override fun onTick(millisUntilFinished: Long) {
        // millisUntilFinished is the milliseconds left; integer division truncates, so 1999 gives 1.
        fragment.remainingSeconds = millisUntilFinished/1000
        fragment.remainingMillis = millisUntilFinished
        // During the last second the value is 0 (for example, 999/1000 is 0), so the field locks
        // before onFinish runs.
        if(fragment.remainingSeconds==0L){
            fragment.twoFactorVerificationBinding.thirdRuleText=""
            (fragment.context as LoginActivity).hideKeyboard(fragment.view?.findViewById<EditText>(ViewIds.idInputEditTextView),
                fragment.view?.findViewById<EditText>(ViewIds.pwdInputEditTextView))
            fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.clearFocus()
            fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.setText("")
            fragment.view?.findViewById<EditText>(ViewIds.etVerificationCode)?.isEnabled = false
        }
        else{
            // Example: 125 seconds gives "02:05". Taking % 3600 drops whole hours, so 3725 seconds
            // also shows "02:05".
            val timeText =  String.format("%02d:%02d", (fragment.remainingSeconds % 3600) / 60, fragment.remainingSeconds % 60)
            fragment.twoFactorVerificationBinding.thirdRuleText= timeText
        }
    }
}
