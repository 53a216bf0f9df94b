/*
 * Shows drive items as rows with a name and folder and file counts, and reports taps by row
 * position through clickListener. Callers replace the public items list, getItemCount reads its
 * size, and onBindViewHolder fills each row from items[position]. Each bound row gets a new
 * QuickAccessClickListener that holds this adapter and that position, so the tap is checked
 * against the hosting activity before clickListener runs.
 */
package app.recent.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveItem

import app.res.view.ids.ViewIds

class QuickAccessAdapter(
    val context: Context?,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<DriveItem> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        position: Int
    ): RecyclerView.ViewHolder {
        val viewHolder =
            LayoutInflater.from(context).inflate(R.layout.listitem_quick_access, parent, false)
        return QuickAccessViewHolder(viewHolder)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: QuickAccessViewHolder = viewHolder as QuickAccessViewHolder
        // Marking the holder as not recyclable stops RecyclerView from reusing this row view for
        // other positions while it is in this state.
        holder.setIsRecyclable(false)
        // The name uses shareRootMrkNm and falls back to objtNm when that is null; drive, extra
        // and children must be non-null here, or the !! operators throw a NullPointerException.
        holder.nameView.text = items[position].drive!!.shareRootMrkNm ?: items[position].drive!!.objtNm
        // The folder count is followed by a comma, so an item with 3 folders and 5 files shows
        // "3," and "5" in two separate views.
        holder.folderCountView.text = "${items[position].extra!!.children!!.folder},"
        holder.filesCountView.text = items[position].extra!!.children!!.file.toString()
        holder.itemLayout.setOnClickListener(QuickAccessClickListener(this, position))
    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class QuickAccessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.nameTV)
        val itemLayout: LinearLayout = itemView.findViewById(ViewIds.item)
        val folderCountView: TextView = itemView.findViewById(ViewIds.folderCountTV)
        val filesCountView: TextView = itemView.findViewById(ViewIds.filesCountTV)
    }
}
