/*
 * Toggles the type selector: once the fragment's click-state check passes, the selecttype
 * RecyclerView and the ImageView with id types go to changeDropDownRotation, and alreadyClicked is
 * cleared 500 ms later.
 */
package app.drive.search

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

/**
 * Click listener for type dropdown selection
 */
class TypeDropDownClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        // The whole click, reset included, is skipped when checkClickState returns false for the
        // current alreadyClicked value.
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {
                val selectTypeView = fragment.requireView().findViewById<RecyclerView>(ViewIds.selecttype)
                val chevronIcon = fragment.requireView().findViewById<ImageView>(ViewIds.types)

                fragment.changeDropDownRotation(selectTypeView, chevronIcon)

                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        /**
         * Sets the fragment's alreadyClicked to false.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
