/*
 * Keeps SearchFilterFragment.editor in step with a text field and updates the apply button after
 * each edit. The trimmed text is compared with the saved searchFilter.editor. A difference calls
 * disableApply(false, …) and clears emptyFilter. A match passes isUnchanged() instead, so the
 * other fields decide. The remaining two callbacks do nothing.
 */
package app.drive.search

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment
import app.res.view.ids.ViewIds

class SearchEditorWatcher(private val fragment: SearchFilterFragment) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        fragment.editor = editable.toString().trim()
        if (fragment.editor != fragment.searchFilter.editor) {
            fragment.disableApply(false, fragment.requireView().findViewById<Button>(ViewIds.apply))
            fragment.emptyFilter = false
        } else {
            val disable = fragment.isUnchanged()
            fragment.disableApply(disable, fragment.requireView().findViewById<Button>(ViewIds.apply))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
