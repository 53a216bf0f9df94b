/*
 * Function object that passes a clicked row position, unchanged, to the fragment's
 * openBottomSheetFor.
 */
package app.drive.search

import com.lansabex.brity.drive.fragment.search.SearchFragment

class OpenBottomSheetClick(private val fragment: SearchFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.openBottomSheetFor(position)
    }
}
