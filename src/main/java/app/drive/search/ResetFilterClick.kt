/*
 * On a debounced tap that passes checkClickState, asks the SearchFragment to show a dialog with
 * confirm, reset-message and cancel texts. The reset itself happens only when ResetConfirmListener
 * receives the confirming action. alreadyClicked is cleared 500 ms after the dialog is requested,
 * not when the dialog closes.
 */
package app.drive.search

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.search.SearchFragment

class ResetFilterClick(private val fragment: SearchFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The third argument is left at its default value
            fragment.showAlertDialog(
                fragment.getString(R.string.Confirm),
                fragment.getString(R.string.reset_filter_changes),
                negativeText = fragment.getString(R.string.cancel),
                actionHandler = ResetConfirmListener(fragment)
            )
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFragment) {
            fragment.alreadyClicked = false
        }
    }
}
