/*
 * Receives the date picked for the end bound, shows it in the end date field and stores it in
 * endDate.
 */
package app.sytefen.filter

import android.widget.TextView
import e.g.a.a.g.callback.DateSetListener
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import app.res.view.ids.ViewIds

class EndDateSetListener(private val fragment: FLCMFilterFragment) : DateSetListener {

    override fun onDateSet(selectedDate: String) {
        val newEndDate = selectedDate

        // Update UI
        fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text = newEndDate

        // Check if the selected date differs from the current one
        if (newEndDate != fragment.endDate) {
            fragment.enableApplyButton()
        } else {
            fragment.updateFilterState()
        }

        // Update the fragment's end date
        fragment.endDate = newEndDate

        val startDateTextView = fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate)
        // The start date field is checked against the new end date, and setValidateDate's result
        // replaces startDate.
        fragment.startDate = fragment.setValidateDate(startDateTextView, newEndDate)
    }
}
