/*
 * Stops this service as soon as the user swipes the app's task away from the recent-apps list;
 * binding is not supported.
 */
package com.lansabex.brity.drive.service.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ExitRecentService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        println("onTaskRemoved called")
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }
}
