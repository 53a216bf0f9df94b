/*
 * Debounced click handler for the location "more" control of a detail-info fragment. Once the
 * click-state check passes, it reads the tvLocationMore label. If the label shows the see-more
 * text, it shows an alert with the full location text, and that alert's 1001 action reaches the
 * move-location dialog through LocationAlertCallback. Otherwise it opens that dialog directly.
 */
package app.download.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragment

class LocationMoreClickListener(private val fragment: DriveDetailInfoFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // The branch depends on the label's current localized text, so changing that string or
            // the label's wording changes which path runs.
            if (fragment.requireView().findViewById<AppCompatTextView>(ViewIds.tvLocationMore).text == fragment.getString(
                    R.string.see_more_text
                )
            ) {
                fragment.showAlertDialog(
                    fragment.getString(R.string.location_info),
                    fragment.requireView().findViewById<TextView>(ViewIds.locationVal).text.toString(),
                    fragment.getString(R.string.move_to_location),
                    null,
                    LocationAlertCallback(fragment)
                )
            } else {
                fragment.showMoveLocationDialog()
            }

            // The reset runs on both branches, 500 ms after the click.
            v.postDelayed({ resetAlreadyClicked(fragment) }, 500)
        }
    }

    companion object {
        fun resetAlreadyClicked(fragment: DriveDetailInfoFragment) {
            fragment.alreadyClicked = false
        }
    }
}
