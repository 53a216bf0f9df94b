/*
 * Debounced click handler for a group row. It passes the row's current adapter position and target
 * to actions.onShareTargetClick, and 500 ms later sets the activity's isActive flag back to false.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener

class ShareGroupClickListener(private val owner: SharedWithAdapter, private val holder: SharedWithAdapter.SharedParentViewHolder, private val target: ShareTarget) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // The cast requires owner.context to be a BaseActivity; the flag reset below uses the same
        // cast.
        val currentActivity = owner.context as BaseActivity
        if (currentActivity.updateActive(currentActivity.isActive)) {
            owner.actions?.onShareTargetClick(v, holder.adapterPosition, target)
            v.postDelayed({ resetFlag(owner) }, 500)
        }
    }

    companion object {
        private fun resetFlag(owner: SharedWithAdapter) {
            (owner.context as BaseActivity).isActive = false
        }
    }
}
