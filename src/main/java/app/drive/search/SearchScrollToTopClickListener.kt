/*
 * Scroll-to-top button handler: when checkClickState accepts alreadyClicked, it smooth-scrolls the
 * recentSearches list to position 0 and asks the fragment to hide the fabTopFiles icon.
 */
package app.drive.search

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFragment

class SearchScrollToTopClickListener(
    private val fragment: SearchFragment
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.requireView().findViewById<RecyclerView>(ViewIds.recentSearches).smoothScrollToPosition(0)
            fragment.hideFabIcon(fragment.requireView().findViewById<AppCompatImageView?>(ViewIds.fabTopFiles))
            // The reset is posted on the clicked view, so it runs on that view's thread after 500
            // ms and re-enables the button.
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
