/*
 * Handles the back click on the copy/move screen: it hides the shared drive shimmer view and, once
 * that view reads as GONE, calls the fragment's onBackPress.
 */
package app.drive.listeners.noop

import android.view.View
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment

class CopyMoveBackClickListener(private val fragment: CopyMoveFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        fragment.requireView().findViewById<View>(ViewIds.commonDriveShimmer).visibility = View.GONE
        if (fragment.requireView().findViewById<View>(ViewIds.commonDriveShimmer).visibility == View.GONE) {
            fragment.onBackPress()
        }
    }
}
