/*
 * Debounced click handler that navigates up through the fragment's host, which must be a
 * DashboardActivity or the cast throws.
 */
package app.share.ui

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.auth.privacy.ServiceInfoFragment
import com.lansabex.brity.drive.activity.home.DashboardActivity

class OpenDashboardClickListener(private val fragment: ServiceInfoFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        (fragment.context as DashboardActivity).navigateUp()
    }
}
