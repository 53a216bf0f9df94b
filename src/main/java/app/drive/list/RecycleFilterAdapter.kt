/*
 * Shows a checkbox list of type filters whose first row stands for all types, and turns the
 * checked rows into a request code. updateSelection in init fills selectedMap.
 * FilterItemClickListener then edits selectedMap and the rows' selected flags and calls
 * notifyDataSetChanged, and onBindViewHolder redraws each row from that state.
 */
package app.drive.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.crash.Constants
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.FilterModel
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment

class RecycleFilterAdapter(
    val fragment: RecycleFilterFragment,
    var filters: ArrayList<FilterModel>,
    var preSelectedMap: HashMap<Int, Boolean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The value 1 forces the first row to draw as all selected; -1 is set by clicks on the other
     * rows.
     */
    var selectionMode: Int = 0
    var selectedMap: HashMap<Int, Boolean> = HashMap()

    init {
        // Called with the defaults, so a non-empty preSelectedMap is restored; otherwise every row
        // after the first is selected.
        this.updateSelection()
    }

    /**
     * Updates the selection, either by resetting it or by restoring the pre-selected map
     */
    fun updateSelection(isRefresh: Boolean = true, position: Int = -1) {
        if (position == 1) {
            this.selectionMode = position
            resetSelection()
        } else if (preSelectedMap.size > 0 && isRefresh) {
            // Shares the map instance rather than copying it, so clicks that edit selectedMap also
            // edit preSelectedMap.
            selectedMap = preSelectedMap
        } else {
            resetSelection()
        }
    }

    /**
     * Selects every item after the first and re-creates the filter list with all items selected
     */
    fun resetSelection() {
        selectedMap.clear()

        val av: ArrayList<FilterModel> = ArrayList()

        // With three rows (all, folders, files), selectedMap ends as {1, 2} and every copied row
        // has selected = true.
        for (i in 0 until filters.size) {
            if (i > 0)
                selectedMap[i] = true

            av.add(
                FilterModel(
                    filters[i].name,
                    true,
                    filters[i].filterType,
                )
            )
        }

        this.filters = av
    }

    /**
     * Builds the request code from the selected filters
     */
    fun buildRequestCode(): String {

        val builder = StringBuilder()

        // Key 0 survives only when selectedMap has one entry per row.
        if (selectedMap.containsKey(0) && selectedMap.size < filters.size)
            selectedMap.remove(0)

        // Example: {1} gives FOLDER, {2} gives FILE, and {1, 2} visited in that order writes
        // FOLDER and then replaces it with the all-types constant, because the builder is no
        // longer empty.
        for (entry in selectedMap) {
            when (entry.key) {
                0 -> {
                    builder.append(Constants.actionAll)//Constant
                    break
                }
                1 -> builder.append("FOLDER")
                2 -> if (builder.isNotEmpty()) {
                    builder.delete(0, builder.length)
                    builder.append(Constants.actionAll)//Constant
                } else
                    builder.append("FILE")
            }
        }

        return builder.toString()
    }

    inner class FilterViewHolder(view: View, viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.cbFilterType)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    //BindView-->
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as FilterViewHolder
        val filterItem = filters[position].name
        val isFilterSelected = filters[position].selected

        holder.checkBox.text = filterItem
        holder.checkBox.isChecked = true

        if (position == 0) {
            holder.checkBox.isChecked = true
            holder.checkBox.isFocusable = false
            holder.checkBox.setOnClickListener(null)
            holder.checkBox.setOnCheckedChangeListener(null)
            filters[position].selected = true

            // With two types, fewer than two entries means one is unchecked. For example, after
            // files is unchecked, selectedMap is {1}, the first row's flag was cleared by the
            // click, and the row draws as indeterminate.
            if (selectionMode != 1 && (!isFilterSelected || selectedMap.size < 2))
                holder.checkBox.setButtonDrawable(R.drawable.ic_checkbox_indeterminate)
            else
                holder.checkBox.setButtonDrawable(R.drawable.round_selected)

        } else {
            if (isFilterSelected) {
                holder.checkBox.setButtonDrawable(R.drawable.round_selected)
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_dis)
            }
        }

        // Set again on every bind, so the listener always carries this row's current position and
        // selected state.
        holder.checkBox.setOnClickListener(FilterItemClickListener(position, holder, this, isFilterSelected))

    }
    //<--

    //CreateView-->
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycle_row_filter_sorting, viewGroup, false)

        return FilterViewHolder(view, viewGroup)
    }
    //<--

    interface FilterChangeListener {
        /**
         * Receives the clicked position and the adapter's live selectedMap.
         */
        fun onFilterChanged(position: Int, selectionMap: HashMap<Int, Boolean>)
    }
}
