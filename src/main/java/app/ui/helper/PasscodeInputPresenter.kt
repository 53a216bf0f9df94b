package app.ui.helper

import app.password.PasswordCallback
import app.password.PasswordState
import app.security.storage.CipherUtil

class PasscodeInputPresenter(private val mvpView: PasswordCallback, private val mvpModel: PasswordState) {
    fun addDigit(digit: Int) {
        // Gets the length before appending, i.e. the zero-based position of the new digit.
        mvpView.onDigitEntered(mvpModel.getPassword().length)

        // add digit to password string builder
        if (mvpModel.getPassword().length < 6) {
            mvpModel.getPassword().append(digit)
            mvpModel.increasePasswordCounter()
        }

        // call the callback for update password input
        mvpView.onPasswordChanged(mvpModel.getPasswordDigitCounter(), mvpModel.getPassword(), CipherUtil.encrypt(mvpModel.getPassword().toString()).toString())
    }
}
