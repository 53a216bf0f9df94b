/*
 * Debounced click handler that, when the fragment's checkClickState accepts its alreadyClicked
 * flag, runs the fragment's back handling and clears that flag 500 ms later.
 */
package app.share.ui

import android.view.View
import com.lansabex.brity.drive.activity.auth.privacy.PrivacyPolicyFragment
import app.ui.click.DebouncedClickListener

class PrivacyPolicyClickListener(
    private val fragment: PrivacyPolicyFragment
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.handleBackPress()
            v.postDelayed({ fragment.alreadyClicked = false }, 500)
        }
    }
}
