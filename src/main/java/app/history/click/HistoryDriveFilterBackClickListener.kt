/*
 * Closes the history drive filter screen on a debounced tap once checkClickState accepts the
 * alreadyClicked flag, then resets that flag through the companion helper 500 ms later on the
 * view's message queue.
 */
package app.history.click

import android.view.View
import com.lansabex.brity.drive.activity.history.HistoryDriveFilterActivity
import app.ui.click.DebouncedClickListener

class HistoryDriveFilterBackClickListener(private val activity: HistoryDriveFilterActivity) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (activity.checkClickState(activity.alreadyClicked)) {
            activity.finish()
            v.postDelayed(
                { clearAlreadyClicked(activity) },
                500L
            )
        }
    }

    companion object {
        fun clearAlreadyClicked(activity: HistoryDriveFilterActivity) {
            activity.alreadyClicked = false
        }
    }
}
