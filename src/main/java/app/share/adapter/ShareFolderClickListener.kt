package app.share.adapter

import android.app.Activity
import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.ui.click.DebouncedClickListener

/**
 * This debounced row click passes the position, the user at that position, the permission icon and
 * the row layout to the adapter's item click listener.
 */
class ShareFolderClickListener(private val owner: SharedWithAdapter, private val clickInfo: SharedWithAdapter.SharedRowViewHolder) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        // Get the current activity from the BaseApplication
        val currentActivity: Activity? = BaseApplication.currentActivity
        // This cast throws when there is no current activity or it is not a BaseActivity.
        val activity = currentActivity as BaseActivity
        if (activity.updateActive(activity.isActive)) {

            // The check is on actions, but the call goes through listener, which then
            // must also be set.
            if (owner.actions != null) {
                // Perform the click action
                owner.listener!!.onItemClick(
                    clickInfo.adapterPosition,
                    owner.sharedUsers[clickInfo.adapterPosition],
                    clickInfo.permissionIcon, clickInfo.rowLayout

                )
            }

            // Use the view to post a delayed action to reset the activity's active state
            v.postDelayed({ resetActivityFlag(activity) }, 500L)
        }
    }

    companion object {
        private fun resetActivityFlag(activity: Activity) {
            (activity as BaseActivity).isActive = false
        }
    }
}
