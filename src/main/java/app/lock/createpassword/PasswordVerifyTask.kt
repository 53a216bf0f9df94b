/*
 * Checks a six-digit unlock entry for NumberLockFragment. The comparison runs on a background
 * thread, and the result is applied on the main thread in onPostExecute. The stored passcode is
 * compared with the value CipherUtil.sha256Base64 returns for the fragment's buffer. A match calls
 * the listener's onClose. A mismatch shows the error, raises the failure count kept in
 * SessionStore and clears the input after 500 ms.
 */
package app.lock.createpassword

import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.res.view.ids.ViewIds
import app.security.storage.AppPreferences
import app.security.storage.CipherUtil
import app.auth.SessionStore
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication

class PasswordVerifyTask(private val fragment: NumberLockFragment) :
    AsyncTask<String, Void, Boolean>() {

    override fun doInBackground(vararg voids: String): Boolean {
        // An empty argument returns false without reading storage.
        if (TextUtils.isEmpty(voids[0])) return false
        val password = AppPreferences.getAppPasscode(
            BaseApplication.getInstance()
        )
        val storedPassword = CipherUtil.sha256Base64(
            fragment.passwordNumberLock.toString()
        )
        // If either value is null, the check fails.
        return password != null && storedPassword != null && password == storedPassword
    }

    override fun onPostExecute(isVerified: Boolean?) {
        super.onPostExecute(isVerified)
        if (!isVerified!!) {
            if (fragment.isFromSettings)
                (fragment.requireView().findViewById<View>(ViewIds.tvSubTitle) as TextView).setTextColor(
                    ContextCompat.getColor(
                        fragment.context!!, R.color.error_color
                    )
                )
            (fragment.requireView().findViewById<View>(ViewIds.tvSubTitle) as TextView).visibility =
                View.VISIBLE
            (fragment.requireView().findViewById<View>(ViewIds.tvSubTitle) as TextView).setText(R.string.confirm_screen_lock_passcode_mismatch_error_nl)
            // The count outlives each entry. Example: a stored count of 4 becomes 5 and calls
            // onAction. Because the test is >=, every later failure calls it again.
            val failedCount = SessionStore.getPassCodeFailedCount() + 1
            SessionStore.setPassCodeFailedCount(failedCount)
            // five failed attempts trigger the listener's action
            if (failedCount >= 5) {
                fragment.listener?.onAction()
            }
            // This Handler is created in onPostExecute, on the main thread, so the reset also runs
            // there.
            val handler = Handler()
            handler.postDelayed({ resetInput(fragment) }, 500)
        } else {
            fragment.listener?.onClose()
        }
    }

    /**
     * Resets the three fields that onClick relies on, so the next press starts again at slot 0.
     */
    private fun resetInput(fragment: NumberLockFragment) {
        fragment.passwordNumberLock = StringBuilder()
        for (imageView in fragment.indicatorViews) {
            imageView!!.isSelected = false
        }
        fragment.currentIndex = -1
    }


}
