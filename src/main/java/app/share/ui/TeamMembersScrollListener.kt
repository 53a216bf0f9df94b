/*
 * Keeps the top-of-list floating button in step with scrolling of the team members list. When
 * scrolling settles, handleFloatingAction on the fragment decides what to do with the button. On
 * every scroll, the button is disabled once the last item is visible.
 */
package app.share.ui

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.activity.auth.privacy.TeamMembersFragment

class TeamMembersScrollListener(private val fragment: TeamMembersFragment) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = fragment.layoutManager
            // The !! lookup throws if the fragment has no view or the button is missing.
            fragment.handleFloatingAction(
                layoutManager,
                fragment.view?.findViewById<AppCompatImageView>(ViewIds.fabTopFiles)!!
            )
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = fragment.layoutManager
        // itemCount counts every item the layout manager's adapter holds, not only the items on
        // screen.
        val visibleItemCount = layoutManager.itemCount
        val pastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1
        // Example: visibleItemCount 5 and findLastVisibleItemPosition() returning 4 give pastVisibleItem 5, so the button is
        // disabled.
        if (visibleItemCount > 0 && visibleItemCount <= pastVisibleItem) {
            // This callback only ever disables the button; it never enables it again.
            fragment.view?.findViewById<AppCompatImageView>(
                ViewIds.fabTopFiles
            )!!.setEnabled(false)
        }
    }
}
