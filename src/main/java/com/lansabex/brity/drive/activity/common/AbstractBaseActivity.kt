/*
 * Helper base for the app's activities: showing shimmer placeholders, wiping stored login data,
 * sending the user to the intro screen when a session expires, saving a bitmap as a JPEG in shared
 * storage, showing and hiding overlay fragments, and hiding the soft keyboard. Each helper stands
 * alone and shares no state with the others. The only lifecycle work is setting mContext in
 * onCreate, so any helper that relies on mContext needs onCreate to have run first.
 */
package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.auth.SessionStore
import app.auth.TokenHolder
import app.download.ui.DriveItemActionsFragment
import app.push.registration.PushRegistrar
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.app.BaseApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

abstract class AbstractBaseActivity : CommonBaseActivity() {

    var reloadCount = 0

    @JvmField
    var isDestroyed = false

    @JvmField
    var isFingerprintPromptActive = false

    /**
     * Only shows the placeholder and starts its animation; stopping the shimmer and hiding the
     * view are left to the caller.
     */
    fun showDriveShimmer(commonDriveShimmer: View, sflDriveFile: ShimmerFrameLayout) {
        commonDriveShimmer.visibility = View.VISIBLE
        sflDriveFile.startShimmer()
    }

    fun findFragmentById(id: Int): Fragment? {
        return supportFragmentManager.findFragmentById(id)
    }

    /**
     * The push registration is removed first, then the passcode, the token JSON, the password and
     * the user id are nulled in storage, and the in-memory token and session are cleared last.
     */
    fun clearLoginData() {
        PushRegistrar.unregister()
        AppPreferences.setAppPasscode(BaseApplication.getInstance(), null)
        // The preference files are created on first use
        if (AppPreferences.pref1 == null) {
            // The second argument names the preference file; Pref1 is opened with mode 0 and Pref2
            // with mode 1, and both pass true as the last flag.
            AppPreferences.pref1 = SharedPrefs(this, "Pref1", 0, true)
        }
        AppPreferences.pref1!!.putString("token_json_data", null)
        if (AppPreferences.pref2 == null) {
            AppPreferences.pref2 = SharedPrefs(this, "Pref2", 1, true)
        }
        AppPreferences.pref2!!.putString("user_password", null)
        // pref1 is checked for null again before the user id is cleared, and is created here if it
        // is still null.
        if (AppPreferences.pref1 == null) {
            AppPreferences.pref1 = SharedPrefs(this, "Pref1", 0, true)
        }
        AppPreferences.pref1!!.putString("user_id", null)
        TokenHolder.logout()
        TokenHolder.setToken(null)
        SessionStore.clearSession()
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot return to any
     * screen from the expired session; the session_expire extra is set to true for the intro
     * screen.
     */
    fun goToIntroOnSessionExpired() {
        val intent = Intent(this, BaseIntroActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("session_expire", true)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set only after super.onCreate, so mContext is not yet this activity during the
        // superclass's onCreate.
        mContext = this
    }

    /**
     * The bitmap is compressed to JPEG at quality 90 in memory, then written as "<millis>.jpg" in
     * a Drive folder under external storage. Returns the file's absolute path on success.
     */
    fun saveBitmapToFile(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // Compression Ratio
        myBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bytes)

        // Path to the directory in the Gallery
        val wallPaperDirectory = File(
            Environment.getExternalStorageDirectory().toString() +
                    "/Drive"
        )

        // Create directory if not present
        if (!wallPaperDirectory.exists()) {
            wallPaperDirectory.mkdirs()
        }

        try {
            val f = File(
                wallPaperDirectory, Calendar.getInstance()
                    .timeInMillis.toString() + ".jpg"
            )
            // The name comes from the current millisecond, so two saves in the same millisecond
            // use one name, and the second write replaces the first file's content.
            f.createNewFile()
            val fo = FileOutputStream(f)
            try {
                fo.write(bytes.toByteArray())
                // Asks the media scanner to index the new file as image/jpeg, with no completion
                // callback.
                MediaScannerConnection.scanFile(
                    this,
                    arrayOf(f.path),
                    arrayOf("image/jpeg"),
                    null
                )
            } finally {
                // Closing in finally releases the stream even when the write or the scan call
                // throws.
                fo.close()
            }
            return f.absolutePath
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        // Reached only when creating or writing the file threw an exception; in that case an empty
        // string is returned instead of a path.
        return ""
    }

    /**
     * Despite the name, the fragment is added on top of the container's current content, tagged
     * with its class name. Because it goes on the back stack, Back pops it. The container is made
     * visible at once, while the commit runs asynchronously.
     */
    fun replaceFragment(
        container: FrameLayout,
        within_id: Int,
        selectionFragment: DriveItemActionsFragment
    ) {
        container!!.setVisibility(View.VISIBLE)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(within_id, selectionFragment, selectionFragment.javaClass.name)

        ft.addToBackStack(null)
        ft.commit()
    }

    fun addFragment(container: FrameLayout, withinId: Int, fragment: DriveItemActionsFragment) =
        replaceFragment(container, withinId, fragment)

    /**
     * The container is hidden even when the fragment is null. The removal is not put on the back
     * stack, and its commit is asynchronous.
     */
    fun removeFragment(container: FrameLayout, selectionFragment: Fragment?) {
        container!!.setVisibility(View.GONE)
        if (selectionFragment != null) {
            val ft = supportFragmentManager.beginTransaction()

            ft.remove(selectionFragment).commit()
        }
    }

    /**
     * Only the first field that has focus is used, and its window token is passed with flags 0. If
     * neither field has focus, nothing happens.
     */
    fun hideKeyboard(firstEditText: EditText?, secondEditText: EditText? = null) {
        if (firstEditText != null && firstEditText.hasFocus()) {
            val view = firstEditText.windowToken
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view, 0)
        } else if (secondEditText != null && secondEditText.hasFocus()) {
            val view =  secondEditText.windowToken
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view, 0)
        }
    }

}
