/*
 * Sets the open-dropdown arrow as the background of the language label whenever the language
 * spinner reports either a selection or no selection. Both callbacks apply the same drawable, and
 * the safe call skips the change if the label view is not found.
 */
package app.drive.login.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity

import app.res.view.ids.ViewIds

class LanguageSpinnerListener(
    private val activity: LoginActivity,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        val languageSpinnerTextView = activity.findViewById<TextView>(ViewIds.languageTextView)
        languageSpinnerTextView?.background =
            activity.resources.getDrawable(R.drawable.ic_arrow_dropdown_open)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        val languageSpinnerTextView = activity.findViewById<TextView>(ViewIds.languageTextView)
        languageSpinnerTextView?.background =
            activity.resources.getDrawable(R.drawable.ic_arrow_dropdown_open)
    }
}
