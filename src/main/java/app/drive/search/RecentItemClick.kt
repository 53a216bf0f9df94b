/*
 * Function object that hands each clicked position, unchanged, to the fragment's
 * onRecentItemClick.
 */
package app.drive.search

import com.lansabex.brity.drive.fragment.search.SearchFragment

class RecentItemClick(private val fragment: SearchFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.onRecentItemClick(position)
    }
}
