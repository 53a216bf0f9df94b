/*
 * Keeps the language drop-down's arrow text view on the open-arrow drawable; both callbacks set
 * the same drawable, whether the spinner reports a selection or loses one.
 */
package app.auth.forgotpassword

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.lansabex.brity.drive.R
import app.res.view.ids.ViewIds

class DomainLanguageListener(private val fragment: FindPasswordFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?, view: View?, position: Int,
        id: Long
    ) {
        // The !! throws a NullPointerException if the fragment has no view yet or the layout lacks
        // this id.
        val arrowView =
            fragment.view?.findViewById<TextView>(ViewIds.languageTextViewNew)!!
        arrowView.setBackground(
            fragment.getResources()
                .getDrawable(R.drawable.ic_arrow_dropdown_open)
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        val arrowView =
            fragment.view?.findViewById<TextView>(ViewIds.languageTextViewNew)!!
        arrowView.setBackground(
            fragment.getResources()
                .getDrawable(R.drawable.ic_arrow_dropdown_open)
        )
    }
}
