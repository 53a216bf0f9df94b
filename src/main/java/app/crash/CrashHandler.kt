/*
 * Process-wide uncaught-exception hook that turns the throwable's stack trace into text. It
 * appends that text to the logger's file when one exists, then passes the crash to the handler
 * that was the default when this instance was created.
 */
package app.crash

import app.ui.helper.KnoxLogger as FileLogger
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler() : Thread.UncaughtExceptionHandler {

    /**
     * Read once at construction, so it is the handler in place before this one is installed.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
        val stackTraceWriter = StringWriter()
        val printWriter = PrintWriter(stackTraceWriter)
        throwable?.printStackTrace(printWriter)
        val stackTrace = stackTraceWriter.toString()
        printWriter.close()
        // Append the stack trace to the log file before handing over to the default handler
        val logFile = FileLogger.logFile
        // With no log file, the trace is only passed on.
        logFile?.let {
            val fileWriter = FileWriter(logFile, true);
            fileWriter.append(stackTrace).append("\n\n").flush()
            fileWriter.close()
        }

        defaultHandler.uncaughtException(thread, throwable)
    }

}
