/*
 * Opens a calendar picker for the end of the modified-date range and applies the chosen date to
 * modifyEndDate and the tvMEndDate field. The click runs only when checkClickState accepts
 * alreadyClicked, and it marks the filter as non-empty before the dialog opens. The flag is reset
 * 500 ms later. After a pick, Apply is toggled against the saved searchFilter, and a start date
 * later than the new end is pulled back to equal it.
 */
package app.drive.search

import android.view.View
import android.widget.TextView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.DateSetListener
import app.media.files.DateUtils
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment
import java.util.Date

class SearchFilterModifyEndDateClickListener(
    private val fragment: SearchFilterFragment,
    private val minDate: Long
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // emptyFilter is cleared as soon as the click is accepted, whether or not a date is
            // picked afterwards.
            fragment.emptyFilter = false

            // The initial date falls back from the current end field to the start field, and then
            // to today.
            var selectedDate =
                fragment.requireView().findViewById<TextView>(ViewIds.tvMEndDate).text.toString()
            if (selectedDate.isEmpty()) {
                selectedDate = fragment.requireView().findViewById<TextView>(ViewIds.tvMStartDate).text.toString()
                if (selectedDate.isEmpty()) {
                    selectedDate = DateUtils.formatterY_M_D.format(Date())
                }
            }
            // Unlike the expire pickers, the upper bound passed here is System.currentTimeMillis()
            // read at click time; the lower bound comes from the constructor.
            fragment.openCalendarDialog(
                object : DateSetListener {
                    override fun onDateSet(date: String) {
                        fragment.requireView().findViewById<TextView>(ViewIds.tvMEndDate).text = date
                        fragment.modifyEndDate = date
                        // A change from the saved modifyEndDate always enables Apply; otherwise
                        // isUnchanged decides.
                        if (fragment.searchFilter.modifyEndDate != fragment.modifyEndDate) {
                            fragment.disableApply(false, fragment.requireView().findViewById(ViewIds.apply))
                        } else {
                            fragment.disableApply(
                                fragment.isUnchanged(), fragment.requireView().findViewById(ViewIds.apply)
                            )
                        }
                        fragment.modifyEndDate = date
                        val startDate = fragment.requireView().findViewById<TextView>(ViewIds.tvMStartDate)
                            .text.toString()
                        // If the existing start is after the picked end, tvMStartDate and
                        // modifyStartDate are set to the end value. For example, a start on day 9
                        // with an end picked on day 4 leaves both on day 4.
                        if (startDate.isNotEmpty()) {
                            val endDate = DateUtils.formatterY_M_D.parse(date)
                            val startDateValue =
                                DateUtils.formatterY_M_D.parse(startDate)
                            if (startDateValue != null && startDateValue.after(endDate)) {
                                fragment.modifyStartDate = date
                                fragment.requireView().findViewById<TextView>(ViewIds.tvMStartDate).text =
                                    date
                            }
                        }
                    }
                }, minDate, System.currentTimeMillis(), selectedDate
            )
            // Resets alreadyClicked after 500 ms, so that later taps get past checkClickState.
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
