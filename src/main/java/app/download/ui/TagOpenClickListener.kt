package app.download.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

/**
 * Click listener for opening the tags page.
 *
 * This class is a specialized implementation of [DebouncedClickListener] used for handling clicks
 * in the DriveDetailInfoFragment. It checks the click state
 * before opening the tags page and implements a cooldown period to prevent rapid
 * subsequent clicks.
 */
class TagOpenClickListener(val fragment: DriveDetailInfoFragment) : DebouncedClickListener() {
    /**
     * Handles single click events on the tag opening view.
     *
     * This method first checks if it's safe to process a new click using [DriveDetailInfoFragment.checkClickState].
     * If it's safe, it opens the tags page using [DriveDetailInfoFragment.openTagsPage].
     * It also sets a 500 ms cooldown period after which new clicks will be accepted again.
     *
     * @param v The view that was clicked
     */
    public override fun onSingleClick(v: View) {
        // checkClickState gates the click on alreadyClicked, so repeated taps open the tags page
        // only once.
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.openTagsPage()

            // Clears the flag 500 ms later so the next tap is accepted again. Unlike
            // ManageTagClickListener, no view is disabled.
            v.postDelayed({
                fragment.alreadyClicked = false
            }, 500)
        }
    }
}
