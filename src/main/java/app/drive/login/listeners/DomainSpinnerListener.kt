/*
 * Handles a choice in the login screen's domain spinner. When an ID has been typed and the choice
 * is not the manual-domain entry, it writes the full login name to activity.textValue. In every
 * case it then hides and clears the error text, copies the choice into tvDomainVal, and empties
 * the password field. The manual domain field is shown only when the manual-domain entry is
 * chosen.
 */
package app.drive.login.listeners

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity

import app.res.view.ids.ViewIds

class DomainSpinnerListener(
    private val activity: LoginActivity,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        val inputEditTextValue = activity.findViewById<EditText>(ViewIds.idInputEditTextView)
        // The trim drops leading and trailing characters with codes up to and including the space,
        // so control characters go too.
        val domainFilterStr = inputEditTextValue?.text.toString().trim { it <= ' ' }

        if (!TextUtils.isEmpty(domainFilterStr)) {
            if (!activity.findViewById<Spinner>(ViewIds.domainSpinner).selectedItem
                    .equals(activity.resources.getString(R.string.login_domain_input))
            ) {
                val inputEditTextView = activity.findViewById<EditText>(ViewIds.idInputEditTextView)
                val domainTextView = activity.findViewById<TextView>(ViewIds.atrateTextView)
                val domainSpinnerValue =
                    activity.findViewById<Spinner>(ViewIds.domainSpinner).selectedItem.toString()

                    .trim { it <= ' ' }
                val inputText = inputEditTextView?.text
                val domainText = domainTextView.text
                // Joined in this order: the typed ID, then the text of atrateTextView, then the
                // trimmed spinner item.
                val editableInputString =
                    inputText.toString() +
                            domainText +
                            domainSpinnerValue
                activity.textValue = editableInputString
            }
        }

        val tvError = activity.findViewById<TextView>(ViewIds.tvError)
        tvError?.visibility = View.GONE
        activity.findViewById<TextView>(ViewIds.tvError).text = ""

        activity.findViewById<TextView>(ViewIds.tvDomainVal)?.text =
            activity.findViewById<Spinner>(ViewIds.domainSpinner).selectedItem.toString()

        // Any typed password is discarded whenever the domain selection changes.
        activity.findViewById<EditText>(ViewIds.pwdInputEditTextView)?.setText("")

        // enable/diable input domain edittext
        if (!activity.findViewById<Spinner>(ViewIds.domainSpinner).selectedItem
                .equals(activity.resources.getString(R.string.login_domain_input))
        ) {
            // For a listed domain, the manual field is hidden and the dropdown is opened through
            // openDomainDropdown.
            activity.findViewById<EditText>(ViewIds.inputDomainEdittext).visibility = View.GONE
            activity.openDomainDropdown()
        } else {
            activity.findViewById<EditText>(ViewIds.inputDomainEdittext).visibility = View.VISIBLE
        }
    }

    /**
     * With no selection, the domain dropdown is opened again.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        activity.openDomainDropdown()
    }
}
