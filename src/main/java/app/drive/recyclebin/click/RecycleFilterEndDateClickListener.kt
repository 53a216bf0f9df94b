/*
 * Opens the calendar for the recycle filter's end date and handles the picked value. An accepted
 * debounced click limits the picker to ten years on either side of the current year and preselects
 * a default date. It then clears alreadyClicked after 500 ms. EndDatePickedListener writes the
 * chosen date to tvEndDate and endDate, and lets setValidateDate recompute startDate against it
 * from the tvStartDate view. It then refreshes the apply state.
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

class RecycleFilterEndDateClickListener(
    private val fragment: RecycleFilterFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        fragment.hideKeyboardRecycleFilter()
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val calendarMin = Calendar.getInstance().apply { roll(Calendar.YEAR, -10) }
            val minDate = calendarMin.timeInMillis

            val calendarMax = Calendar.getInstance().apply { roll(Calendar.YEAR, 10) }
            val maxDate = calendarMax.timeInMillis


            // Each fallback applies only when the previous text is empty. For example, with no end
            // date but a start date set, the picker opens on the start date; with neither set, it
            // opens on today formatted by formatterY_M_D.
            val defaultDate = fragment.requireView().findViewById<TextView>(R.id.tvEndDate).text.toString()
                .ifEmpty { fragment.requireView().findViewById<TextView>(R.id.tvStartDate).text.toString() }
                .ifEmpty {
                    DateUtils.formatterY_M_D.format(Date())
                }

            fragment.openCalendarDialog(EndDatePickedListener(fragment), minDate,
                maxDate, defaultDate)
            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }
    companion object {
        fun resetClickState(fragment: RecycleFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
    class EndDatePickedListener(private val fragment: RecycleFilterFragment) : DateSetListener {

        override fun onDateSet(selectedDate: String) {
            fragment.requireView().findViewById<TextView>(R.id.tvEndDate).text = selectedDate
            fragment.endDate = selectedDate
            // The value returned by setValidateDate replaces startDate, so the start field may
            // change in response to the new end date.
            fragment.startDate = fragment.setValidateDate(fragment.requireView().findViewById<TextView>(R.id.tvStartDate),
                selectedDate)

            fragment.updateApplyState()
        }
    }
}
