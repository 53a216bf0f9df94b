/*
 * Decides whether the app must show its passcode lock from how long ago an unlock time was
 * recorded. refreshService stamps the current elapsedRealtime into the channel-link cache file
 * and, when an SSO agent is connected, into the agent too. shouldLock later reads that stamp back,
 * from the agent if connected or from the file otherwise, and allows up to 30 minutes. The enabled
 * flag is the shared switch: disabling stamps the time and starts PassCodeService, while enabling
 * stops the service and may open the lock screen. One privately built instance, held by Holder, is
 * reached through the companion.
 */
package app.auth

import android.content.Intent
import android.os.Process
import android.os.SystemClock
import app.security.storage.AppPreferences
import app.ui.helper.SsoAgentManager
import app.upload.dao.ChannelLinkUtils
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.service.base.PassCodeService
import java.io.BufferedInputStream
import java.io.FileInputStream

/**
 * Passcode Manager.
 */
class PassCodeManager private constructor() {
    private val fileStore = ChannelLinkUtils.instance
    /**
     * Starts true; while it is true, refreshService only stops the service and records no time.
     */
    private var enabled = true
    /**
     * Set after setEnabled opens the lock screen and cleared when shouldLock finds a recent stamp,
     * so setEnabled opens the screen only once between successful checks.
     */
    var isLockActivityShown = false

    object Holder {
        val instance = PassCodeManager()
    }

    /**
     * passcode lock state
     */
    fun shouldLock(): Boolean {
        // Both sources hold an elapsedRealtime value written by refreshService. The agent slot is
        // 1 for letter passcodes and 0 for digit ones, matching writeTimestamp. A missing agent or
        // a thrown exception yields 0, which forces a lock.
        val lockedTimestamp: Long = if (SsoAgentManager.isAgentConnected()) {
            SsoAgentManager.agent?.let { agent ->
                try {
                    agent.readTimestamp(if (SessionStore.getUseLetter()) 1 else 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    0L
                }
            } ?: 0L
        } else {
            val cacheFile = fileStore.cacheFile
            // A missing file, or one over 100 bytes, is rewritten with 0, and whatever that call
            // returns is used as the record.
            val cacheData = if (!cacheFile.exists() || cacheFile.length() > 100L) {
                // create file
                fileStore.writeChannelLinkData(0L)
            } else {
                var fileStream: FileInputStream? = null
                var bufferedStream: BufferedInputStream? = null
                try {
                    // read buffer
                    val buffer = ByteArray(100)
                    fileStream = FileInputStream(cacheFile)
                    bufferedStream = BufferedInputStream(fileStream)
                    var total = 0
                    do {
                        val read = bufferedStream.read(buffer)
                        if (read < 0) break

                        total += read
                    } while (true)

                    fileStore.readChannelLinkData(String(buffer, 0, total, Charsets.UTF_8))
                } catch (e: Exception) {
                    // A read or parse error leaves cacheData null, so the timestamp becomes 0 and
                    // the call locks.
                    AppLogger.warnWithThrowable("a", "Failed to read passcode info. reset as current time", e)
                    null
                } finally {
                    try {
                        fileStream?.close()
                        bufferedStream?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // only a timestamp written by this process counts
            cacheData?.let {
                // The record's index must equal this process id, so a value left by an earlier
                // process with a different pid is ignored.
                if (it.timestamp > 0L && it.index == Process.myPid())
                    it.timestamp
                else 0L
            } ?: 0L
        }

        val currentChecked = SystemClock.elapsedRealtime()
        // With no timestamp, the difference is MAX_INTERVAL itself, which falls outside the range
        // checked below.
        val diff = if (lockedTimestamp > 0L) currentChecked - lockedTimestamp
        else MAX_INTERVAL

        // The app stays unlocked only when 1 to 1,799,999 ms have passed. A stamp 10 minutes old
        // gives 600,000 and no lock, while one 31 minutes old gives 1,860,000 and a lock. A
        // difference of zero also locks, as does a negative one, such as a stamp from before a
        // reboot.
        return if (diff in 1..(MAX_INTERVAL - 1)) {
            // 범위 이내로 들어왔다면. 기록해둔다.
            this.isLockActivityShown = false
            false
        } else true
    }

    /**
     * Clears the flag and the failed-attempt count; refreshService then stamps the current time,
     * which opens a new 30-minute unlocked window.
     */
    fun disableLock() {
        enabled = false
        // 패스코드 입력한 횟수 초기화
        SessionStore.setPassCodeFailedCount(0)
        refreshService()
    }

    /**
     * Stops the passcode service when enabled, otherwise records the current time and starts it.
     */
    fun refreshService() {
        val baseApplication = BaseApplication.getContext()
        if (enabled) {
            baseApplication.stopService(Intent(baseApplication, PassCodeService::class.java))
        } else {
            // 현재 재부팅 이 후경과 시간.
            val now = SystemClock.elapsedRealtime()
            // shouldLock measures against this stamp. The file is written whether or not an agent
            // is connected.
            fileStore.writeChannelLinkData(now)
            // Drops any callback already queued on the service's handler before the service is
            // started again.
            PassCodeService.lockRunnable?.let { runnable ->
                PassCodeService.mainHandler?.removeCallbacks(runnable)
            }
            if (SsoAgentManager.isAgentConnected()) {
                SsoAgentManager.agent?.let { agent ->
                    try {
                        agent.writeTimestamp(if (SessionStore.getUseLetter()) 1 else 0, now)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            baseApplication.startService(Intent(baseApplication, PassCodeService::class.java))
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        refreshService()
        if (enabled) {
            AppLogger.error("PassCodeManager", "start lock activity if passcode is locked")
            val foregroundActivity = BaseApplication.getCurrentActivity()
            if (foregroundActivity is BaseActivity) {
                // The lock screen opens only when the lock setting is on, the screen has not been
                // opened since the last successful shouldLock, and a passcode is stored.
                if (AppPreferences.isScreenLockSetting(BaseApplication.getContext())
                    && !isLockActivityShown
                    && AppPreferences.getAppPasscode(BaseApplication.getContext()) != null
                ) {
                    // open the lock screen only once until the next successful check
                    foregroundActivity.openLockScreen()
                    isLockActivityShown = true
                }
            }
            else {
                AppLogger.error("f", "Activity is not instance of BaseActivity!!! Invalid access!!!")
            }
        }
    }

    companion object {
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes of elapsedRealtime.
         */
        private const val MAX_INTERVAL = 30 * 60 * 1000L // 검증할때 지정해둔 시간

        val instance: PassCodeManager
            get() = Holder.instance

        /**
         * Named instanceOf on the JVM so it does not clash with the getInstance() getter generated
         * for the instance property.
         */
        @JvmName("instanceOf")
        fun getInstance(): PassCodeManager = instance
    }
}
