/*
 * Handles the outcome of a home-screen action. onConfirm clears the loading indicators, shows the
 * main layout and toasts the given message, and onCancel reloads the recent files and frequent
 * folders.
 */
package app.drive.filelist

import android.view.View
import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.fragment.home.HomeFragment
import kotlinx.android.synthetic.main.fragment_home.parent_rl

class HomeUpdateCallback(val fragment: HomeFragment, val message: String) : ActionCallback {
    override fun onConfirm() {
        fragment.hideProgress()
        fragment.hideShimmer()
        fragment.parent_rl?.visibility = View.VISIBLE
        // mContext must be a DashboardActivity, or this cast throws.
        ToastHelper.showToast(fragment.mContext as DashboardActivity, message)
    }

    override fun onCancel() {
        fragment.loadRecentFiles()
        fragment.loadFrequentFolders()
    }
}
