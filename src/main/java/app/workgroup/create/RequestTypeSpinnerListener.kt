/*
 * Records the request-type spinner's choice in the fragment's selectedSize. On any selection event
 * it also sets the spinner's arrow label to open and marks approverTouched.
 */
package app.workgroup.create

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.lansabex.brity.drive.fragment.createworkgroup.WorkGpCreateFragment
import app.res.view.ids.ViewIds

internal class RequestTypeSpinnerListener(private val fragment: WorkGpCreateFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes sizeOptions directly, so its order must match the spinner's items; a null
        // sizeOptions leaves selectedSize null.
        fragment.selectedSize = fragment.sizeOptions?.get(position)
        fragment.setArrowOpen(fragment.view?.findViewById<TextView>(ViewIds.spinnerTextView))
        // Both callbacks set this, so approverTouched becomes true at the first selection event,
        // including the one a spinner fires for its initial item.
        fragment.approverTouched = true
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.setArrowOpen(fragment.view?.findViewById<TextView>(ViewIds.spinnerTextView))
        fragment.approverTouched = true
    }


}
