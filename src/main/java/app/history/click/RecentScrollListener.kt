/*
 * Pages the recent activity list and manages its floating button. Scroll events request the next
 * page once the last item is visible, showing the circular progress bar first. Settling to idle
 * passes the layout manager and floating button to the activity.
 */
package app.history.click

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.activity.history.RecentActivity
import android.view.View
import app.res.view.ids.ViewIds

class RecentScrollListener(private val activity: RecentActivity) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = activity.layoutManager
        activity.itemCount = layoutManager.itemCount
        activity.loadedCount = layoutManager.findLastVisibleItemPosition()
        // Loading more pagination data
        if (!activity.hasMore && activity.itemCount <= (activity.loadedCount + 1)) {
            activity.pageNumber += 1
            activity.hasMore = true
            activity.requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility =
                View.VISIBLE
            activity.loadRecentActivities()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // floating navigation handling
            val mLayoutManager = activity.layoutManager
            val mFloatingFab = activity.floatingActionButton
            activity.handleFloatingAction(mLayoutManager, mFloatingFab)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
