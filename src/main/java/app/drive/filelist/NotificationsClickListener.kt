/*
 * Handles a debounced click on the notifications screen: when checkClickState allows it, the list
 * refreshes, and alreadyClicked is cleared 500 ms later so a later click can act.
 */
package app.drive.filelist

import android.view.View

import com.lansabex.brity.drive.fragment.home.NotificationsFragment

import app.ui.click.DebouncedClickListener

class NotificationsClickListener(private val fragment: NotificationsFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        fragment.run {
            if (checkClickState(alreadyClicked)) {
                refreshNotifications()
                v.postDelayed({ alreadyClicked = false }, 500)
            }
        }
    }
}
