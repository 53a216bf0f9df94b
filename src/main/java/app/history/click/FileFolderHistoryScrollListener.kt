/*
 * Drives paging and the floating button for the file/folder history list. Each scroll compares the
 * list's item count with the last visible position to decide whether to request the next page.
 * Each return to idle hands the layout manager and floating button to the fragment.
 */
package app.history.click

import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.activity.history.FileFolderHistoryFragment

class FileFolderHistoryScrollListener(private val fragment: FileFolderHistoryFragment) : RecyclerView.OnScrollListener() {


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = fragment.layoutManager
        fragment.selectedPosition = layoutManager.itemCount
        fragment.pendingCount = layoutManager.findLastVisibleItemPosition()
        // Loading more pagination data
        if (!fragment.hasMoreItems && fragment.selectedPosition <= fragment.pendingCount + 1) {
            fragment.pageNumber += 1
            fragment.hasMoreItems = true
            fragment.loadVersionHistory()
        }
    }


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // floating navigation handling
            val mLayoutManager = fragment.layoutManager
            val mFloatingFab = fragment.floatingAction
            fragment.handleFloatingAction(mLayoutManager, mFloatingFab)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
