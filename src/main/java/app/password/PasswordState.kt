package app.password

/**
 * Holds the entered digits and a separately maintained digit counter.
 */
interface PasswordState {
    val password: java.lang.StringBuilder
    fun getPasswordDigitCounter(): Int
    fun resetPassword()
    fun resetPasswordCounter()
    fun increasePasswordCounter()
    fun decreasePasswordCounter()
}
