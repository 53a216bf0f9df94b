/*
 * Handles the tick click on the copy/move screen. Submission is allowed only when the fragment's
 * dataSource is "own"; any other source shows an unselectable-location alert instead.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.ImageView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment

class CopyMoveConfirmClickListener(private val fragment: CopyMoveFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.dataSource == "own") {
            // Disable back navigation
            fragment.requireView().findViewById<ImageView>(ViewIds.ivBack).isClickable = false
            // Disable the tick button
            fragment.requireView().findViewById<ImageView>(ViewIds.ivTick).isEnabled = false
            // Back and tick stay locked after this call, because nothing in this listener turns
            // them back on.
            fragment.submitCopyMove()
        } else {
            fragment.showAlertDialog(
                message = fragment.getString(R.string.unselectable_location),
                actionHandler = null
            )
        }
    }
}
