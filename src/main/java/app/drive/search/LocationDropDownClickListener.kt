/*
 * Toggles the location dropdown: once the fragment's click-state check passes, the tvAllLocation
 * TextView and the ivLocation ImageView go to changeDropDownRotation, and alreadyClicked is
 * cleared 500 ms later.
 */
package app.drive.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

/**
 * Click listener for location dropdown toggle
 */
class LocationDropDownClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        // The rotation and the delayed reset run only when checkClickState, fed the current
        // alreadyClicked value, returns true.
        fragment.checkClickState(fragment.alreadyClicked).let { clicked ->
            if (clicked) {
                val locationContent = fragment.requireView().findViewById<TextView>(ViewIds.tvAllLocation)
                val chevronIcon = fragment.requireView().findViewById<ImageView>(ViewIds.ivLocation)

                fragment.changeDropDownRotation(locationContent, chevronIcon)

                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        /**
         * Sets the given fragment's alreadyClicked back to false.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
