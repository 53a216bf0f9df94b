/*
 * Runs the keyword search from the search filter screen. Once the fragment's click-state check
 * passes, it hides the soft keyboard for the keyword field. It then either shows an empty-search
 * alert or calls applyFilter with an empty string; a single click never does both. The fragment's
 * alreadyClicked flag is cleared 500 ms later in either case.
 */
package app.drive.search

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

class KeywordSearchClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {

                // Requires the fragment's context to be a BaseActivity; a different or null
                // context makes this cast throw.
                val currentActivity = fragment.context as BaseActivity
                val rootView = fragment.requireView()
                val editText = rootView.findViewById<EditText>(ViewIds.etKeyword)

                // Hide the keyboard before searching
                val inputMethodManager = currentActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                // Hides the keyboard bound to the keyword field's window token, with flags 0,
                // before either branch below runs.
                inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)

                // When isEmptyState() is false, the filter is applied directly and the keyword
                // text is never checked.
                if (fragment.isEmptyState()) {
                    val context = fragment.requireContext()
                    // Data type stored in AppPreferences. It is used only in the clause that
                    // compares searchFilter's saved owner, editor, dates, tags and location with
                    // the fragment's current values.
                    val mDataType = AppPreferences.getDataType(context)

                    // Nothing to search for: warn instead of applying the filter
                    if ((fragment.isEmptyState() || (mDataType == 0 && fragment.searchFilter.owner == fragment.owner &&
                                fragment.searchFilter.editor == fragment.editor &&
                                fragment.searchFilter.modifyStartDate == fragment.modifyStartDate &&
                                fragment.searchFilter.modifyEndDate == fragment.modifyEndDate &&
                                fragment.searchFilter.expireStartDate == fragment.expireStartDate &&
                                fragment.searchFilter.expireEndDate == fragment.expireEndDate &&
                                fragment.searchFilter.tagToSearch == fragment.tags &&
                                fragment.searchFilter.selectedLocationID == fragment.locationId)) &&
                        fragment.requireView().findViewById<EditText>(ViewIds.etKeyword).text.toString().trim().isEmpty()
                    ) {

                        // Inside this branch isEmptyState() is already true, so the alert depends
                        // only on the keyword text. For example, "  " trims to empty and shows the
                        // alert, while "a" reaches applyFilter instead.
                        fragment.showAlertDialog(
                            title = null,
                            message = fragment.getString(R.string.empty_search_message),
                            negativeText = null
                        )
                    } else {
                        fragment.applyFilter("")
                    }
                } else {
                    fragment.applyFilter("")
                }
                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
