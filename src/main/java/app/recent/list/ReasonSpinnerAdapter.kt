/*
 * Supplies spinner rows for a list of ReasonModel entries. Each row is inflated from
 * row_reason_spinner_drop_down and shows the entry's message.
 */
package app.recent.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.ReasonModel
import java.util.ArrayList

class ReasonSpinnerAdapter(val context: Context, val arrayList: ArrayList<ReasonModel>) :
    BaseAdapter() {
    override fun getCount(): Int = arrayList.size

    /**
     * Returns the position itself, not the ReasonModel, so callers that read the selected item get
     * an Int index into arrayList.
     */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call, and convertView is never reused.
        val row = LayoutInflater.from(context).inflate(R.layout.row_reason_spinner_drop_down, parent, false)
        val textView = row.findViewById<TextView>(R.id.tvMessage)
        textView.text = arrayList[position].message

        return row
    }
}
