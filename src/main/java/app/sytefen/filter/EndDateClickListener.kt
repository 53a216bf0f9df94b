/*
 * Opens the calendar for the end date when the fragment's click-state check passes, bounded by the
 * minDate and maxDate given at construction. The dialog starts at the end date text, else the
 * start date text, else today in dashedDateFormat. An EndDateSetListener receives the choice, and
 * alreadyClicked is cleared 500 ms later.
 */
package app.sytefen.filter

import android.view.View
import android.widget.TextView
import app.media.files.DateUtils
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import app.res.view.ids.ViewIds

class EndDateClickListener(
    private val fragment: FLCMFilterFragment,
    private val minDate: Long,
    private val maxDate: Long
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val endDateText = fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text.toString()
            val finalDate = endDateText.ifEmpty {
                val startDateText = fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text.toString()
                startDateText.ifEmpty { DateUtils.dashedDateFormat.format(java.util.Date()) }
            }

            fragment.openCalendarDialog(EndDateSetListener(fragment), minDate, maxDate, finalDate)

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
