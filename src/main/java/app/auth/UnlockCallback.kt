/*
 * Reports the outcome of an unlock request to a NetworkResultListener. On success it clears
 * signed-out app data, then reports SUCCESS. On failure it reports a model carrying resultCode
 * "121212" and the error message.
 */
package app.auth

import e.g.a.a.g.callback.NetworkResultListener
import e.g.a.a.g.callback.ResultCallback
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult

/**
 * Unlock callback.
 */
class UnlockCallback(private val callback: NetworkResultListener<AppData>) : ResultCallback {
    /**
     * The current activity must be a BaseActivity; otherwise the cast throws before the listener
     * is called.
     */
    override fun onResponse(response: Any?) {
        (BaseApplication.getCurrentActivity() as BaseActivity).clearAppDataAfterSignOut()
        callback.onNetworkResult(NetworkModel(NetworkResult.SUCCESS))
    }

    override fun onFailure(t: Throwable) {
        t.localizedMessage?.let { AppLogger.error("LoginManager", it) }
        val model: NetworkModel<AppData> = NetworkModel()
        model.resultCode = "121212"
        model.message = t.localizedMessage
        callback.onNetworkResult(model)
    }
}
