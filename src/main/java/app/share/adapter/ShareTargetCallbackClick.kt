/*
 * Handles a debounced tap on a share target row: when the current activity's click guard lets the
 * tap through, the adapter's listener receives this share target, and the guard is released 500 ms
 * later through the companion helper.
 */
package app.share.adapter

import android.app.Activity
import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener

class ShareTargetCallbackClick(
    private val adapter: ShareTargetAdapter,
    private val shareTarget: ShareTarget
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        (BaseApplication.currentActivity as BaseActivity).apply {
            // Nothing happens unless updateActive, given the activity's current isActive flag,
            // returns true.
            if (updateActive(isActive)) {
                adapter.listener?.onShareTargetSelected(shareTarget)
                v.postDelayed({ resetClickGuard(this) }, 500L)
            }
        }
    }

    companion object {
        // allows clicks on the activity again once the delay has passed
        private fun resetClickGuard(activity: Activity) {
            (activity as BaseActivity).isActive = false
        }
    }
}
