/*
 * Debounced click handler for a user row in SharedWithAdapter2. It forwards the click, with the
 * row position and that row's permission views, to the adapter's shareCallback.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.ui.click.DebouncedClickListener

class ShareDetailClickListener(private val owner: SharedWithAdapter2, private val holder: SharedWithAdapter2.UserViewHolder) :
    DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        val currentActivity = owner.context as BaseActivity
        // owner.context must be a BaseActivity. The callback runs only when updateActive returns
        // true.
        if (currentActivity.updateActive(currentActivity.isActive)) {
            owner.shareCallback?.onShareItemClick(
                v,
                holder.adapterPosition,
                holder.permissionIcon,
                holder.progressBar,
                holder.permissionLayout
            )
            // Sets the activity's isActive back to false 500 ms after a handled click.
            v.postDelayed({ resetFlag(owner) }, 500L)
        }
    }

    companion object {
        private fun resetFlag(owner: SharedWithAdapter2) {
            (owner.context as BaseActivity).isActive = false
        }
    }
}
