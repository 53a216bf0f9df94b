/*
 * Calls goBack only when the circular progress bar or the drive shimmer is GONE, so a tap is
 * ignored while neither of the two loading indicators is GONE.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.RelativeLayout
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderRefreshClickListener(private val fragment: CopyMoveSubfolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // A view that is INVISIBLE counts as still showing for this check.
        if (fragment.requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility == View.GONE ||
            fragment.requireView().findViewById<View>(ViewIds.commonDriveShimmer).visibility == View.GONE
        ) {
            fragment.goBack()
        }
    }
}
