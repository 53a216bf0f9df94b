/*
 * Forwards any broadcast it receives to CompatibilityActivity, reusing the same intent so its
 * action and extras reach the activity unchanged.
 */
package com.lansabex.brity.drive.service.receiver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.CompatibilityActivity

class ExternalBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is logged as a warning; a null context or action on the next line returns
        // without logging.
        if (intent == null) {
            AppLogger.warn("ExternalBroadcastReceiver", "intent is null. ignore action!!")
            return
        }
        if (context == null || intent.action == null) return
        AppLogger.info("ExternalBroadcastReceiver", String.format("action : %s, extras : %s", intent.action, intent.extras))
        // Setting the component turns the broadcast intent into an explicit activity intent.
        intent.component = ComponentName(context, CompatibilityActivity::class.java)
        // NEW_TASK is needed to start an activity from a receiver context, CLEAR_TASK clears the
        // existing task and only works with NEW_TASK, and EXCLUDE_FROM_RECENTS keeps the task out
        // of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
