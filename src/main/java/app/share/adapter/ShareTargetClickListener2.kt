/*
 * Forwards a link tap to the host's shareCallback as onLinkUpdate with the target's id and name,
 * and does nothing when the target, its id or the callback is null.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener

internal class ShareTargetClickListener2(
    private val target: ShareTarget?,
    private val host: SharedWithAdapter2,
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (target != null) {
            target.objtShareTgtId?.let {
                host.shareCallback?.onLinkUpdate(it, target.objtShareTgtNm)
            }
        }
    }
}
