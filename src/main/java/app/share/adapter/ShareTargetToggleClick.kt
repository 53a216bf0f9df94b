/*
 * Toggles whether a share target includes lower departments on a debounced tap, then has the
 * adapter redraw that row and releases the activity's click guard 500 ms later.
 */
package app.share.adapter

import android.app.Activity
import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener

internal class ShareTargetToggleClick(
    private val shareTarget: ShareTarget,
    private val adapter: ShareTargetAdapter,
    private val holder: ShareTargetAdapter.ShareTargetViewHolder
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        (BaseApplication.currentActivity as BaseActivity).apply {
            if (updateActive(isActive)) {
                // flips the Y/N flag for including lower departments
                shareTarget.lwrDeptIcluYn = if (shareTarget.lwrDeptIcluYn.equals("Y", true)) "N" else "Y"
                // Rebinding the row at the holder's current position makes it show the new flag.
                adapter.notifyItemChanged(holder.adapterPosition)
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
