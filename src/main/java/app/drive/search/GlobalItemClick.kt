/*
 * Adapts a row click on a global result into a call to the fragment's onGlobalItemClick, passing
 * the position unchanged.
 */
package app.drive.search

import com.lansabex.brity.drive.fragment.search.SearchFragment

class GlobalItemClick(private val fragment: SearchFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.onGlobalItemClick(position)
    }
}
