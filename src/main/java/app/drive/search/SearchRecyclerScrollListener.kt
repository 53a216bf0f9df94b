/*
 * Drives paging and the scroll-to-top button for the search list. On each scroll event it compares
 * the layout manager's item count with the last visible position plus one, and calls loadMore
 * while isLastPage is false. When scrolling becomes idle, handleFloatingAction receives the layout
 * manager and the fabTopFiles view.
 */
package app.drive.search

import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.fragment.search.SearchFragment

class SearchRecyclerScrollListener(
    private val fragment: SearchFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // This holds the total item count, not a first position. With 20 items and last visible
        // index 19, the test 20 <= 20 holds and loadMore is called.
        val firstVisibleItem: Int = fragment.layoutManagerSearchFragment.itemCount
        val lastVisibleItem: Int = fragment.layoutManagerSearchFragment.findLastVisibleItemPosition() + 1
        if (!fragment.isLastPage) {
            if (firstVisibleItem <= lastVisibleItem) {
                fragment.loadMore()
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Both the fab update and the superclass call happen only in the idle state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.handleFloatingAction(
                fragment.layoutManagerSearchFragment, fragment.requireView()
                    .findViewById(ViewIds.fabTopFiles)
            )
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
