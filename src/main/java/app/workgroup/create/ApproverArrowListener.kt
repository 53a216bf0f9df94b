/*
 * Keeps the approver spinner's arrow label in its open state after any selection, or when the
 * selection is lost, by calling the fragment's setArrowOpen.
 */
package app.workgroup.create

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.lansabex.brity.drive.fragment.createworkgroup.WorkGpCreateFragment
import app.res.view.ids.ViewIds

internal class ApproverArrowListener(private val fragment: WorkGpCreateFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The safe call passes null to setArrowOpen when the fragment has no view.
        fragment.setArrowOpen(fragment.view?.findViewById<TextView>(ViewIds.approverTextView))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        fragment.setArrowOpen(fragment.view?.findViewById<TextView>(ViewIds.approverTextView))
    }


}
