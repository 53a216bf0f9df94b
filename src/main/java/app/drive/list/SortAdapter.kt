/*
 * Lists sort options in a dialog and highlights the row at selectedPosition with a tick, a theme
 * background colour and a blue icon tint. A click on a row goes through SortItemClickListener to
 * recycleBin.onSortSelected. The adapter does not change selectedPosition itself, so the highlight
 * moves only when that field is set from outside and the rows are rebound.
 */
package app.drive.list

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import app.ui.sort.SortDialogFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.DriveSortItem

class SortAdapter(
    val recycleBin: SortDialogFragment,
    val sortItems: List<DriveSortItem>,
    sortedPosition: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means no row is highlighted; the init block leaves it at -1 when sortedPosition is -1.
     */
    var selectedPosition: Int = -1

    init {
        if (sortedPosition != -1)
            this.selectedPosition = sortedPosition
    }

    inner class SortViewHolder(view: View, val parent: ViewGroup) : RecyclerView.ViewHolder(view) {
        val sortLayout: LinearLayout = view.findViewById(R.id.llSort)
        val icon: ImageView = view.findViewById(R.id.ivSortIco)
        val selectedIcon: ImageView = view.findViewById(R.id.ivSortSel)
        val nameText: TextView = view.findViewById(R.id.tvSortName)
        /**
         * Captured once, when the holder is created and before any binding, so a recycled row that
         * was highlighted can be put back to the layout's own look.
         */
        val defaultBackground: Drawable.ConstantState? = sortLayout.background?.constantState
        val defaultSelectedVisibility: Int = selectedIcon.visibility
        val defaultIconTint: ColorStateList? = ImageViewCompat.getImageTintList(icon)
    }

    override fun getItemCount(): Int {
        return sortItems.size
    }

    //BindView-->
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SortViewHolder
        val itemLabel = sortItems[position].labelText
        val itemDrawable = sortItems[position].drawable

        val colorStateList = ColorStateList.valueOf(
            DriveHelper.getThemeColor(
                holder.parent.context,
                R.attr.bottom_sheet_icon_color_blue,
                "default"
            )
        )

        holder.nameText.text = itemLabel

        holder.icon.setImageDrawable(itemDrawable)

        // Both branches set visibility, background and tint, so a reused holder never keeps the
        // previous row's highlight.
        if (selectedPosition != -1 && position == selectedPosition) {
            holder.selectedIcon.visibility = View.VISIBLE
            holder.sortLayout.setBackgroundColor(
                DriveHelper.getThemeColor(
                    holder.parent.context,
                    R.attr.bottom_sheet_background_click_color,
                    "default"
                )
            )
            ImageViewCompat.setImageTintList(holder.icon, colorStateList)
        } else {
            holder.selectedIcon.visibility = holder.defaultSelectedVisibility
            // A new drawable is created from the saved constant state so rows do not share one
            // drawable instance; if the layout had no background, this sets it to null.
            holder.sortLayout.background = holder.defaultBackground?.newDrawable()
            ImageViewCompat.setImageTintList(holder.icon, holder.defaultIconTint)
        }

        // The listener carries only the adapter and the position; the caller decides what the
        // position means in sortItems.
        holder.sortLayout.setOnClickListener(SortItemClickListener(this, position))
    }
    //<--

    //CreateView-->
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.dialog_sorting_row, viewGroup, false)

        return SortViewHolder(view, viewGroup)
    }
    //<--

    interface SortListener {
        /**
         * Receives the index into sortItems of the clicked row.
         */
        fun onSortSelected(position: Int)
    }
}
