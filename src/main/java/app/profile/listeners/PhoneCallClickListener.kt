/*
 * Opens the dialer for the user's phone number from the profile screen. With no SIM it calls the
 * fragment's SIM support check; otherwise it builds a tel: URI from userTelno and prefills the
 * dialer without placing the call.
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

class PhoneCallClickListener(
    val user: User?,
    val fragment: UserProfileFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        user?.also { currentUser ->
            val context = fragment.requireContext()
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (manager.simState == TelephonyManager.SIM_STATE_ABSENT) {
                fragment.checkSimSupport()
            } else {
                // A null or empty userTelno skips dialing.
                if (!TextUtils.isEmpty(currentUser.userTelno)) {
                    val sb = StringBuilder()
                    sb.append("tel:")
                    sb.append(currentUser.userTelno)
                    // The URI is "tel:" followed by the raw number, so "021234567" becomes
                    // "tel:021234567".
                    val uri = Uri.parse(sb.toString())
                    fragment.startActivity(Intent(Intent.ACTION_DIAL, uri))
                }
            }
        }
    }
}
