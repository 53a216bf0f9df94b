/*
 * Prepares a log file under the app's private files directory, creating the folder if needed and
 * writing a header line plus a blank line only when the file is new. logFile can be read from
 * outside but is set only here. The return value reports whether the folder exists.
 */
package app.ui.helper

import android.content.Context
import java.io.File
import java.io.FileWriter

object KnoxLogger {
    var logFile: File? = null
        private set

    fun initLogFile(context: Context) : Boolean {

        val folderName = context.filesDir
        val file = File(folderName, "KnoxDrive")
        if(!file.exists()) {
            file.mkdirs()
        }

        if(file.exists()) {
            logFile = File(file, "log.txt")

            // A directory at the log path is removed so a file can take its place. File.delete
            // fails on a non-empty directory.
            if(logFile != null && logFile!!.exists() && logFile!!.isDirectory) {
                logFile!!.delete()
            }

            // An existing file is left untouched, so earlier logs are kept and the header is
            // written once.
            if(logFile != null && !logFile!!.exists()) {
                logFile?.let {
                    val fileWriter = FileWriter(logFile, true)
                    fileWriter.append("KnoxDrive Logs:")
                    fileWriter.append("\n")
                    fileWriter.append("\n")

                    fileWriter.flush()
                    fileWriter.close()
                }
            }
        }

        // Reflects the folder, not whether the log file was written.
        return file.exists()
    }
}
