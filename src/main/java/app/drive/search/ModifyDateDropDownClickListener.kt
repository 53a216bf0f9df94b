/*
 * Toggles the modify-date dropdown: once the fragment's click-state check passes, the
 * modifyDateContainer LinearLayout and the ivModifyDate ImageView go to changeDropDownRotation,
 * and alreadyClicked is cleared 500 ms later.
 */
package app.drive.search

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

/**
 * Click listener for modify date dropdown toggle
 */
class ModifyDateDropDownClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        // checkClickState receives the current alreadyClicked value; a false result makes the
        // click a no-op, with no reset scheduled.
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {
                val modifyDateContainer = fragment.requireView().findViewById<LinearLayout>(ViewIds.modifyDateContainer)
                val chevronIcon = fragment.requireView().findViewById<ImageView>(ViewIds.ivModifyDate)

                fragment.changeDropDownRotation(modifyDateContainer, chevronIcon)

                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        /**
         * Writes false to the fragment's alreadyClicked field; any listener here that holds the
         * same fragment clears the same flag.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
