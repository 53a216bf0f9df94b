package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.base.DriveFilterSortingFragment

/**
 * Runs [DriveFilterSortingFragment.applyFilterAction] on click.
 *
 * The fragment's alreadyClicked flag, reset after 500 ms, prevents rapid double-tap.
 *
 * @see DriveFilterSortingFragment.applyFilterAction
 */
class ClearFilterClickListener(
    private val fragment: DriveFilterSortingFragment,
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // Runs applyFilterAction, not a separate clear step; the reset 500 ms later blocks a
            // second run meanwhile.
            DriveFilterSortingFragment.applyFilterAction(fragment)
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
