/*
 * Shows recent activity grouped into titled sections, one row per section, each row holding its
 * own vertical RecyclerView backed by a new RecentActivityAdapter. Section order comes from
 * sectionHeaders, while itemList maps each header to its entries. The row count is the map's size,
 * so sectionHeaders must hold at least that many names or get throws. The first section also shows
 * a view-only notice built from viewableDays.
 */
package app.recent.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.RecentActivityData

class RecentSectionAdapter(
    private val context: Context,
    private val viewOnly: Boolean,
    var itemList: HashMap<String, ArrayList<RecentActivityData>>,
    private val listener: RecentActivityAdapter.ItemClickCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Inserted into the can_view_n_days string for the notice above the first section, read each
     * time position 0 is bound.
     */
    var viewableDays:String? = null
    var sectionHeaders = ArrayList<String>()
    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as SectionHolder
        // Only position 0 shows the notice; other rows hide it explicitly so a recycled holder
        // does not keep it.
        if(position == 0) {
            holder.viewOnlyLayout.visibility = View.VISIBLE
            holder.viewOnlyText.text = context.getString(R.string.can_view_n_days,viewableDays)

        }else{
            holder.viewOnlyLayout.visibility = View.GONE
        }
        // Looks up the header for this position, then its entries. A header with no map entry or
        // an empty list is skipped, leaving the row's name and nested list as they were.
        val sectionName = sectionHeaders.get(position)
        val sectionItems: ArrayList<RecentActivityData>? = itemList[sectionName]
        if (sectionItems != null) {
            if(sectionItems.size>0){
                holder.sectionName.text = sectionName
                // A new layout manager and adapter are created on every bind, passing viewOnly and
                // the shared click callback down to the nested rows.
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                holder.itemRecyclerView.layoutManager = layoutManager
                val itemListDataAdapter = RecentActivityAdapter(context,viewOnly, sectionItems,listener)
                holder.itemRecyclerView.adapter = itemListDataAdapter
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.recent_item_section,
            parent, false)
        return SectionHolder(view)
    }

    inner class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sectionName: TextView = itemView.findViewById<TextView>(R.id.tvSectionName)
        val itemRecyclerView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.item_recycler_view)
        val viewOnlyLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.rlViewOnly)
        val viewOnlyText: TextView = itemView.findViewById<TextView>(R.id.tvViewOnly)
    }


}
