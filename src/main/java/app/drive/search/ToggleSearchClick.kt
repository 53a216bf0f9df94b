/*
 * On a debounced tap that passes checkClickState, marks in AppPreferences that a previous filter
 * is applied, then calls submitSearch() on the SearchFragment. alreadyClicked returns to false 500
 * ms later.
 */
package app.drive.search

import android.view.View
import app.security.storage.AppPreferences
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFragment

class ToggleSearchClick(private val fragment: SearchFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The !! on context throws when the fragment has no context; the flag is stored before
            // submitSearch() runs.
            AppPreferences.setPreviousFilterApplied(fragment.context!!, true)
            fragment.submitSearch()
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
