/*
 * Opens the dialer for the user's mobile number from the profile screen. With no SIM it defers to
 * the fragment's SIM support check; otherwise it prefills the dialer with userCelno.
 */
package app.profile.listeners

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment
import app.ui.click.DebouncedClickListener

class MobileCallClickListener(
    val user: User?,
    val fragment: UserProfileFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        user?.also { currentUser ->
            val context = fragment.requireContext()
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Only an absent SIM is diverted; other states such as a locked SIM still reach the
            // dialer.
            if (manager.simState == TelephonyManager.SIM_STATE_ABSENT) {
                fragment.checkSimSupport()
            } else {
                // A null or empty number does nothing. ACTION_DIAL only prefills the dialer and
                // places no call, so it needs no call permission.
                if (!TextUtils.isEmpty(currentUser.userCelno)) {
                    val uri = Uri.parse("tel:" + currentUser.userCelno)
                    fragment.startActivity(Intent(Intent.ACTION_DIAL, uri))
                }
            }

        }
    }
}
