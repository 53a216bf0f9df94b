/*
 * Handles the profile refresh button: once the click-state check passes, it has the fragment
 * finish with a result, then clears alreadyClicked after 500 ms.
 */
package app.profile.listeners

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment

class ProfileRefreshClickListener(
    val fragment: UserProfileFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.finishWithResult()
            v.postDelayed({ resetClickState(fragment) }, 500L)
        }
    }

    companion object {
        fun resetClickState(fragment: UserProfileFragment) {
            fragment.alreadyClicked = false
        }
    }
}
