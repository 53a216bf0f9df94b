package app.drive.folderdetail

import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds

/**
 * [RecyclerView.OnScrollListener] that handles scroll-to-bottom pagination and FAB visibility.
 * Holds an explicit reference to the fragment; all callbacks delegate back to it.
 */
class RecyclerScrollListener(private val fragment: FolderDetailFragment2) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Without a layout manager nothing is handled, not even the superclass call.
        val lm = fragment.layoutManager ?: return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.handleFloatingAction(
                layoutManager = lm,
                fabTopFiles = fragment.requireView().findViewById(ViewIds.fabTopFiles),
                swipePullToRefresh = fragment.requireView().findViewById(ViewIds.swipePullToRefresh)
            )
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        fragment.totalCount = fragment.layoutManager?.itemCount ?: 0
        fragment.offset = fragment.layoutManager?.findLastVisibleItemPosition() ?: 0

        // Loads the next page once totalCount is within one of offset, e.g. totalCount 20 and
        // offset 19. lastPage is set before the request, so further scroll events do not start
        // another load until it is cleared again.
        if (!fragment.lastPage && fragment.totalCount <= fragment.offset + 1) {
            fragment.pageNumber++
            fragment.lastPage = true
            fragment.setSortValues("")
            if (fragment.checkNetworkConnection(0)) {
                fragment.loadFolderItems(
                    sortKey = fragment.sortKey,
                    sortOrder = fragment.sortOrder,
                    sortField = fragment.sortField
                )
            } else {
                // The retry runs with pageNumber already advanced and lastPage still set.
                fragment.showNetworkErrorAlert(
                    {
                        fragment.loadFolderItems(
                            sortKey = fragment.sortKey,
                            sortOrder = fragment.sortOrder,
                            sortField = fragment.sortField
                        )
                    },
                    NetworkAlertDismissAction
                )
            }
        }
    }
}
