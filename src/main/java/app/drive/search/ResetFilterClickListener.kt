/*
 * Asks for confirmation before resetting the search filter. Once the click-state check passes, a
 * dialog with the reset message, a cancel label and a ResetConfirmListener is shown.
 * alreadyClicked is cleared 500 ms after the dialog is shown, not after the user chooses.
 */
package app.drive.search

import android.view.View
import app.ui.click.DebouncedClickListener
import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

class ResetFilterClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {
                fragment.showAlertDialog(
                    title = null,
                    message = fragment.getString(R.string.reset_search_filter),
                    negativeText = fragment.getString(R.string.cancel),
                    actionHandler = ResetConfirmListener(fragment)
                )
                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    // Resets the filter when the dialog reports action 1001
    class ResetConfirmListener(val fragment: SearchFilterFragment) : ActionHandler {
        /**
         * Called by the dialog with a button position; any value other than 1001 leaves the filter
         * untouched.
         */
        override fun performAction(buttonPosition: Int) {
            if (buttonPosition == 1001) {
                fragment.saveRequested = false
                // selectedType is set to 0 and selectType(0) is called before
                // applyFilter("reset"), so the filter runs with type 0.
                fragment.selectedType = 0
                fragment.selectType(0)
                fragment.applyFilter("reset")
            }
        }
    }

    companion object {
        /**
         * Clears the fragment's alreadyClicked flag, whether or not the dialog has been answered.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
