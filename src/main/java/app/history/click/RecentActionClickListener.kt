/*
 * Opens the filter for the recent activity screen on a debounced tap accepted by checkClickState,
 * passing the activity itself to openFilter. It then clears alreadyClicked 500 ms later through
 * the companion helper.
 */
package app.history.click

import android.view.View
import com.lansabex.brity.drive.activity.history.RecentActivity
import app.ui.click.DebouncedClickListener

class RecentActionClickListener(private val activity: RecentActivity) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (activity.checkClickState(activity.alreadyClicked)) {
            activity.openFilter(activity)
            v.postDelayed({ clearAlreadyClicked(activity) }, 500L)
        }
    }

    companion object {
        fun clearAlreadyClicked(activity: RecentActivity) {
            activity.alreadyClicked = false
        }
    }
}
