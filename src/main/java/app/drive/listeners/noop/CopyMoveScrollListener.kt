package app.drive.listeners.noop

import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment

class CopyMoveScrollListener(private val fragment: CopyMoveFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // A complete list never triggers more loading.
        if (fragment.isListComplete) {
            return
        }
        fragment.scrollOffset = fragment.layoutManager?.itemCount ?: 0
        fragment.pendingCount = fragment.layoutManager?.findLastVisibleItemPosition() ?: 0

        // Loads the next page near the end. With 20 items and last visible position 19, 20 <= 20
        // triggers it. hasNoMoreData is set before fetching so later scroll events skip this page.
        if (!fragment.hasNoMoreData && fragment.scrollOffset <= fragment.pendingCount + 1) {
            fragment.pageNumber += 1
            fragment.hasNoMoreData = true
            fragment.showLoadingShimmer()
            fragment.fetchType = ""
            if (fragment.checkNetworkConnection(0)) {
                fragment.fetchData(fragment.fetchType, fragment.sortOrder, fragment.sortField)
            } else {
                fragment.showConnectionErrorDialog()
            }
        }
    }
}
