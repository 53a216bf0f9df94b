/*
 * Runs the fragment's dismiss-or-back step when its click check passes, then sets alreadyClicked
 * back to false after 500 ms so later clicks are taken again.
 */
package app.download.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment

class ResetClickListener(
    private val fragment: ChangeRetentionFragment
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.dismissFileListOrGoBack()
            v.postDelayed({
                resetClickGuard(fragment)
            }, 500L)
        }
    }

    private fun resetClickGuard(fragment: ChangeRetentionFragment) {
        fragment.alreadyClicked = false
    }
}
