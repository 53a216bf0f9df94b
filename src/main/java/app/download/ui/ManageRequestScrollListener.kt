/*
 * Pagination listener for the manage request list. When scrolling stops, it lets the fragment
 * update its floating action button. While scrolling, it loads the next page once the last visible
 * row reaches the end.
 */
package app.download.ui

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.activity.activitybase.base.ManageRequestFragment

/**
 * This class is used to handle scroll listener to list items for pagination purpose
 */
class ManageRequestScrollListener(val fragment: ManageRequestFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the idle state updates the floating action and calls super; other states are
        // ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.handleFloatingAction(fragment.layoutManagerManageRequest, fragment.floatingActionManageRequest)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (fragment.manageRequests.isNotEmpty()) {
            // visibleItemCount gets the total item count and totalItemCount the last visible
            // position. For example, 20 items with position 19 visible gives 20 <= 20, so the next
            // page loads.
            fragment.visibleItemCount = fragment.layoutManagerManageRequest.itemCount
            fragment.totalItemCount = fragment.layoutManagerManageRequest.findLastVisibleItemPosition()
            // Check for currently scrolled position
            if (!fragment.isEndReached && fragment.visibleItemCount <= fragment.totalItemCount + 1) {
                (fragment.`_$_findCachedViewById`(ViewIds.manageRequestProgressBar) as ProgressBar).visibility = View.VISIBLE
                //Increment page count to get items for next page
                fragment.currentPage++
                fragment.hashMapManageRequest["page"] = "" + fragment.currentPage
                // The request map gets the incremented page as a string, e.g. "3", before the list
                // is reloaded.
                fragment.loadManageRequests()
            }
        }
    }
}
