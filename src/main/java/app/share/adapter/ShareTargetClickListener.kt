/*
 * Debounced click handler that sends a share target's id and name to actions.onLinkUpdate.
 */
package app.share.adapter

import android.view.View
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener

internal class ShareTargetClickListener(
    private val shareTarget: ShareTarget?,
    private val owner: SharedWithAdapter
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        // A null target or a null objtShareTgtId ends the click silently. Unlike the other share
        // listeners, this one uses no activity isActive gate.
        val target = shareTarget ?: return
        val objtShareTgtId = target.objtShareTgtId ?: return
        owner.actions?.onLinkUpdate(objtShareTgtId, target.objtShareTgtNm)
    }
}
