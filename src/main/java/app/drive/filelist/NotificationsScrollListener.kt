/*
 * Drives paging and the top button for the notifications list: scrolling to the end calls
 * loadMore, and an idle scroll hands the layout manager and fabTopFiles to handleFloatingAction.
 */
package app.drive.filelist

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.fragment.home.NotificationsFragment

import app.res.view.ids.ViewIds

class NotificationsScrollListener(private val fragment: NotificationsFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // firstVisibleItemPosition holds the item count, so the test passes only once the last row
        // is visible. With 20 items it fires when position 19 is the last visible row, but not at
        // 18, since 20 <= 19 is false.
        val firstVisibleItemPosition = fragment.layoutManagerNotification.itemCount
        val lastVisibleItemPosition = fragment.layoutManagerNotification.findLastVisibleItemPosition()

        // A next page is requested on every scroll callback while noMoreItems is false, so
        // loadMore can be called repeatedly during one scroll.
        if ((!fragment.noMoreItems) && firstVisibleItemPosition <= lastVisibleItemPosition + 1) {
            fragment.loadMore()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.handleFloatingAction(
                fragment.layoutManagerNotification,
                fragment.view?.findViewById<AppCompatImageView>(ViewIds.fabTopFiles)!!
            )
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
