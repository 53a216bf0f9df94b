/*
 * Asks for confirmation before resetting the filter. When the click-state check passes, it shows
 * an alert with the reset message and cancel text, and hands the answer to a
 * ResetFilterConfirmListener. alreadyClicked is cleared 500 ms later, even while the dialog is
 * open.
 */
package app.sytefen.filter

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment

class ResetFilterClickListener(private val fragment: FLCMFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.showAlertDialog(
                null,
                fragment.getString(R.string.reset_search_filter),
                negativeText = fragment.getString(R.string.cancel),
                actionHandler = ResetFilterConfirmListener(fragment)
            )

            v.postDelayed({
                resetAlreadyClicked(fragment)
            }, 500)
        }
    }

    companion object {
        private fun resetAlreadyClicked(fragment: FLCMFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
