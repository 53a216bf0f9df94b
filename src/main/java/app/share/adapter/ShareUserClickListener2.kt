/*
 * Forwards a tap on a shared user's row to the host adapter's shareCallback, guarded by the host
 * activity's isActive click lock. The lock is released after 500 ms.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.ui.click.DebouncedClickListener

internal class ShareUserClickListener2(
    private val host: SharedWithAdapter2,
    private val holder: SharedWithAdapter2.TeamViewHolder,
    private val target: com.lansabex.brity.drive.data.common.ShareTarget,
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if ((host.context as BaseActivity).updateActive((host.context as BaseActivity).isActive)) {
            // The holder's position is read when the tap happens, so it reflects the row's current
            // place in the list and not its place at bind time.
            host.shareCallback?.onShareTargetClick(v, holder.adapterPosition, target)
            v.postDelayed({ releaseClickLock(host) }, 500)
        }
    }

    companion object {
        private fun releaseClickLock(host: SharedWithAdapter2) {
            (host.context as BaseActivity).isActive = false
        }
    }
}
