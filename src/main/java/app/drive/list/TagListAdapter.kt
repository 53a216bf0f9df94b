/*
 * Shows tag strings in a RecyclerView, each with an optional close icon. Binding sets only the
 * text. Each holder's init wires all clicks once, using the adapter's removable flag and listener.
 * A close tap reports the row's current position to the IntListener. A text tap opens a bottom
 * sheet with the tag's full text.
 */
package app.drive.list

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.res.view.ids.ViewIds
import e.g.a.a.g.manage.IntListener

/**
 * items drives both the row count and the bound text. removable decides for every row whether the
 * close icon shows.
 */
class TagListAdapter(
    var items: List<String>,
    val removable: Boolean = false,
    val listener: IntListener? = null,
    flag: Boolean?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Counts inflated holders. It only rises in onCreateViewHolder and is never reset, so it does
     * not track rows that are recycled away.
     */
    var viewHolderCount = 0
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns TagViewHolder for the single
        // view type.
        val viewHolder = holder as TagViewHolder
        viewHolder.textView.text = items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflaterView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_tag,
            parent,
            false
        )
        viewHolderCount++
        return TagViewHolder(inflaterView, parent)
    }

    inner class TagViewHolder(itemView: View, parent: ViewGroup) :
        RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tvText)
        val closeButton: ImageView = itemView.findViewById(R.id.ibClose)

        /**
         * Listeners are attached here once per holder rather than in each bind, so they must read
         * the position and text at tap time.
         */
        init {
            if (removable) {
                closeButton.visibility = View.VISIBLE
                closeButton.setOnClickListener(object : DebouncedClickListener() {
                    override fun onSingleClick(v: View) {
                        // The position is read on tap, not captured, so it stays correct after
                        // rows shift. NO_POSITION appears while the holder is detached or a layout
                        // is pending.
                        val pos = adapterPosition
                        if (pos == RecyclerView.NO_POSITION) return
                        listener?.onIntValue(pos)
                    }
                })
            } else {
                closeButton.visibility = View.GONE
                textView.setPadding(0, 3, -1, 3)
            }
            textView.setOnClickListener(
                TagTextDialogListener(
                    parent,
                    this
                )
            )
            // Limit the tag width to 78% of the screen width
            textView.maxWidth = (78 * Resources.getSystem().displayMetrics.widthPixels /100)
        }

        /**
         * Holds the row's holder so the dialog shows whatever text is bound when tapped, not when
         * the listener was made.
         */
        inner class TagTextDialogListener(
            private val group: ViewGroup,
            private val holder: TagViewHolder
        ) : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // A fresh dialog is built on every tap. Because it is not cancelable, only the OK
                // button closes it.
                val dialog = BottomSheetDialog(group.context, 0)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.view_bottom_sheet_custom_dialog)
                // Widens the sheet to full width. The !! throws if the dialog has no window.
                dialog.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                dialog.setCancelable(false)
                // Each lookup uses ?., so a view missing from the layout is skipped silently
                // instead of crashing.
                dialog.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
                dialog.findViewById<TextView>(ViewIds.dialogTextview)?.text =
                    holder.textView.text.toString()
                dialog.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
                // The negative button is reused as the only visible button, labelled OK, while the
                // positive button is hidden.
                dialog.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility = View.VISIBLE
                dialog.findViewById<Button>(ViewIds.dialogNegativeButton)?.text = group.context.getString(R.string.Ok)
                dialog.findViewById<Button>(ViewIds.dialogPositiveButton)?.visibility = View.GONE
                dialog.findViewById<Button>(ViewIds.dialogNegativeButton)?.setOnClickListener {
                    dialog.dismiss()
                }
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }
    }

}
