/*
 * Drives paging for the recycle bin list. Each scroll compares the last visible position with a
 * value stored on `BaseRecycleBinDetail`, and when the end of the list is reached while moving
 * forward, it requests the next page. An idle state updates the floating top button.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail

// Loads the next page of the recycle bin list when the list is scrolled down to its end
class RecycleBinScrollListener(private val detailFragment: RecycleBinFragment) : RecyclerView.OnScrollListener() {
    /**
     * Updates the floating top button only once scrolling has stopped, and does nothing if the
     * fragment has no layout manager.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = detailFragment.layoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val fabTop = detailFragment.requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles)
            detailFragment.handleFloatingAction(layoutManager, fabTop)
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Despite its name, this holds the adapter's total item count, not the number of visible
        // rows.
        val visibleItemCount = detailFragment.layoutManager?.itemCount ?: 0
        val firstVisibleItem = detailFragment.layoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastVisibleItem = detailFragment.layoutManager!!.findLastVisibleItemPosition()
        val mPreviousLastVisible = lastVisibleItem
        // Pages only when the last visible position grew since the previous callback, that is,
        // while moving toward the end.
        if (mPreviousLastVisible > BaseRecycleBinDetail.previousLastVisible) {
            // For example, 20 items with the last visible position at 19 gives 20 <= 20, so page
            // `pageNumber + 1` is requested, unless `isLoading` shows a load is already running.
            if (!detailFragment.isLoading && visibleItemCount <= lastVisibleItem + 1) {
                detailFragment.pageNumber++
                detailFragment.isLoading = true
                detailFragment.requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                    View.VISIBLE
                // The search key is cleared before the next page is loaded.
                detailFragment.searchKey = ""
                if (detailFragment.checkNetworkConnection(0)) {
                    detailFragment.loadRecycleList(
                        detailFragment.loadMode,
                        detailFragment.sortOrder,
                        detailFragment.sortField
                    )
                } else {
                    detailFragment.showNetworkError()
                }
            }
        } else {
            AppLogger.info("RecyclerView scrolled: ", "scroll down!")
        }
        // Stored on `BaseRecycleBinDetail` rather than in this listener, so the value carries
        // across listener instances.
        BaseRecycleBinDetail.previousLastVisible = mPreviousLastVisible
    }
}
