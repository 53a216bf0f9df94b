/*
 * Wraps Android's Log behind level-named methods that are gated by the constant LOG_LEVEL, with
 * short-name and WithThrowable aliases that only forward to them. The throwable form of error adds
 * an EFSS_ prefix to the tag and a caller prefix, taken from the current thread's stack trace, to
 * the message.
 */
package app.upload.progress

import android.util.Log

/**
 * This is the centralized class for across-app logging.
 * Only the error methods write to logcat; the other levels only build
 * the tag and message when LOG_LEVEL allows them.
 */
object AppLogger {
    /**
     * This is the minimum logging level of the app.
     */
    private const val LOG_LEVEL = Log.WARN

    /**
     * Frame 4 sits at a fixed depth back from this helper, so which method it names depends on how
     * many calls lie between the logged code and here.
     */
    private fun buildLogMessage(message: String): String {
        val caller = Thread.currentThread().stackTrace[4]
        val callingClass: String =
            caller.className.substring(caller.className.indexOf(".") + 1)
        val callingMethod = caller.methodName
        val callingLine = caller.lineNumber
        return "$callingClass > $callingMethod > $callingLine > $message"
    }

    private fun prefixTag(tag: String?): String {
        // A null tag yields "EFSS_null" through string templating.
        return "EFSS_$tag"
    }

    fun warn(tag: String, message: String) {
        if (LOG_LEVEL <= Log.WARN) {
            prefixTag(tag)
            buildLogMessage(message)
        }
    }

    fun warn(tag: String, message: String, throwable: Throwable) {
        if (LOG_LEVEL <= Log.WARN) {
            prefixTag(tag)
            buildLogMessage(message)
        }
    }

    fun debug(tag: String, message: String) {
        // With LOG_LEVEL at Log.WARN (5), this check against Log.DEBUG (3) is never true, and the
        // info and verbose checks never pass either.
        if (LOG_LEVEL <= Log.DEBUG) {
            prefixTag(tag)
            buildLogMessage(message)
        }
    }

    fun verbose(tag: String, message: String) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            prefixTag(tag)
            buildLogMessage(message)
        }
    }

    fun error(tag: String, message: String) {
        if (LOG_LEVEL <= Log.ERROR) {
            // Unlike the throwable overload, this writes the tag and message unchanged, with no
            // prefix and no caller text.
            Log.e(tag, message)
        }
    }

    fun error(tag: String, message: String, throwable: Throwable) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(prefixTag(tag), buildLogMessage(message), throwable)
        }
    }

    fun info(tag: String, message: String) {
        if (LOG_LEVEL <= Log.INFO) {
            prefixTag(tag)
            buildLogMessage(message)
        }
    }

    fun errorWithThrowable(tag: String, message: String, throwable: Throwable) = error(tag, message, throwable)

    fun warnWithThrowable(tag: String, message: String, throwable: Throwable) = warn(tag, message, throwable)

    fun d(tag: String, message: String) = debug(tag, message)

    fun e(tag: String, message: String) = error(tag, message)

    fun v(tag: String, message: String) = verbose(tag, message)

    fun w(tag: String, message: String) = warn(tag, message)
}
