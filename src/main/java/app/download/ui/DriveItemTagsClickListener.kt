/*
 * Debounced click handler that, when the tags fragment's click check passes, hides the keyboard
 * and finishes the fragment.
 */
package app.download.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.DriveItemTagsFragment

class DriveItemTagsClickListener(val fragment: DriveItemTagsFragment) : DebouncedClickListener() {
    public override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.hideKeyboardAndFinish()

            // After 500 ms alreadyClicked is cleared, because that is the value the next click
            // passes to checkClickState.
            v.postDelayed({
                fragment.alreadyClicked = false
            }, 500)
        }
    }
}
