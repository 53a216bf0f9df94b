/*
 * Receives the date picked for the start bound, shows it and stores it in startDate. It then lets
 * the fragment adjust the end date field against it.
 */
package app.sytefen.filter

import android.widget.TextView
import e.g.a.a.g.callback.DateSetListener
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import app.res.view.ids.ViewIds

class StartDateSetListener(private val fragment: FLCMFilterFragment) : DateSetListener {

    override fun onDateSet(selectedDate: String) {
        val newStartDate = selectedDate

        // Update UI
        fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text = newStartDate

        // Check if the selected start date differs from the current one
        if (newStartDate != fragment.startDate) {
            fragment.enableApplyButton()
        } else {
            fragment.updateFilterState()
        }

        // Update the fragment's start date
        fragment.startDate = newStartDate

        val endDateTextView = fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate)
        // Records whether the end field had text before applyCalenderEndDate. If that call leaves
        // it empty, endDate becomes empty too, and applyFilter then sends it as null.
        val hadEndDate = endDateTextView.text.isNotEmpty()
        fragment.applyCalenderEndDate(endDateTextView, newStartDate)
        if (hadEndDate && endDateTextView.text.isEmpty()) {
            fragment.endDate = ""
        }
    }
}
