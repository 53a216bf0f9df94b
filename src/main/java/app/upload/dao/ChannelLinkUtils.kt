package app.upload.dao

import android.os.Process
import app.ui.click.IntLongPair
import com.lansabex.brity.drive.app.BaseApplication
import java.io.File

/**
 * The passcode lock's file store: the last unlock time (elapsed realtime) with the id of the
 * process that wrote it, as "index,timestamp" in a small cache file.
 */
class ChannelLinkUtils private constructor() {

    val cacheFile: File
        get() = File(BaseApplication.instance.cacheDir, FILE_NAME)

    fun writeChannelLinkData(timestamp: Long): IntLongPair {
        val data = IntLongPair(Process.myPid(), timestamp)
        cacheFile.writeText(data.toString())
        return data
    }

    fun readChannelLinkData(text: String): IntLongPair? {
        val parts = text.trim().split(",")
        if (parts.size != 2) return null
        val index = parts[0].toIntOrNull() ?: return null
        val timestamp = parts[1].toLongOrNull() ?: return null
        return IntLongPair(index, timestamp)
    }

    fun save(timestamp: Long) {
        writeChannelLinkData(timestamp)
    }

    companion object {
        private const val FILE_NAME = "passcode_lock"

        val instance: ChannelLinkUtils by lazy { ChannelLinkUtils() }
    }
}
