package app.upload.progress

/** The sixteen hexadecimal digits, indexed by their value. */
object HexChars {
    @JvmField
    val DIGITS = "0123456789abcdef".toCharArray()
}
