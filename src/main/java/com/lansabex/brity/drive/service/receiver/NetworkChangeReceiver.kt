/*
 * Reacts to system connectivity-change broadcasts by warning the user with a toast when the
 * network is lost. It reads the activity currently tracked by BaseApplication and shows nothing
 * when no activity is tracked. It also skips the file viewer and the image cropper. Otherwise the
 * message appears only when that activity reports no connection through isNetworkTypeConnected.
 */
package com.lansabex.brity.drive.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.viewer.FileViewActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.theartofdev.edmodo.cropper.CropImageActivity

class NetworkChangeReceiver : BroadcastReceiver() {

    companion object {
        private val TAG = NetworkChangeReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {

        // Any other action is ignored.
        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {

            AppLogger.error(TAG, "Network change detected")

            if (BaseApplication.currentActivity != null) {
                // The file viewer and the crop screen are excluded, so these two screens never
                // show this toast.
                if (BaseApplication.currentActivity !is FileViewActivity) {
                    if (BaseApplication.currentActivity !is CropImageActivity) {
                        // Every activity that reaches this point is treated as a BaseActivity,
                        // because the connection check and the toast use its methods.
                        val activity = BaseApplication.currentActivity as BaseActivity
                        if (!activity.isNetworkTypeConnected(0)) {
                            val message = activity.getString(R.string.no_network_message)
                            ToastHelper.showToast(activity, message)
                        }
                    }
                }
            }
        }
    }
}
