package app.util

object ListUtils {
    /** The given values one after the other, a null value as empty. */
    fun join(vararg values: String?): String = values.joinToString("") { it ?: "" }
}
