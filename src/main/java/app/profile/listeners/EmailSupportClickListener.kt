/*
 * Opens a mail app from the profile screen. If a user is present, it builds an ACTION_SENDTO
 * intent with a mailto: URI, the user's login id as recipient and a fixed subject, then starts it
 * through a chooser titled from resources. Any exception while starting, including a null context,
 * shows a no-email alert whose buttons do nothing.
 */
package app.profile.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.fragment.profile.UserProfileFragment
import app.upload.progress.AppLogger
import app.ui.click.DebouncedClickListener

class EmailSupportClickListener(
    val user: User?,
    val fragment: UserProfileFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        // With a null user the click does nothing.
        user?.also { currentUser ->
            val address = arrayOf(currentUser.userLoginId)
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // The bare mailto: data limits matches to mail handlers, and the recipient comes from
            // EXTRA_EMAIL instead.
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, address)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Drive: ")

            try {
                val context = fragment.context
                val packageManager = context?.packageManager

                // Both branches start the same chooser. The resolve step matters only in that a
                // null package manager throws here and the catch handles it.
                if (emailIntent.resolveActivity(packageManager!!) != null) {
                    fragment.startActivity(
                        Intent.createChooser(
                            emailIntent,
                            fragment.getString(R.string.efssLight_title)
                        )
                    )
                } else {
                    fragment.startActivity(
                        Intent.createChooser(
                            emailIntent,
                            fragment.getString(R.string.efssLight_title)
                        )
                    )
                }
            } catch (e: Exception) {
                AppLogger.debug("", "")
                fragment.showGenericAlert(
                    "",
                    fragment.getString(R.string.no_email),
                    onNo = { doNothing() },
                    onYes = { doNothing() }
                )
            }
        }
    }

    companion object {
        fun doNothing() {
            // Do nothing here
        }
    }
}
