/*
 * Debounced click handler for a detail-info fragment. When checkClickState accepts the fragment's
 * alreadyClicked flag, it calls resetExpirationClickState and then clears alreadyClicked 500 ms
 * later through the view's message queue.
 */
package app.download.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

class ActionClickListener(private val fragment: DriveDetailInfoFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.resetExpirationClickState()
            v.postDelayed({ resetAlreadyClicked(fragment) }, 500)
        }
    }

    companion object {
        fun resetAlreadyClicked(fragment: DriveDetailInfoFragment) {
            fragment.alreadyClicked = false
        }
    }
}
