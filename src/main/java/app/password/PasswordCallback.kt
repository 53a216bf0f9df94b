/*
 * Callback contract for password entry: changes, completion, clearing and single digit edits.
 */
package app.password

interface PasswordCallback {
    fun onPasswordChanged(digitCount: Int, password: StringBuilder, message: String)
    fun onPasswordComplete()
    fun onPasswordCleared()
    fun onDigitEntered(digit: Int)
    fun onDigitRemoved(digit: Int)
}
