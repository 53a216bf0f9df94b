/*
 * Asks for confirmation before resetting the history drive filter. A debounced tap shows an alert
 * whose handler resets the filter state, and alreadyClicked is cleared 500 ms later whatever the
 * user picks.
 */
package app.history.click

import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.history.HistoryDriveFilterActivity
import app.ui.click.DebouncedClickListener
import e.g.a.a.g.callback.ActionHandler

class HistoryDriveFilterResetClickListener(private val activity: HistoryDriveFilterActivity) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (activity.checkClickState(activity.alreadyClicked)) {
            // the third argument keeps its default value
            activity.showAlertDialog(
                null,
                activity.getString(R.string.reset_filter_changes),
                negativeText = activity.getString(R.string.cancel),
                actionHandler = ResetFilterDialogListener(activity)
            )
            // The flag is cleared on a timer rather than when the dialog is dismissed, so it
            // resets even while the dialog is still showing.
            v.postDelayed(
                { clearAlreadyClicked(activity) },
                500L
            )
        }
    }

    class ResetFilterDialogListener(private val activity: HistoryDriveFilterActivity) : ActionHandler {
        override fun performAction(id: Int) {
            // Only action id 1001 triggers resetFilterState. Every other id the dialog reports is
            // ignored, so the current selection stays unchanged.
            if (id == 1001) {
                HistoryDriveFilterActivity.resetFilterState(activity)
            }
        }
    }

    companion object {
        fun clearAlreadyClicked(activity: HistoryDriveFilterActivity) {
            activity.alreadyClicked = false
        }
    }
}
