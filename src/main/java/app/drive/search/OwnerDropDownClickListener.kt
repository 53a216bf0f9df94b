/*
 * Toggles the owner dropdown: once the fragment's click-state check passes, the etOwner EditText
 * and the ivOwner ImageView go to changeDropDownRotation, and alreadyClicked is cleared 500 ms
 * later.
 */
package app.drive.search

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

/**
 * Click listener for owner search input dropdown toggle
 */
class OwnerDropDownClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        // Only a true result from checkClickState leads to the rotation and the scheduled reset.
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {
                val ownerContainer = fragment.requireView().findViewById<EditText>(ViewIds.etOwner)
                val ivOwner = fragment.requireView().findViewById<ImageView>(ViewIds.ivOwner)

                fragment.changeDropDownRotation(ownerContainer, ivOwner)

                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        /**
         * Sets alreadyClicked to false. It runs through the view's postDelayed on the main thread,
         * 500 ms after a handled click.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
