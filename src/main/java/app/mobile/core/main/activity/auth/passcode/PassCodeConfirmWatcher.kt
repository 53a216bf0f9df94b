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
 * Normal behaviour for editText in confirm passcode activity
 *
 * @property activity The activity calling the class
 */
class PassCodeConfirmWatcher(val activity: PassCodeActivity) : TextWatcher {

    /**
     * Removes spaces from the confirm passcode input
     *
     * @param s The editable s
     */
    override fun afterTextChanged(s: Editable) {
        // setText below fires this watcher again. The second pass finds no space and stops, so the
        // loop always ends.
        val myString = s.toString()
        if (myString.isNotEmpty() && myString.contains(" ")) {
            // Spaces are stripped from the field's current text, not from s. For example, "12 34"
            // becomes "1234".
            val inputString = (activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm)).text.toString()
            activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm).setText(
                Regex(" ").replace(inputString, "")
            )
            val etConfirm = activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm)
            etConfirm.setSelection(etConfirm.text?.length ?: 0)
        }
    }

    /**
     * Nothing to implement here as it is normal behaviour
     *
     * @param s The text before the change
     */
    override fun beforeTextChanged(
        s: CharSequence, start: Int, before: Int,
        count: Int
    ) {
    }

    /**
     * Method implemented to perform normal button color change for passcode edit
     * text in confirm passcode activity
     *
     * @param s: new text to be set on the editText
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Any edit clears an earlier mismatch error.
        val tvError = activity.findViewById<TextView>(ViewIds.tvError)
        tvError.visibility = View.GONE
        val myStringAfter = s.toString()

        if (myStringAfter.isNotEmpty() && myStringAfter.contains(" ")) {
            // The same stripping runs here as well, so a space never stays in the field between
            // callbacks.
            val inputString = (activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm)).text.toString()
            activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm).setText(
                Regex(" ").replace(inputString, "")
            )
            val etConfirm = activity.findViewById<AppCompatEditText>(ViewIds.etCodeInputConfirm)
            etConfirm.setSelection(etConfirm.text?.length ?: 0)
        }

        // The Next button is enabled for any non-empty text. Matching against the first passcode
        // is left to the Next action.
        if (s.toString().isEmpty()) {
            activity.findViewById<Button>(ViewIds.btnNext)!!.setTextColor(
                ContextCompat.getColor(
                    activity, R.color.disable_button_textcolor
                )
            )
            activity.findViewById<Button>(ViewIds.btnNext)!!.isEnabled = false
        } else {
            activity.findViewById<Button>(ViewIds.btnNext)!!.setTextColor(
                ContextCompat.getColor(
                    activity, R.color.toolbar_background_color_myfiles
                )
            )
            activity.findViewById<Button>(ViewIds.btnNext)!!.isEnabled = true
        }
    }
}
