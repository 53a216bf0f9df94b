/*
 * Applies reason-spinner choices to ChangeRetentionFragment, which holds all the state. A
 * selection counts only while isReasonSpinnerOpen is true; it then stores the index, clears the
 * flag, shows or hides the free-text reason fields, sets fixedOverride and recomputes the submit
 * state.
 */
package app.download.ui

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.res.view.ids.ViewIds
import app.crash.Constants
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment

class ReasonSpinnerListener(private val fragment: ChangeRetentionFragment) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // Selection events that arrive while the flag is false change nothing, including the one a
        // Spinner sends when it is first laid out.
        if (fragment.isReasonSpinnerOpen) {
            fragment.selectedReasonIndex = pos
            fragment.isReasonSpinnerOpen = false
            val selectedKey = fragment.reasons[pos].key

            // Only the actionEtc key shows the text entry, counter and note and sets fixedOverride
            // to false; every other key hides them and sets it to true.
            if (selectedKey == Constants.actionEtc) {
                fragment.requireView().findViewById<AppCompatEditText>(ViewIds.etEnterReason).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.tvTextCounter).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(ViewIds.tvReasonNote).visibility = View.VISIBLE
                fragment.fixedOverride = false
                fragment.updateSubmitState()
            } else {
                fragment.requireView().findViewById<AppCompatEditText>(ViewIds.etEnterReason).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(ViewIds.tvTextCounter).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(ViewIds.tvReasonNote).visibility = View.GONE
                fragment.fixedOverride = true
                fragment.updateSubmitState()
            }
            fragment.requireView().findViewById<TextView>(ViewIds.tvDocumentReason).text =
                fragment.reasons[pos].message
        }
    }

    /**
     * Clearing the selection resets both flags before the submit state is recomputed.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.isReasonSpinnerOpen = false
        fragment.fixedOverride = false
        fragment.updateSubmitState()
    }
}
