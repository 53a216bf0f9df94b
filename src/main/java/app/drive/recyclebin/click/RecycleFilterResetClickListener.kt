/*
 * Confirms, then performs, a reset of the recycle bin filter. An accepted debounced click detaches
 * the search watcher from etFileFolder and shows an alert with a cancel button. It clears
 * alreadyClicked after 500 ms. RecycleFilterResetDialogAction handles the result. Code 1001
 * empties both dates and the search text, deselects both filter adapters, sets both filter
 * selections to actionAll and re-attaches the watcher. Code 1002 only re-attaches the watcher, and
 * any other code leaves it detached.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.EditText
import android.widget.TextView
import e.g.a.a.g.callback.ActionHandler
import app.crash.Constants
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment

class RecycleFilterResetClickListener(
    private val fragment: RecycleFilterFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        fragment.hideKeyboardRecycleFilter()

        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The watcher is detached before the dialog opens, so the setText("") of a confirmed
            // reset does not reach searchTextWatcher. Both handled results re-attach it
            // afterwards.
            fragment.view?.findViewById<EditText>(R.id.etFileFolder)
                ?.removeTextChangedListener(fragment.searchTextWatcher)

            fragment.showAlertDialog(
                null,
                fragment.getString(R.string.reset_filter_changes),
                negativeText = fragment.getString(R.string.cancel),
                actionHandler = RecycleFilterResetDialogAction(fragment)
            )

            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }

    companion object {
        fun resetClickState(fragment: RecycleFilterFragment) {
            fragment.alreadyClicked = false
        }
    }

    class RecycleFilterResetDialogAction(
        private val fragment: RecycleFilterFragment
    ) : ActionHandler {

        override fun performAction(actionCode: Int) {
            when (actionCode) {
                // Reset confirmed
                1001 -> {
                    // Each field and its TextView are set from the same value so the stored filter
                    // and the screen agree.
                    fragment.startDate = ""
                    fragment.view?.findViewById<TextView>(R.id.tvStartDate)?.text = fragment.startDate

                    fragment.endDate = ""
                    fragment.view?.findViewById<TextView>(R.id.tvEndDate)?.text = fragment.endDate

                    fragment.view?.findViewById<EditText>(R.id.etFileFolder)?.setText(
                        ""
                    )
                    // searchKey is cleared directly because the watcher was still detached when
                    // the text was emptied. The watcher comes back only after the field is empty.
                    fragment.searchKey = ""
                    fragment.view?.findViewById<EditText>(R.id.etFileFolder)
                        ?.addTextChangedListener(fragment.searchTextWatcher)

                    // Unselect the reason and file/folder filter
                    fragment.recycleReasonFilterAdapter.updateSelection(false, 1)
                    // notifyDataSetChanged redraws every row so the cleared selection becomes
                    // visible.
                    fragment.recycleReasonFilterAdapter.notifyDataSetChanged()

                    fragment.recycleFolderFileFilterAdapter.updateSelection(false, 1)
                    fragment.recycleFolderFileFilterAdapter.notifyDataSetChanged()

                    // Reset filter params
                    fragment.selectedReasonFilter = Constants.actionAll
                    // With both selections back to actionAll and the dates and search cleared,
                    // updateApplyState re-evaluates from the reset values.
                    fragment.selectedFileFolderFilter = Constants.actionAll

                    fragment.updateApplyState()
                }

                // Reset not confirmed: restore the search text watcher
                1002 -> {
                    // Re-attached here after the dialog has been dismissed without
                    // resetting.
                    fragment.view?.findViewById<EditText>(R.id.etFileFolder)
                        ?.addTextChangedListener(fragment.searchTextWatcher)
                }
            }
        }
    }
}
