/*
 * Lists DriveItems as search-location rows and shades each row's background by its isSelected
 * flag. Row taps report "select" and more-icon taps report "item_click" to the ActionListener,
 * using the holder's current adapter position and gated by the activity's updateActive check. The
 * selectedIds list is filled from outside and consumed during binding. When the row whose object
 * id matches the first entry is bound, that entry is removed, FileListListener receives the
 * shortened list, and an action is reported for that row.
 */
package app.drive.longclick.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.filelist.FileListListener
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.common.DriveItem

class SearchLocationAdapter(
    val context: Context?,
    private val actionListener: ActionListener?,
    val driveItems: MutableList<DriveItem>,
    private val searchLocationInterface: FileListListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable; onBindViewHolder removes entries from its head, so its contents change
     * as rows are bound.
     */
    var selectedIds = ArrayList<String>()

    override fun getItemCount(): Int {
        return driveItems.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SearchLocationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_search_location,
                parent,
                false
            )
        )

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SearchLocationViewHolder
        val item = driveItems[position]

        // isSelected is only read here; this adapter never changes it.
        if (item.isSelected) {
            viewHolder.topLayout.setBackgroundResource(R.drawable.more_item_click_fill)
        } else {
            viewHolder.topLayout.setBackgroundResource(R.drawable.more_item_click_background)
        }

        // Example: with ["A"], binding the row whose objtId is "A" empties the list, reports the
        // empty list and sends "select". With ["A","B"], binding that row drops "A", reports ["B"]
        // and sends "item_click"; "B" is handled only when its own row is bound later.
        if (selectedIds.size == 1) {

            if (selectedIds[0] == item.drive?.objtId) {

                selectedIds.clear()
                searchLocationInterface.onFileListChanged(selectedIds)
                actionListener?.performAction("select", holder.adapterPosition)
            }
        } else if (selectedIds.size > 1) {
            if (selectedIds[0] == item.drive?.objtId) {
                selectedIds.removeAt(0)

                searchLocationInterface.onFileListChanged(selectedIds)
                actionListener?.performAction("item_click", holder.adapterPosition)
            }
        }

        // Only the name is bound; moreIcon keeps whatever the layout gives it.
        viewHolder.nameText.text = item.drive?.objtNm
    }

    inner class SearchLocationViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        var topLayout = view.findViewById<LinearLayout>(ViewIds.topLayout)
        var moreIcon = view.findViewById<ImageView>(ViewIds.more)
        var nameText = view.findViewById<TextView>(ViewIds.filesNameTV)

        /**
         * Listeners are attached once per holder and read holder.adapterPosition at tap time, so a
         * recycled holder reports the row it currently shows.
         */
        init {

            topLayout.setOnClickListener(SearchLocationRowClickListener(this@SearchLocationAdapter, this))
            moreIcon.setOnClickListener(SearchLocationMoreClickListener(this@SearchLocationAdapter, this))
        }
    }

    // Click listener for the row; reports a "select" action.
    class SearchLocationRowClickListener(
        private val adapter: SearchLocationAdapter,
        private val holder: SearchLocationViewHolder
    ) : DebouncedClickListener() {

        companion object {
            private fun resetClickLock(adapter: SearchLocationAdapter) {
                (adapter.context as BaseActivity).isActive = false
            }
        }

        override fun onSingleClick(v: android.view.View) {
            if ((adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)) {
                // Both listeners share the activity's isActive flag, which is cleared 500 ms after
                // an accepted tap.
                adapter.actionListener?.performAction("select", holder.adapterPosition)
                v.postDelayed({ resetClickLock(adapter) }, 500)

            }
        }
    }

    // Click listener for the more icon; reports an "item_click" action.
    class SearchLocationMoreClickListener(
        private val adapter: SearchLocationAdapter,
        private val holder: SearchLocationViewHolder
    ) : DebouncedClickListener() {

        companion object {
            private fun resetClickLock(adapter: SearchLocationAdapter) {
                (adapter.context as BaseActivity).isActive = false
            }
        }

        override fun onSingleClick(v: android.view.View) {
            if ((adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)) {
                // Reports "item_click", the same action name that onBindViewHolder sends when it
                // consumes an entry from a list of more than one.
                adapter.actionListener?.performAction("item_click", holder.adapterPosition)
                v.postDelayed({ resetClickLock(adapter) }, 500)

            }
        }
    }
}
