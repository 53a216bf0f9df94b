/*
 * Shows an alert with the current usage message, passing null as negativeText, when the fragment's
 * click-state check passes. alreadyClicked is cleared 500 ms later by a post on the clicked view.
 */
package app.sytefen.filter

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment

class UsageAlertClickListener(private val fragment: FLCMFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.showAlertDialog(null, fragment.getString(R.string.current_usage_alert), negativeText = null)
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
