/*
 * Supplies the spinner with one row per ReasonModel, each showing only that model's message. It
 * recycles rows through a tag-held view holder so each row's TextView is looked up once.
 */
package app.share.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.ReasonModel

class ReasonSpinnerAdapter(private val reasons: ArrayList<ReasonModel>) : BaseAdapter() {
    override fun getCount(): Int {
        return reasons.size
    }

    override fun getItem(position: Int): Any {
        return reasons[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so callers cannot tell items apart by id and must use the
        // position instead.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ReasonViewHolder
        val view: View?
        if (convertView == null) {
            holder = ReasonViewHolder()
            val inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(R.layout.row_reason_spinner_drop_down, parent, false)
            holder.messageView = view.findViewById(R.id.tvMessage)
            view.tag = holder
        } else {
            holder = convertView.tag as ReasonViewHolder
            view = convertView
        }
        val model = reasons[position]
        holder.messageView.text = model.message

        return view!!
    }

    inner class ReasonViewHolder {
        lateinit var messageView: TextView
    }
}
