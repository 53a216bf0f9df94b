/*
 * Runs a 30-minute inactivity timer on the main thread that turns the passcode lock on when it
 * fires. Every start command restarts the timer, so callers keep it alive by starting the service
 * again. The handler and runnable live in the companion object and are built in onCreate, so
 * resetTimer does nothing before the service has been created. Once the lock is enabled the
 * service stops itself; otherwise the check rearms for another 30 minutes.
 */
package com.lansabex.brity.drive.service.base

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.auth.PassCodeManager
import app.upload.progress.AppLogger

class PassCodeService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mainHandler = Handler(Looper.getMainLooper())
        lockRunnable = Runnable {
            AppLogger.error(
                "AppAuth",
                "Runnable started with " + PassCodeManager.Holder.instance.shouldLock()
            )
            if (PassCodeManager.Holder.instance.shouldLock()) {
                PassCodeManager.Holder.instance.setEnabled(true)
                stopSelf() // stop service runner
            } else {
                resetTimer()
            }
        }
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onDestroy() {
        AppLogger.error("AppAuth", "Passcode Service stopped automatically")
        if (lockRunnable != null) {
            // Removing the pending callback keeps the check from firing after the service is gone,
            // since the handler and runnable outlive the instance.
            mainHandler!!.removeCallbacks(lockRunnable!!)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        resetTimer()
        // A null intent comes from a system restart of a sticky service; START_STICKY is returned
        // explicitly in that case.
        if (intent == null) {
            return START_STICKY
        } else
            return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Restarts the idle timer after which the passcode lock check runs.
     */

    fun resetTimer() {
        if (lockRunnable != null) {
            mainHandler?.removeCallbacks(lockRunnable!!)
        }
        if (lockRunnable != null) {
            mainHandler?.postDelayed(
                lockRunnable!!,
                1800000L
            ) // 1800000 = 30 mins
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        AppLogger.info(tag, "onTaskRemoved")
        stopSelf()
    }

    companion object {
        val tag: String = PassCodeService::class.java.simpleName
        var mainHandler: Handler? = null

        var lockRunnable: Runnable? = null
    } // END companion object
}
