/*
 * Supplies approver names to a spinner in WorkGpCreateFragment. Each drop-down row shows one name
 * and reports a tap straight to the fragment's onApproverSelected. The closed spinner shows a
 * fixed inflated layout.
 */
package app.workgroup.create

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.createworkgroup.WorkGpCreateFragment

class ApproverAdapter(
    private val mFragment: WorkGpCreateFragment,
    @param:SuppressLint("SupportAnnotationUsage") private var list: List<String>
) : ArrayAdapter<String>(mFragment.requireContext(), 0, list) {
    /**
     * Has the same signature as the fragment's onApproverSelected, which this adapter calls
     * directly rather than through this interface.
     */
    interface ApproverSelectListener {
        fun onApproverSelected(position: Int, item: String)
    }

    @SuppressLint("NewApi")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast throws ClassCastException if the base drop-down view is not a TextView.
        val layout = super.getDropDownView(position, convertView, parent) as TextView
        val item = list[position]
        // A recycled row gets a new listener on each bind, so a tap reports the position and item
        // of its current binding.
        layout.setOnClickListener {
            mFragment.onApproverSelected(
                position,
                item
            )
        }
        layout.text = item
        return layout
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            // Reuses convertView when one is given. The returned view is never bound to an item,
            // so the closed spinner shows the layout's own content for every position.
            convertView = LayoutInflater.from(context).inflate(
                R.layout.inflate_drop_down,
                parent, false
            )
        }
        return convertView!!
    }
}
