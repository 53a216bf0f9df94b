package app.download.ui

import android.view.View
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

/**
 * Click listener for the "Manage Tag" option.
 *
 * This class is a specialized implementation of [DebouncedClickListener] used for handling clicks
 * on the "Manage Tag" view in the [DriveDetailInfoFragment]. It checks the click state
 * before navigating to the tags page and implements a cooldown period to prevent
 * rapid subsequent clicks.
 */
class ManageTagClickListener(val fragment: DriveDetailInfoFragment) : DebouncedClickListener() {
    /**
     * Handles single click events on the "Manage Tag" view.
     *
     * This method first checks if it's safe to process a new click using [DriveDetailInfoFragment.checkClickState].
     * If it's safe, it disables the view and navigates to the tags page using [DriveDetailInfoFragment.openTagsPage].
     * It also sets a 500 ms cooldown period after which new clicks will be accepted again.
     *
     * @param v The view that was clicked (expected to be the "Manage Tag" view)
     */
    public override fun onSingleClick(v: View) {
        // Nothing happens unless checkClickState accepts alreadyClicked. The manage-tag view is
        // disabled before navigating, and this listener never re-enables it.
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            (fragment.`_$_findCachedViewById`(ViewIds.manageTagClick) as TextView).isEnabled = false
            fragment.openTagsPage()

            // After 500 ms only the flag is cleared; the disabled view stays disabled.
            v.postDelayed({
                fragment.alreadyClicked = false
            }, 500)
        }
    }
}
