/*
 * Implements PasswordState with a StringBuilder of digits and a counter that starts at -1; the
 * private setters mean only the four methods below change either value.
 */
package com.lansabex.brity.drive.data.lock

import app.password.PasswordState

class CreateNumberLockModel : PasswordState {
    /**
     * One increase turns -1 into 0; resetPasswordCounter puts it back to -1.
     */
    override var passwordDigitCounter = -1
        private set
    override var password = StringBuilder()
        private set
    override fun decreasePasswordCounter() {
        passwordDigitCounter--
    }

    override fun increasePasswordCounter() {
        passwordDigitCounter++
    }

    override fun resetPassword() {
        // Swaps in a new builder, so references to the old one keep their digits.
        password = StringBuilder()
    }

    override fun resetPasswordCounter() {
        passwordDigitCounter = -1
    }

}
