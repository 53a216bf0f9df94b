/*
 * Function object that hands each clicked position, unchanged, to the fragment's
 * onIntegratedItemClick.
 */
package app.drive.search

import com.lansabex.brity.drive.fragment.search.SearchFragment

class IntegratedItemClick(private val fragment: SearchFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.onIntegratedItemClick(position)
    }
}
