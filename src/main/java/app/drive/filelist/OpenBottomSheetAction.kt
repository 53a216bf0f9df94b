/*
 * Opens the bottom sheet when a recent item's policy allows viewing. The incoming index is one
 * above the list index, so 3 selects recentItems[2].
 */
package app.drive.filelist

import com.lansabex.brity.drive.fragment.home.HomeFragment

class OpenBottomSheetAction(val fragment: HomeFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (fragment.recentItems[index - 1].actionPolicy!!.viewList)
            fragment.openBottomSheet(index - 1, fragment.recentItems[index - 1], "HomeFragment")

    }
}
