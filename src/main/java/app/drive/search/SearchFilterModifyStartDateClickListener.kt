/*
 * Opens a calendar picker for the start of the modified-date range and stores the choice in
 * modifyStartDate and tvMStartDate. It uses the same guard as the other pickers: checkClickState
 * on alreadyClicked, emptyFilter cleared, and the flag reset after 500 ms. After a pick, Apply is
 * toggled against the saved filter. An end date earlier than the new start is cleared rather than
 * moved.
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

class SearchFilterModifyStartDateClickListener(
    private val fragment: SearchFilterFragment,
    private val minDate: Long
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.emptyFilter = false

            // The initial date is the current start field, then the end field, then today when
            // both are empty.
            var selectedDate =
                fragment.requireView().findViewById<TextView>(ViewIds.tvMStartDate).text.toString()
            if (selectedDate.isEmpty()) {
                selectedDate = fragment.requireView().findViewById<TextView>(ViewIds.tvMEndDate).text.toString()
                if (selectedDate.isEmpty()) {
                    selectedDate = DateUtils.formatterY_M_D.format(Date())
                }
            }
            // The upper bound passed is the current time at click, matching the modified end-date
            // picker.
            fragment.openCalendarDialog(
                object : DateSetListener {
                    override fun onDateSet(date: String) {
                        fragment.modifyStartDate = date
                        fragment.requireView().findViewById<TextView>(ViewIds.tvMStartDate).text =
                            date
                        // Apply is enabled when the start differs from
                        // searchFilter.modifyStartDate; otherwise isUnchanged decides.
                        if (fragment.searchFilter.modifyStartDate != fragment.modifyStartDate) {
                            fragment.disableApply(false, fragment.requireView().findViewById(ViewIds.apply))
                        } else {
                            fragment.disableApply(
                                fragment.isUnchanged(), fragment.requireView().findViewById(ViewIds.apply)
                            )
                        }

                        val endDate = fragment.requireView().findViewById<TextView>(ViewIds.tvMEndDate)
                            .text.toString()
                        // When the new start falls after the existing end, the end is emptied in
                        // both the field and modifyEndDate. For example, a start picked on day 12
                        // with an end on day 5 leaves no end date.
                        if (endDate.isNotEmpty()) {
                            val enddate = DateUtils.formatterY_M_D.parse(endDate)
                            val startDate =
                                DateUtils.formatterY_M_D.parse(date)
                            if (startDate != null && startDate.after(enddate)) {
                                fragment.modifyEndDate = ""
                                fragment.requireView().findViewById<TextView>(ViewIds.tvMEndDate).text =
                                    ""
                            }
                        }
                    }
                }, minDate, System.currentTimeMillis(), selectedDate
            )
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
