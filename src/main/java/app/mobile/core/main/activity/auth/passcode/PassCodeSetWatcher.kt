/*
 * Keeps the set-passcode field free of spaces and enables the Next button only while the
 * activity's validatePasscode accepts the typed text. Each change hides the error label, marks the
 * field activated when it is non-empty, then either strips spaces or revalidates.
 */
package app.mobile.core.main.activity.auth.passcode

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity

/**
 * Behaviour for editText in set passcode activity.
 * Listener invoked when modification made to editText
 *
 * @property activity The activity calling the class
 */
class PassCodeSetWatcher(private val activity: PassCodeActivity) : TextWatcher {

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Any edit hides an error message left from an earlier attempt.
        val tvError = activity.findViewById<TextView>(ViewIds.tvError)
        tvError.visibility = View.GONE
        activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputSet).isActivated = s.isNotEmpty()
        activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputSet).isSelected = false
        // Calling setText fires onTextChanged again with the cleaned text, and that call takes the
        // else branch and validates, so "12 3" is checked as "123".
        if (s.toString().contains(" ")) {
            val inputString = activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputSet).text.toString()
            activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputSet).setText(
                Regex(" ").replace(inputString, "")
            )
            val etSet = activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputSet)
            // Moves the cursor after the last character, for example to index 3 for "123", so
            // typing continues at the end.
            etSet.setSelection(etSet.text?.length ?: 0)
        } else {
            val isValid = activity.validatePasscode(
                activity.findViewById<AppCompatEditText>(
                    ViewIds.etCodeInputSet
                ).text.toString()
            )
            // The button lookups use ?., so a layout without btnNext is skipped instead of
            // crashing.
            if (isValid) {
                activity.findViewById<Button>(ViewIds.btnNext)?.setTextColor(
                    ContextCompat.getColor(activity, R.color.toolbar_background_color_myfiles)
                )
                activity.findViewById<Button>(ViewIds.btnNext)?.isEnabled = true
            } else {
                activity.findViewById<Button>(ViewIds.btnNext)?.setTextColor(
                    ContextCompat.getColor(activity, R.color.disable_button_textcolor)
                )
                activity.findViewById<Button>(ViewIds.btnNext)?.isEnabled = false
            }
        }
    }
}
