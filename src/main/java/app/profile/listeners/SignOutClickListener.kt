/*
 * Starts sign-out from the profile screen. Online, it shows a confirmation dialog whose handler
 * calls onSignOutClick only for position 1001. Offline, it shows the network error alert, and that
 * alert's retry performs a click on the signOut view.
 */
package app.profile.listeners

import android.view.View
import android.widget.LinearLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionHandler
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment

class SignOutClickListener(
    val fragment: UserProfileFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            if (fragment.checkNetworkConnection(0)) {
                fragment.showAlertDialog(
                    fragment.getString(R.string.signout_title),
                    fragment.getString(R.string.alert_logout),
                    negativeText = fragment.getString(R.string.cancel),
                    actionHandler = object : ActionHandler {
                        override fun performAction(position: Int) {
                            // Any other position does nothing.
                            if (position == 1001) {
                                fragment.onSignOutClick()
                            }
                        }
                    }
                )
            } else {
                fragment.showNetworkErrorAlert(
                    yesAction = { signOut(fragment) },
                    cancelRunnable = { doNothing() }
                )
            }

            // The reset is scheduled as soon as the dialog is shown, not when the user answers, so
            // the flag clears 500 ms later even while the dialog is still open.
            v.postDelayed({ resetClickState(fragment) }, 500L)
        }
    }

    companion object {
        fun signOut(fragment: UserProfileFragment) {
            // performClick runs through the view's own click listener, so a retry follows the same
            // path as a real tap, including the network check.
            fragment.requireView().findViewById<LinearLayout>(ViewIds.signOut).performClick()
        }

        fun resetClickState(fragment: UserProfileFragment) {
            fragment.alreadyClicked = false
        }

        fun doNothing() {
            // Do nothing here
        }
    }
}
