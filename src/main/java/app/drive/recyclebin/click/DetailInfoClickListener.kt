/*
 * Handles a debounced tap on the detail screen's info control. When checkClickState accepts the
 * detail's alreadyClicked flag, it disables ivInfo, shows the info guide, and clears
 * alreadyClicked 500 ms later through the tapped view.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.ImageView
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail
import app.ui.click.DebouncedClickListener
import app.res.view.ids.ViewIds

class DetailInfoClickListener(val detail: BaseRecycleBinDetail) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (detail.checkClickState(detail.alreadyClicked)) {
            detail.view?.findViewById<ImageView>(ViewIds.ivInfo)?.setFocusable(false)
            detail.view?.findViewById<ImageView>(ViewIds.ivInfo)?.setEnabled(false)

            detail.showInfoGuide(true)

            // Clearing is deferred on the view's message queue, and ivInfo is not enabled again
            // anywhere in this listener.
            v.postDelayed({
                resetAlreadyClicked(detail)
            }, 500L)
        }
    }

    companion object {
        fun resetAlreadyClicked(fragment: BaseRecycleBinDetail) {
            fragment.alreadyClicked = false
        }
    }
}
