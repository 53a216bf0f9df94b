/*
 * Handles broadcasts about boot and sign-in status. If SessionStore is still loading, the intent
 * is handled again once loading completes. On boot, a channel link value is reset to 0. For any
 * other action, a session is ended only when SSO token data exists. In that case push registration
 * is removed and a logout request is sent, and the app restarts only if the server reports
 * success.
 */
package com.lansabex.brity.drive.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.upload.dao.ChannelLinkUtils
import app.auth.SessionStore
import app.auth.UnlockCallback
import e.g.a.a.g.callback.NetworkResultListener
import app.network.api2.ApiRequests
import app.push.registration.PushRegistrar
import app.device.identity.restartApp
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import java.util.Observable
import java.util.Observer

class SSOStatusChangedReceiver : BroadcastReceiver() {

    /**
     * Restarts the app only when the logout result code maps to SUCCESS; any other result leaves
     * the app as it is.
     */
    class LogoutCallback: NetworkResultListener<AppData> {
        override fun onNetworkResult(response: NetworkModel<AppData>) {
            if(NetworkResult.fromResultCode(response.resultCode) == NetworkResult.SUCCESS){
                restartApp()
            }
        }

    }

    override fun onReceive(context: Context, intent: Intent) {

        AppLogger.debug("SSOReceiver", "receive intent with : $intent")
        // While the session is still loading, handle this intent again once it is ready
        if (SessionStore.firstLoad) {
            // The observer removes itself before calling onReceive again, so each deferred intent
            // is replayed once with the same context and intent.
            SessionStore.registerObserver(
                object: Observer {
                    override fun update(o: Observable?, arg: Any?) {
                        SessionStore.unregisterObserver(this)
                        onReceive(context, intent)
                    }
                })
            return
        }

        // A boot broadcast only resets the stored channel link to 0 and never triggers a logout.
        if(Intent.ACTION_BOOT_COMPLETED == intent.action){
            ChannelLinkUtils.instance.save(0)
        }
        else if(SessionStore.getSsoTokenData() != null){
            val callback= LogoutCallback()
            AppLogger.debug("BaseActivity", "logout")
            // Push registration is removed before the logout request is sent.
            PushRegistrar.unregister();
            // LogoutCallback is wrapped in UnlockCallback before being passed to the request.
            ApiRequests.logout(UnlockCallback(callback));
        }
    }
}
