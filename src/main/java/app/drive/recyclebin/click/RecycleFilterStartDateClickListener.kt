/*
 * Opens the calendar for the recycle filter's start date and reacts to the pick. An accepted
 * debounced click limits the picker to ten years on either side of the current year. It preselects
 * the start date, else the end date, else today, and clears alreadyClicked after 500 ms.
 * StartDatePickedListener stores the chosen date in tvStartDate and startDate and refreshes the
 * apply state. It blanks tvEndDate when the new start falls after the end date.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.TextView
import e.g.a.a.g.callback.DateSetListener
import app.media.files.DateUtils
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment
import java.util.Calendar
import java.util.Date

class RecycleFilterStartDateClickListener(
    private val fragment: RecycleFilterFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        fragment.hideKeyboardRecycleFilter()
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val calendarMin = Calendar.getInstance().apply { roll(Calendar.YEAR, -10) }
            val minDate = calendarMin.timeInMillis

            val calendarMax = Calendar.getInstance().apply { roll(Calendar.YEAR, 10) }
            val maxDate = calendarMax.timeInMillis


            val startDate = fragment.requireView().findViewById<TextView>(R.id.tvStartDate).text.toString()

            val today = Date()
            val endDate = fragment.requireView().findViewById<TextView>(R.id.tvEndDate).text.toString()

            // For example, with the start empty and the end date set, the picker opens on the end
            // date; with both empty, it opens on today formatted by formatterY_M_D.
            val defaultDate = if (startDate.isEmpty()) {
                if (endDate.isEmpty()) DateUtils.formatterY_M_D.format(today)
                else endDate
            } else startDate

            // endDate is captured from tvEndDate when the dialog opens. The listener compares
            // against that snapshot, not against the field's text at pick time.
            fragment.openCalendarDialog(StartDatePickedListener(fragment, endDate),
                minDate, maxDate, defaultDate)
            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }
    companion object {
        fun resetClickState(fragment: RecycleFilterFragment) {
            fragment.alreadyClicked = false
        }
    }

    class StartDatePickedListener(
        private val fragment: RecycleFilterFragment,
        private val endDate: String
    ) : DateSetListener {

        override fun onDateSet(selectedDate: String) {
            fragment.requireView().findViewById<TextView>(R.id.tvStartDate).text = selectedDate
            fragment.startDate = selectedDate

            fragment.updateApplyState()

            // An empty end date skips the comparison entirely, so any start date is kept.
            if (endDate.isNotEmpty()) {
                val parsedEndDate = DateUtils.formatterY_M_D.parse(endDate)
                val parsedSelectedDate = DateUtils.formatterY_M_D.parse(selectedDate)

                // Clear the end date when the new start date lies after it
                if (parsedSelectedDate != null && parsedSelectedDate.after(parsedEndDate)) {
                    fragment.requireView().findViewById<TextView>(R.id.tvEndDate).text = ""
                }
            }
        }
    }
}
