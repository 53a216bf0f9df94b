/*
 * Runs three device-integrity checks, each returning true when it finds a sign of a rooted or
 * debuggable device. The checks use the platform package manager, the file system and the output
 * of an external command, and they log what they find. They share no state and can be called in
 * any order, since each builds its own inputs from the application instance or from lists and keys
 * in RConst.
 */
package app.upload.util

import android.content.pm.PackageManager
import android.os.Debug
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.app.RConst
import java.io.File
import java.io.InputStream
import java.util.Scanner

class SecurityChecker {
    companion object {
        /**
         * Asks the package manager about each name in turn; getPackageInfo throws
         * NameNotFoundException for an absent package, which is swallowed, so only installed names
         * set the result. The loop never stops early, so every installed name gets logged, and an
         * empty list returns false.
         */
        fun isRootAppInstalled(list: List<String>): Boolean {
            val packageManager = BaseApplication.getInstance().packageManager
            var result = false
            list.forEach { packageName ->
                try {
                    packageManager.getPackageInfo(packageName, 0)
                    AppLogger.error("f", "$packageName ROOT management app detected!")
                    result = true
                } catch (e: PackageManager.NameNotFoundException) {}
            }
            return result
        }
        fun isBinaryFound(s: String):Boolean{
            val paths = RConst.binaryPaths
            var result = false
            paths.forEach {
                // The prefix and the name are joined with no separator added, so each entry in
                // binaryPaths must end with one, e.g. "/a/" + "b" gives "/a/b".
                val path = it + s
                val file = File(path)
                if (file.exists()) {
                    AppLogger.verbose("f", "$path binary detected!")
                    result = true
                }
            }
            return result
        }

        fun isDebuggable():Boolean{
            val debuggered = Debug.isDebuggerConnected()
            // Tests the bit of value 2 in applicationInfo.flags.
            val appDebuggable = BaseApplication.getInstance().applicationInfo.flags and 2 != 0
            // Maps each property key to the bracketed value that counts as a hit; a line matches
            // when it contains both the key and that value in square brackets.
            val sdm = HashMap<String,String>().apply { this.put(RConst.enabledPropertyKey,"1") }.apply {this.put(RConst.disabledPropertyKey,"0")}
            var msd = false

            var inputStream: InputStream? = null
            var process: Process? = null
            try {
                // If exec fails, inputStream stays null, simpleList stays null and msd remains
                // false, so only the other two signals decide the result.
                process = Runtime.getRuntime().exec(RConst.propertyCommand)
                inputStream = process.inputStream
            } catch (e: Exception) {
                AppLogger.errorWithThrowable("f", "Exception occurred",e)
                e.printStackTrace()
            }

            var simpleList: Array<String>? = null
            if (inputStream != null) {
                val response = try {
                    // The \A delimiter makes next() return the whole stream as one token; an empty
                    // stream throws, and the catch turns that into "".
                    Scanner(inputStream).useDelimiter("\\A").use { it.next() }
                } catch (e: Exception) {
                    AppLogger.errorWithThrowable("f", "Exception occurred",e)
                    ""
                }
                // trailing empty lines are dropped
                simpleList = response.split("\n".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            }

            // The process is destroyed only after its output has been fully read.
            process?.destroy()

            simpleList?.forEach {
                sdm.keys.forEach { key ->
                    if (it.contains(key) && it.contains("[${sdm[key]}]"))
                    {
                        AppLogger.verbose("f", key + " = " + "[${sdm[key]}]" + " detected!")
                        msd = true
                    }
                }
            }
            AppLogger.info("f", String.format("debuggered : %s, appDebuggable : %s, sysDebuggable : %s",
                debuggered,appDebuggable,msd))
            // Any one of the three signals is enough to report the app as debuggable.
            return debuggered || appDebuggable || msd
        }
    }
}
