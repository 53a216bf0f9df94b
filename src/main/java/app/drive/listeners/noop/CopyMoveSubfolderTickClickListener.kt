/*
 * Handles the tick click in the subfolder picker. When the fragment's copyFolder flag is true it
 * runs executeCopyMove with the tick ImageView; otherwise it shows a no-access alert.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.ImageView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderTickClickListener(private val fragment: CopyMoveSubfolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.copyFolder) {
            fragment.executeCopyMove(fragment.requireView().findViewById<ImageView>(ViewIds.ivTick))
        } else {
            // A null actionHandler gives the alert no callback for this case.
            fragment.showAlertDialog(
                message = fragment.getString(R.string.no_access_to_this_folder),
                actionHandler = null
            )
        }
    }
}
