package util.validation

import android.util.Patterns

/** Checks on the text of the partner registration fields. */
object CollectionUtils {

    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** True when the text holds anything other than letters, digits and spaces. */
    fun containsSpecialChar(text: String): Boolean =
        text.any { !it.isLetterOrDigit() && !it.isWhitespace() }

    fun containsInvalidChars(text: String): Boolean = containsSpecialChar(text)

    /** English letters, digits and spaces only. */
    fun isEnglishOnly(text: String): Boolean =
        text.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == ' ' }

    /** Korean (Hangul) letters, digits and spaces only. */
    fun isLocalLanguageOnly(text: String): Boolean =
        text.all { it in '\uAC00'..'\uD7A3' || it in '\u3131'..'\u318E' || it in '0'..'9' || it == ' ' }
}
