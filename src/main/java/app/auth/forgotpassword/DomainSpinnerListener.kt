/*
 * Reacts to the domain spinner in FindPasswordFragment by copying the chosen item into a label. It
 * then shows or hides a manual domain field, depending on whether the item equals the
 * R.string.login_domain_input entry. The fragment's isDomainRequired flag and its confirm button
 * state are updated to match the mode the spinner chose.
 */
package app.auth.forgotpassword

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.helper.widget.DriveEditText
import app.res.view.ids.ViewIds

class DomainSpinnerListener(private val fragment: FindPasswordFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?, view: View?, position: Int,
        id: Long
    ) {
        val tvDomain =
            fragment.view?.findViewById<TextView>(ViewIds.tvDomainValFPass)
        // If the spinner is missing, the safe-call chain yields null, and Kotlin's toString() on
        // null writes the text "null" into the label.
        tvDomain?.setText(
            fragment.view?.findViewById<Spinner>(ViewIds.domainSpinnerFwd)?.getSelectedItem()
                .toString()
        )
        // The test uses equals, so only an item equal to that string, such as a String with the
        // same content, selects manual entry. Any other item counts as a preset domain.
        if (!fragment.view?.findViewById<Spinner>(ViewIds.domainSpinnerFwd)!!.getSelectedItem().equals(fragment.getResources()
                .getString(R.string.login_domain_input))
        ) {
            fragment.view?.findViewById<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
                .setVisibility(View.GONE)
            fragment.isDomainRequired = false
            // Clearing the hidden field leaves no earlier typed domain in it.
            fragment.view?.findViewById<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
                .setText(null)
            fragment.updateButtonState()
            fragment.expandDomainArrow()
        } else {
            fragment.expandDomainArrow()
            fragment.view?.findViewById<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
                .setText(null)
            fragment.view?.findViewById<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
                .setVisibility(View.VISIBLE)
            fragment.isDomainRequired = true
            // This check runs after the field was cleared just above, so it sees the cleared text
            // rather than anything typed before.
            if (TextUtils.isEmpty(
                    fragment.view?.findViewById<DriveEditText>(ViewIds.inputDomainEdittextFwd)!!
                        .getText()
                )
            ) {
                fragment.disableConfirmButton()
            } else {
                fragment.enableConfirmButton()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.expandDomainArrow()
    }
}
