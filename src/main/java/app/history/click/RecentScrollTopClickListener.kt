/*
 * Scrolls the recent activity list back to its first item on a debounced tap, hides the floating
 * button and clears alreadyClicked after 500 ms.
 */
package app.history.click

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.activity.history.RecentActivity
import app.ui.click.DebouncedClickListener
import app.res.view.ids.ViewIds

class RecentScrollTopClickListener(private val activity: RecentActivity) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        // The scroll target is looked up by ViewIds.rvRecent and cast, so that id must resolve to
        // a RecyclerView in the current view or the cast throws.
        if (activity.checkClickState(activity.alreadyClicked)) {
            (activity.requireView().findViewById<View>(ViewIds.rvRecent) as RecyclerView).smoothScrollToPosition(
                0
            )
            activity.hideFabIcon(activity.floatingActionButton)
            v.postDelayed({ clearAlreadyClicked(activity) }, 500L)
        }
    }

    companion object {
        fun clearAlreadyClicked(activity: RecentActivity) {
            activity.alreadyClicked = false
        }
    }
}
