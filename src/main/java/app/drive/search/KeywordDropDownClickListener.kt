/*
 * Toggles the keyword dropdown by passing two view pairs to the fragment's changeDropDownRotation:
 * first the etKeyword EditText, then the hinttext TextView, each paired with the ivKeyword
 * ImageView. Once the click-state check passes, alreadyClicked is cleared 500 ms later.
 */
package app.drive.search

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment

/**
 * Click listener for keyword dropdown toggle
 */
class KeywordDropDownClickListener(val fragment: SearchFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(view: View) {
        // Both rotation calls and the delayed reset run only when checkClickState, fed the current
        // alreadyClicked value, returns true.
        fragment.checkClickState(fragment.alreadyClicked).let { clicked: Boolean ->
            if (clicked) {
                val keywordContainer = fragment.requireView().findViewById<EditText>(ViewIds.etKeyword)
                val chevronIcon = fragment.requireView().findViewById<ImageView>(ViewIds.ivKeyword)

                fragment.changeDropDownRotation(keywordContainer, chevronIcon)
                val hinttext = fragment.requireView().findViewById<TextView>(ViewIds.hinttext)
                // This view is looked up by the same id as chevronIcon, so both rotation calls
                // receive the same ImageView.
                val keywordImg = fragment.requireView().findViewById<ImageView>(ViewIds.ivKeyword)

                fragment.changeDropDownRotation(hinttext, keywordImg)

                // Reset click state after delay
                view.postDelayed({ resetAlreadyClicked(fragment) }, 500)
            }
        }
    }

    companion object {
        /**
         * Clears the fragment's alreadyClicked flag, so the value checkClickState reads is false
         * again.
         */
        fun resetAlreadyClicked(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
