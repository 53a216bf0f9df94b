/*
 * Opens the calendar for the start date when the fragment's click-state check passes, limited by
 * minDate and maxDate, and passes the pick to a StartDateSetListener. alreadyClicked is cleared
 * 500 ms later.
 */
package app.sytefen.filter

import android.view.View
import android.widget.TextView
import app.media.files.DateUtils
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import app.res.view.ids.ViewIds
import java.util.Date

class StartDateClickListener(
    private val fragment: FLCMFilterFragment,
    private val minDate: Long,
    private val maxDate: Long
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val currentStartDate = fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text.toString()
            val currentDate = Date()

            // Determine the selected date
            val endDate = if (currentStartDate.isEmpty()) {
                fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text.toString()
                    .ifEmpty { DateUtils.dashedDateFormat.format(currentDate) }
            } else {
                currentStartDate
            }

            fragment.openCalendarDialog(StartDateSetListener(fragment), minDate, maxDate, endDate)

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
