/*
 * Runs back navigation on tap only while the circularProgressBar view is GONE; taps during a
 * visible or invisible progress view are dropped.
 */
package app.drive.folderdetail

import android.view.View
import android.widget.RelativeLayout
import app.ui.click.DebouncedClickListener
import app.res.view.ids.ViewIds

class ProgressClickListener(private val fragment: FolderDetailFragment2) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility == View.GONE) {
            fragment.onBackNavigation()
        }
    }
}
