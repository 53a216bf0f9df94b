/*
 * Debounced click handler for the theme settings screen. When updateActive accepts the current
 * isActive flag, it finishes the activity unless it is already finishing, and it sets isActive
 * back to false 500 ms later.
 */
package app.drive.common.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.ThemeSettingsActivity

class ThemeClickListener(
    private val activity: ThemeSettingsActivity
) : DebouncedClickListener() {
    override fun onSingleClick(view: View) {
        // When updateActive returns false nothing happens, including the reset.
        if (activity.updateActive(activity.isActive)) {
            ThemeSettingsActivity.finishIfNotFinishing(activity)
            // Clear the click flag again after 500 ms
            view.postDelayed({
                resetClickFlag(
                    activity
                )
            }, 500)
        }
    }

    companion object {
        private fun resetClickFlag(activity: ThemeSettingsActivity) {
            activity.isActive = false
        }
    }
}
