/*
 * Handles the back button of the filter screen. When the fragment's click-state check passes, it
 * calls onBackPress and then clears alreadyClicked 500 ms later with a post on the clicked view.
 */
package app.sytefen.filter

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment

class BackClickListener(private val fragment: FLCMFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.onBackPress()
            v.postDelayed({
                resetAlreadyClicked(fragment)
            }, 500)
        }
    }

    companion object {
        private fun resetAlreadyClicked(fragment: FLCMFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
