package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.base.DriveFilterSortingFragment

/**
 * Handles clicks on the back button of the sort/filter screen.
 *
 * The fragment's alreadyClicked flag prevents double-tap from triggering navigation twice.
 * It is reset after a 500 ms delay.
 *
 * @see DriveFilterSortingFragment
 */
class BackClickListener(private val fragment: DriveFilterSortingFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.onBackPress()
            // Reset after the back press is triggered, so taps within the 500 ms window stay
            // blocked.
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
