/*
 * Opens a calendar picker for the end of the expire date range on the search filter screen and
 * applies the picked date. A click proceeds only when checkClickState accepts the fragment's
 * alreadyClicked flag, and the flag is reset 500 ms after the dialog is requested. The picked date
 * goes into expireEndDate and the tvEndDate field. Apply is then enabled or disabled by comparing
 * against the saved searchFilter. A start date that now falls after the end is moved to match it.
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

class SearchFilterEndDateClickListener(
    private val fragment: SearchFilterFragment,
    private val minDate: Long,
    private val maxDate: Long
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The picker's initial date falls back in order: the current end field, then the start
            // field, then today formatted with formatterY_M_D.
            var selectedDate: String =
                fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text.toString()
            if (selectedDate.isEmpty()) {
                selectedDate =
                    fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text.toString()
                if (selectedDate.isEmpty()) {
                    selectedDate = DateUtils.formatterY_M_D.format(Date())
                }
            }


            fragment.openCalendarDialog(
                object : DateSetListener {
                    override fun onDateSet(date: String) {

                        fragment.expireEndDate = date
                        fragment.requireView().findViewById<TextView>(ViewIds.tvEndDate).text = date

                        // Apply is enabled whenever the new end date differs from the saved
                        // filter; when it matches, the fragment's isUnchanged result decides
                        // whether Apply stays disabled.
                        if (fragment.searchFilter.expireEndDate != fragment.expireEndDate) {
                            fragment.disableApply(false, fragment.requireView().findViewById(ViewIds.apply))
                        } else {
                            fragment.disableApply(
                                fragment.isUnchanged(), fragment.requireView().findViewById(ViewIds.apply)
                            )
                        }

                        val startDate =
                            fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text.toString()
                        // Keeps the range ordered. If the start is later than the picked end, both
                        // tvStartDate and expireStartDate take the end value. For example, a start
                        // on day 10 with an end picked on day 3 leaves both on day 3.
                        if (startDate.isNotEmpty()) {
                            val endDate =
                                DateUtils.formatterY_M_D.parse(date)
                            val startDateValue =
                                DateUtils.formatterY_M_D.parse(startDate)
                            if (startDateValue != null && startDateValue.after(endDate)) {
                                fragment.expireStartDate = date
                                fragment.requireView().findViewById<TextView>(ViewIds.tvStartDate).text = date
                            }
                        }
                    }
                }, minDate, maxDate, selectedDate
            )
            // Clears the click guard half a second later, on the clicked view's message queue, so
            // that the next tap is accepted again.
            v.postDelayed({ fragment.alreadyClicked = false }, 500L)
        }
    }

}
