/*
 * Exposes a password buffer and a digit counter with reset and step methods.
 */
package app.password

interface PasswordState {
    val password: java.lang.StringBuilder
    val passwordDigitCounter: Int
    fun resetPassword()
    fun resetPasswordCounter()
    fun increasePasswordCounter()
    fun decreasePasswordCounter()
}
