/*
 * Shows filter types in a RecyclerView, each row as an icon and a label. Callers pass the list to
 * replace, which redraws every row. onBindViewHolder picks each icon by comparing the type's name
 * with localized strings from the context. It also attaches a FilterTypeClickListener holding that
 * row's position, and a tap ends in itemClick with that position.
 */
package app.drive.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.FilterType

class FilterTypeAdapter(
    val context: Context,
    val itemClick: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list passed to replace by reference, so later changes the caller makes to it
     * appear on the next rebind.
     */
    var filterTypes: MutableList<FilterType> = ArrayList()

    /** Shows the given types in place of the current ones. */
    fun replace(items: MutableList<FilterType>) {
        filterTypes = items
        // Rebinds every row, since the whole list reference is swapped rather than single items.
        notifyDataSetChanged()
    }

    override fun getItemCount() = filterTypes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterTypeViewHolder).run {
            // A selected type always shows the same icon whatever its name; only unselected rows
            // get a type-specific icon.
            if (filterTypes[position].isSlected) {
                icon.setImageResource(R.drawable.ic_body_file_all_type)
            } else {
                // Names are matched against strings resolved through the context, so they must
                // come from the same localized resources; e.g. a name equal to
                // getString(R.string.PDF) gets the pdf icon.
                when (filterTypes[position].name) {
                    context.getString(R.string.All) -> icon.setImageResource(R.drawable.ic_body_file_all)
                    context.getString(R.string.Word) -> icon.setImageResource(R.drawable.ic_body_file_doc)
                    context.getString(R.string.excel) -> icon.setImageResource(R.drawable.ic_body_file_xls)
                    context.getString(R.string.Powerpoint_name) -> icon.setImageResource(R.drawable.ic_body_file_ppt)
                    context.getString(R.string.PDF) -> icon.setImageResource(R.drawable.ic_body_file_pdf)
                    context.getString(R.string.image) -> icon.setImageResource(R.drawable.ic_body_file_img)
                    context.getString(R.string.note_name) -> icon.setImageResource(R.drawable.ic_body_file_txt)
                    context.getString(R.string.Hwp_name) -> icon.setImageResource(R.drawable.ic_body_file_hangul)
                    context.getString(R.string.etc_upper) -> icon.setImageResource(R.drawable.ic_body_file_etc)
                    context.getString(R.string.Graphic) -> icon.setImageResource(R.drawable.ic_body_graphic_round)
                    context.getString(R.string.Video) -> icon.setImageResource(R.drawable.ic_body_file_video)
                    context.getString(R.string.Zip_name) -> icon.setImageResource(R.drawable.ic_body_file_zip)
                    context.getString(R.string.Web) -> icon.setImageResource(R.drawable.ic_body_ile_html)
                    context.getString(R.string.folder) -> icon.setImageResource(R.drawable.ic_body_file_folder)
                }
            }
            label.text = filterTypes[position].name
            // A new listener is built on each bind, so it carries the position this holder
            // currently shows.
            icon.setOnClickListener(FilterTypeClickListener(this@FilterTypeAdapter, position))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = FilterTypeViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.filter_type_select_item,
            parent,
            false
        )
    )

    inner class FilterTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        val icon: ImageView = view.findViewById(ViewIds.selectimage)
        val label: TextView = root.findViewById(ViewIds.nameitem)
    }
}
