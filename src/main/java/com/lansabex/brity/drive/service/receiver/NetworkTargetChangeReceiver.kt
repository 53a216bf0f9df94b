/*
 * Switches the app between server targets when a broadcast arrives, then resets the session and
 * restarts the UI. An action equal to the DEV constant's name selects DEV. Any other non-empty
 * action selects STAGING. The server type is set first. After that the token is cleared, the intro
 * activity starts in a fresh task, and system dialogs are asked to close.
 */
package com.lansabex.brity.drive.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.auth.TokenHolder
import app.network.api.ServerConfig
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.BaseIntroActivity
import com.lansabex.brity.drive.network.base.ServerType

class NetworkTargetChangeReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = NetworkTargetChangeReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent?) {
        AppLogger.debug(TAG, "NetworkTargetChangeReceiver onReceive called")
        if (intent != null) {
            val action = intent.action!!
            // An empty action returns before any state is changed.
            if (action.length<=0) {
                return
            }
            AppLogger.debug(TAG, "intent has extra 'TARGET'!")
            // Example: the action "DEV" selects ServerType.DEV, while "STAGING" or any other text
            // selects ServerType.STAGING.
            if (TARGETSERVER.DEV.name == intent.action) {
                ServerConfig.serverType = ServerType.DEV;
            } else {
                ServerConfig.serverType = ServerType.STAGING;
            }
            // Logging out after the switch means no token issued by the previous server is kept.
            TokenHolder.logout()
            val startIntent = Intent(context, BaseIntroActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the existing activities, so the intro
            // screen starts alone.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(startIntent)
            val closeIntent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            context.sendBroadcast(closeIntent)
        }
    }

    /**
     * Its only constant's name is compared with the action string to detect the DEV target.
     */
    enum class TARGETSERVER
    {
        DEV
    }
}
