package app.auth.twofactor

/**
 * Replaces the characters from [start] (inclusive) to [end] (exclusive) with '*', keeping the
 * length: "01012345678".mask(7, 11) gives "0101234****".
 */
fun String.mask(start: Int, end: Int): String =
    replaceRange(start, end, "*".repeat(end - start))
