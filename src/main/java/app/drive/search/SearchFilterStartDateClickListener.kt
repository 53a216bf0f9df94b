/*
 * Opens a calendar picker for the start of the expire date range, bounded by the constructor's
 * minDate and maxDate. After a pick, it writes tvStartDate and expireStartDate and toggles Apply
 * against the saved filter. It then lets the fragment's applyCalenderEndDate adjust the end field
 * for the new start. Clicks are guarded by alreadyClicked, which is reset 500 ms later.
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

class SearchFilterStartDateClickListener(
    private val fragment: SearchFilterFragment,
    private val minDate: Long,
    private val maxDate: Long
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.emptyFilter = false
            var selectedDate =
                fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text.toString()
            val today = Date()
            // Initial date order: current start field, then end field, then today.
            if (selectedDate.isEmpty()) {
                selectedDate =
                    fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text.toString()
                if (selectedDate.isEmpty()) {
                    selectedDate = DateUtils.formatterY_M_D.format(today)
                }
            }
            fragment.openCalendarDialog(
                object : DateSetListener {
                    override fun onDateSet(date: String) {
                        fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text =
                            date
                        fragment.expireStartDate = date
                        // A start that differs from searchFilter.expireStartDate enables Apply;
                        // otherwise isUnchanged decides.
                        if (fragment.searchFilter.expireStartDate != fragment.expireStartDate) {
                            fragment.disableApply(false, fragment.requireView().findViewById(ViewIds.apply))
                        } else {
                            fragment.disableApply(
                                fragment.isUnchanged(), fragment.requireView().findViewById(ViewIds.apply)
                            )
                        }
                        val tvEndDate = fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate)
                        // The end field's state is read before and after applyCalenderEndDate. If
                        // that call empties an end that was set, expireEndDate is cleared too, so
                        // the stored value matches the field.
                        val hadEndDate = tvEndDate.text.isNotEmpty()
                        fragment.applyCalenderEndDate(tvEndDate, date)
                        if (hadEndDate && tvEndDate.text.isEmpty()) {
                            fragment.expireEndDate = ""
                        }
                    }
                }, minDate, maxDate, selectedDate
            )
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }
}
