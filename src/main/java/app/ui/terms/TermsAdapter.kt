/*
 * Shows TermsAndConditionData entries as dropdown rows, each labelled with the privacy policy text
 * and its modified date. Each bind reads the entry's isSelected and isLastElement flags. Callers
 * change those flags and rebind the rows to update the tick, the background and the divider. Taps
 * go through TermsItemClickListener to mListener with the row's position.
 */
package app.ui.terms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.policy.TermsAndConditionData

import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveHelper
import app.media.files.DateUtils

class TermsAdapter(private val context: Context, var listItemsTxt: ArrayList<TermsAndConditionData>, val mListener: ActionListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listItemsTxt.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val holder = viewHolder as TermsViewHolder

        // termsRegDt must be non-null. A yyyy-MM-dd HH:mm:ss.SSS timestamp is cut to its
        // yyyy-MM-dd part. If reformatDate returns null, the date part is empty and the label ends
        // with a space and ")".
        val labelBuilder = StringBuilder()
            .append(context.getString(R.string.privacy_policy))
            .append(" (")
            .append(context.getString(R.string.modified_on)).append(" ")
            .append(DateUtils.reformatDate(listItemsTxt[position].termsRegDt!!, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd") ?: "")
            .append(")")
        val label = labelBuilder.toString()
            holder!!.label.text = label

        // Both branches set the tick and the background, so a reused holder never keeps the state
        // of the previous row.
        if (listItemsTxt[position].isSelected) {
            holder.tick.visibility = View.VISIBLE
            holder.background.setBackgroundColor(DriveHelper.getThemeColor(context, R.attr.bottom_sheet_background_click_color, "default"))
        } else {
            holder.tick.visibility = View.INVISIBLE
            holder.background.setBackgroundColor(DriveHelper.getThemeColor(context, R.attr.bottom_sheet_background_color, "default"))
        }

        // Only the entry flagged isLastElement shows its divider; every other row hides it with
        // GONE.
        if (listItemsTxt[position].isLastElement) {
            holder.divider.visibility = View.VISIBLE
        }else{
            holder.divider.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(TermsItemClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return TermsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_drop_down_menu, parent, false))
    }

    inner class TermsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val background: RelativeLayout = itemView.findViewById(R.id.relSpBackground)
        val label: TextView = itemView.findViewById(R.id.txtDropDownLabel)
        val tick: ImageView = itemView.findViewById(R.id.imgTick)
        val divider: View = itemView.findViewById(R.id.view_divider)
    }
}
