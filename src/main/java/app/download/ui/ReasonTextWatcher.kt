/*
 * Checks the reason field after every edit. A trimmed length of at least 5 hides the reason note,
 * and anything shorter shows it. The counter shows the trimmed length over 512, and the fragment's
 * submit state is then refreshed.
 */
package app.download.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment

class ReasonTextWatcher(
    private val fragment: ChangeRetentionFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Example: "  abc  " trims to 3 characters, so the note shows and the counter reads 3/512.
        // A null Editable turns into the text "null" through toString and counts as 4.
        if (s.toString().trim().length >= 5) {
            fragment.requireView().findViewById<TextView>(ViewIds.tvReasonNote).visibility =
                View.GONE
        } else {
            fragment.requireView().findViewById<TextView>(ViewIds.tvReasonNote).visibility =
                View.VISIBLE
        }
        fragment.requireView().findViewById<TextView>(ViewIds.tvTextCounter).text =
            "${s.toString().trim().length.toString()}/512"
        fragment.updateSubmitState()
    }
}
