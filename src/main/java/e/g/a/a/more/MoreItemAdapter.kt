/*
 * Shows MoreItem entries as rows of a RecyclerView list: onCreateViewHolder inflates row_more_item
 * into a MoreItemViewHolder, and onBindViewHolder fills the label, icon, selection background and
 * tick from items at that position. A tap on a row goes through a MoreItemClickHandler, which
 * passes the bound position to the OnMoreItemSelectedListener given at construction.
 */
package e.g.a.a.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem

class MoreItemAdapter(
    private val context: Context,
    private val items: ArrayList<MoreItem>,
    private val callback: OnMoreItemSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the position of the tapped row. The adapter never changes selected itself, so a new
     * selection shows only after items change and the rows are rebound.
     */
    interface OnMoreItemSelectedListener {
        fun onItemClick(position: Int)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates MoreItemViewHolder.
        val h = holder as MoreItemViewHolder
        val item = items[position]
        val moreItemName  = h.rootView.findViewById<TextView>(R.id.itemLabel)
        val moreItemIcon = h.rootView.findViewById<ImageView>(R.id.itemIcon)
        val moreItemLL = h.rootView.findViewById<LinearLayout>(R.id.linBottomSheet)
        val moreItemTick = h.rootView.findViewById<ImageView>(R.id.tickIv)

        moreItemName.text = item.name
        // An icon value of -1 marks an item with no icon, so the view is hidden instead of given a
        // background resource.
        if (item.icon == -1) {
            moreItemIcon.visibility = View.GONE
        } else {
            moreItemIcon.visibility = View.VISIBLE
            moreItemIcon.setBackgroundResource(item.icon)
        }
        if (item.selected) {
            // Theme colors are read through BaseApplication.currentActivity, which must be
            // non-null while binding or the !! throws.
            moreItemLL.setBackgroundColor(DriveHelper.getThemeColor(BaseApplication.currentActivity!!,R.attr.bottom_sheet_background_click_color,"default"))
            moreItemTick.visibility = View.VISIBLE
        } else {
            moreItemLL.setBackgroundColor(DriveHelper.getThemeColor(BaseApplication.currentActivity!!,R.attr.bottom_sheet_background_color,"default"))
            moreItemTick.visibility = View.GONE
        }

        // The handler captures the position at bind time, and that value is what later reaches
        // onItemClick.
        moreItemLL.setOnClickListener(MoreItemClickHandler(callback, position))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return MoreItemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_more_item,
                viewGroup,
                false
            )
        )
    }

    class MoreItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
