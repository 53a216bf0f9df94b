package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.base.DriveFilterSortingFragment

/**
 * Intercepts the "Reset Filter" button.
 *
 * Shows a confirmation dialog ([ResetFilterDialogListener]). The fragment's
 * alreadyClicked flag, reset after 500 ms, prevents rapid double-tap
 * from stacking multiple dialogs.
 *
 * @see ResetFilterDialogListener
 */
class ResetFilterClickListener(private val fragment: DriveFilterSortingFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The dialog only asks; the reset itself happens in ResetFilterDialogListener on
            // confirmation.
            fragment.showAlertDialog(
                title = null,
                message = fragment.getString(R.string.reset_filter_changes),
                negativeText = fragment.getString(R.string.cancel),
                actionHandler = ResetFilterDialogListener(fragment)
            )
            // Reset 500 ms after the dialog is requested, whether or not the user has answered it.
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }

}
