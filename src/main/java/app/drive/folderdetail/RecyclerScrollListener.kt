/*
 * Runs on every scroll of the folder list: when it settles it updates the top button, and near the
 * bottom it loads the next page.
 */
package app.drive.folderdetail

import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds

/**
 * [RecyclerView.OnScrollListener] that handles scroll-to-bottom pagination and FAB visibility.
 * Holds an explicit reference to the fragment; all callbacks delegate back to it.
 */
class RecyclerScrollListener(private val fragment: FolderDetailFragment2) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Without a layout manager no scroll state is handled.
        val lm = fragment.layoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.handleFloatingAction(
                layoutManager = lm,
                floatingAction = fragment.requireView().findViewById(ViewIds.fabTopFiles),
                swipeRefreshLayout = fragment.requireView().findViewById(ViewIds.swipePullToRefresh)
            )
            // The base call is made only for the idle state.
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Example: 20 items with last visible position 19 gives 20 <= 19 + 1, which starts a page
        // load.
        fragment.totalCount = fragment.layoutManager?.itemCount ?: 0
        fragment.offset = fragment.layoutManager?.findLastVisibleItemPosition() ?: 0

        // Paging runs only while lastPage is false and the last item is visible.
        if (!fragment.lastPage && fragment.totalCount <= fragment.offset + 1) {
            // lastPage is set before loading, so further scroll events start no second load while
            // it stays true.
            fragment.pageNo++
            fragment.lastPage = true
            // The page load always sends an empty type.
            fragment.sortValues = ""
            if (fragment.checkNetworkConnection(0)) {
                fragment.loadFolderItems(
                    type = fragment.sortValues,
                    sortby = fragment.sortOrder,
                    sortField = fragment.sortField
                )
            } else {
                // Offline, the alert's retry callback runs the same load; the page number is not
                // rolled back.
                fragment.showNetworkErrorAlert(
                    {
                        fragment.loadFolderItems(
                            type = fragment.sortValues,
                            sortby = fragment.sortOrder,
                            sortField = fragment.sortField
                        )
                    },
                    NetworkAlertDismissAction
                )
            }
        }
    }
}
