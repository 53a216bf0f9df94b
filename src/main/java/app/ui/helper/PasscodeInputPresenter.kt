/*
 * Feeds keypad digits into the model's password buffer, up to six of them. Each key press notifies
 * the view twice: first with the length before the digit, then with the counter, the buffer and
 * its SHA-256 Base64 hash.
 */
package app.ui.helper

import app.password.PasswordCallback
import app.password.PasswordState
import app.security.storage.CipherUtil

class PasscodeInputPresenter(private val mvpView: PasswordCallback, private val mvpModel: PasswordState) {
    @JvmField val view: PasswordCallback = mvpView
    @JvmField val model: PasswordState = mvpModel

    fun addDigit(digit: Int) {
        // Receives the length before this digit is appended.
        mvpView.onDigitEntered(mvpModel.password.length)

        // add digit to password string builder
        if (mvpModel.password.length < 6) {
            mvpModel.password.append(digit)
            // Keeps the model's counter in step with the buffer length.
            mvpModel.increasePasswordCounter()
        }

        // call the callback for update password input
        mvpView.onPasswordChanged(mvpModel.passwordDigitCounter, mvpModel.password, CipherUtil.sha256Base64(mvpModel.password.toString()).toString())
    }
}
