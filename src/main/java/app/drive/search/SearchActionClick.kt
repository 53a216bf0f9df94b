/*
 * Forwards a debounced tap to toggleSearchFocus() on the SearchFragment when checkClickState
 * accepts alreadyClicked. It then posts a runnable that sets alreadyClicked to false after 500 ms.
 */
package app.drive.search

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFragment

class SearchActionClick(private val fragment: SearchFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.toggleSearchFocus()
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFragment) {
            fragment.alreadyClicked = false
        }
    }
}
