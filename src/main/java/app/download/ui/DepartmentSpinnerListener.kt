/*
 * Handles picks in the administrator spinner. A pick made while the fragment's isAdminSpinnerOpen
 * flag is set stores the position as selectedAdminIndex. It also writes "user / department" in two
 * theme colors into the administrator field and resets the drop-down arrow. Other picks only
 * refresh the submit state. Nothing-selected closes the spinner, flattens the arrow and clears
 * isSelecting. ConfirmClickListener later reads the stored index through the shared fragment.
 */
package app.download.ui

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.res.view.ids.ViewIds
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment

class DepartmentSpinnerListener(
    private val fragment: ChangeRetentionFragment
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // A spinner can report a selection without a tap, for example on first layout; only calls
        // made while the open flag is set change the chosen administrator.
        if (fragment.isAdminSpinnerOpen) {
            fragment.isSelecting = true
            // This runs before selectedAdminIndex is updated; the call at the end of the method
            // runs again with the new index.
            fragment.updateSubmitState()
            fragment.selectedAdminIndex = position

            // The flag is cleared before the arrow is set, so the rotation below always comes out
            // 0f on this path.
            fragment.isAdminSpinnerOpen = false
            val builder = SpannableStringBuilder()

            // Department name in the sub-title color
            val secondaryColor = SpannableString(fragment.admins[position].deptNm)
            secondaryColor.setSpan(
                ForegroundColorSpan(
                    DriveHelper.getThemeColor(
                        fragment.requireContext(),
                        R.attr.body_text_sub_title_color, "default"
                    )
                ),
                0,
                secondaryColor.length,
                0
            )

            // User name in the title color, shown before the separator " / "
            val primaryColor = SpannableString(fragment.admins[position].userNm)
            primaryColor.setSpan(
                ForegroundColorSpan(
                    DriveHelper.getThemeColor(
                        fragment.requireContext(),
                        R.attr.body_text_title_color, "default"
                    )
                ),
                0,
                primaryColor.length,
                0
            )
            // Example: user name U and department D give "U / D", with U in the title color and D
            // in the sub-title color.
            builder.append(primaryColor)
                .append(" / ")
                .append(secondaryColor)

            fragment.requireView()
                .findViewById<TextView>(ViewIds.tvDocumentAdministrator)
                .text = builder

            fragment.requireView()
                .findViewById<AppCompatImageView>(ViewIds.iVDropDown)
                .apply {
                    rotation = if (fragment.isAdminSpinnerOpen) 180f else 0f
                }

        }
        fragment.updateSubmitState()
    }

    /**
     * The flag is cleared first, so the arrow likewise ends at 0f; clearing isSelecting lets
     * updateSubmitState see that nothing is chosen.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.isAdminSpinnerOpen = false
        fragment.requireView()
            .findViewById<AppCompatImageView>(ViewIds.iVDropDown)
            .apply {
                rotation = if (fragment.isAdminSpinnerOpen) 180f else 0f
            }
        fragment.isSelecting = false
        fragment.updateSubmitState()
    }
}
