/*
 * Reports a share target selection to the host's shareCallback through onShareTargetClick. The
 * host BaseActivity's isActive flag is held as a lock and cleared 500 ms after an accepted tap.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.ui.click.DebouncedClickListener

internal class ShareUserSelectListener(
    private val host: SharedWithAdapter2,
    private val holder: SharedWithAdapter2.TeamViewHolder,
    private val target: com.lansabex.brity.drive.data.common.ShareTarget,
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        val base = (host.context as BaseActivity)
        // The callback runs and the lock is released only when updateActive accepts the current
        // flag; a refused tap does neither.
        if (base.updateActive(base.isActive)) {
            host.shareCallback?.onShareTargetClick(v, holder.adapterPosition, target)
            v.postDelayed({
                releaseClickLock(host)
            }, 500)
        }
    }

    companion object {
        private fun releaseClickLock(host: SharedWithAdapter2) {
            (host.context as BaseActivity).isActive = false
        }
    }
}
