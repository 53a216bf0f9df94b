/*
 * Loads the next page of the copy/move subfolder list once scrolling reaches the last row. On each
 * scroll it stores the adapter item count and the last visible position on the fragment. The
 * endReached flag acts as a latch: after it is set, no further page request starts until the
 * fragment clears it again. Without a network connection, the no-internet view is shown instead of
 * loading.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.activity.common.CommonBaseActivity

import app.res.view.ids.ViewIds

class SubfolderScrollListener(
    private val fragment: CopyMoveSubfolderFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        fragment.itemLimit = fragment.layoutManager?.itemCount ?: 0
        fragment.itemOffset = fragment.layoutManager?.findLastVisibleItemPosition() ?: 0
        // With 20 items, a last visible position of 19 gives 20 <= 20 and starts a load, while
        // position 18 does not.
        if (!fragment.endReached && fragment.itemLimit <= fragment.itemOffset + 1) {
            // The page number and latch are updated before the request starts, so scroll callbacks
            // that arrive during loading cannot start a second request.
            fragment.pageNumber++
            fragment.endReached = true
            fragment.requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            fragment.loadType = ""
            if (fragment.checkNetworkConnection(0)) {
                fragment.loadItems(fragment.loadType, fragment.sortOrder, fragment.sortField)
            } else {
                (fragment.activity as CommonBaseActivity).showNoInternetView(
                    false,
                    fragment.loginRunnable,
                    NoOpRunnable.INSTANCE,
                    fragment.requireView().findViewById<LinearLayout>(ViewIds.modify_layout),
                    fragment.requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll),
                    null
                )
            }
        }
    }

}
