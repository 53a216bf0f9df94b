/*
 * Drives paging and the scroll-to-top button for the recycle bin list. When scrolling goes idle,
 * it passes the layout manager and the fabTopFiles view to handleFloatingAction. While scrolling,
 * if isFirstLoad is false and the last visible row reaches the end of the list, it advances
 * currentPage and sets isFirstLoad so that later scroll events do not trigger again. It then
 * disables the top button and pull-to-refresh, shows the progress bar, and reloads through
 * refreshWithNetworkCheck.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansabex.brity.drive.fragment.recyclebin.MyRecycleBinFragment
import app.res.view.ids.ViewIds

class MyRecycleBinScrollListener(val fragment: MyRecycleBinFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the idle state is acted on; dragging and settling states fall through with no
        // effect.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                fragment.handleFloatingAction(
                    fragment.layoutManager!!,
                    fragment.requireView().findViewById(ViewIds.fabTopFiles)
                )
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = fragment.layoutManager!!.itemCount
        val lastVisibleItem = fragment.layoutManager!!.findLastVisibleItemPosition()

        if (!fragment.isFirstLoad) {
            //Check for last item, and whether last item is visible.
            //Added "1" in lastVisibleItem
            //So that when we scroll to last item, and last item is visible perfectly, then also we load more data
            if ((totalItemCount <= (lastVisibleItem + 1))) {
                // For example, with 20 items and position 19 last visible, 20 <= 20 holds, so the
                // page number is bumped here.
                fragment.currentPage++
                fragment.isFirstLoad = true
                fragment.requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles).isEnabled = false
                fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = false
                fragment.requireView().findViewById<ProgressBar>(ViewIds.progressBar)
                    .visibility = View.VISIBLE

                fragment.currentQuery = ""
                fragment.refreshWithNetworkCheck()
            }
        }

    }
}
