/*
 * Trampoline activity for app links: it runs handleDeepLink, then reads
 * BaseApplication.deepLinkPath to choose a route. Paths containing "/outlink" open in Chrome,
 * other links go to the dashboard when a token exists, and the app restarts otherwise. The
 * activity always finishes in onCreate.
 */
package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.auth.TokenHolder
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication

class AppLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink()

        when {
            // The null-safe comparison to true means a null path skips this branch.
            BaseApplication.deepLinkPath?.contains("/outlink") == true -> {
                try {
                    val browserI = Intent(Intent.ACTION_VIEW, Uri.parse(BaseApplication.deepLinkPath))
                    // Tying the intent to the Chrome package throws ActivityNotFoundException when
                    // Chrome is missing; the catch turns that into a toast.
                    browserI.setPackage("com.android.chrome")
                    startActivity(browserI)
                } catch (e:Exception){
                    ToastHelper.showToast(this,getString(R.string.something_went_wrong))
                }

            }
            TokenHolder.token != null -> openDashboard()
            else -> restartApp()
        }

        finish()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // A new intent only re-runs handleDeepLink; it does not route again or finish.
        handleDeepLink()
    }
}
