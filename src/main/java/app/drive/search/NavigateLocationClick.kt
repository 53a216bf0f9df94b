/*
 * On a debounced tap that passes checkClickState, clears emptyFilter on the SearchFilterFragment
 * and calls navigateToSearchLocation(). It then sets alreadyClicked back to false 500 ms later
 * through a runnable posted on the tapped view.
 */
package app.drive.search

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

class NavigateLocationClick(private val fragment: SearchFilterFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.emptyFilter = false
            fragment.navigateToSearchLocation()
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
