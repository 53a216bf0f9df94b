/*
 * Shows a checkbox list of reasons whose first row stands for all of them, keeps the checked rows
 * in selectedMap keyed by position, and turns that map into a comma-separated reason code. The
 * init block fills selectedMap through updateSelection. ReasonItemClickListener then edits
 * selectedMap and the rows' selected flags and calls notifyDataSetChanged, so onBindViewHolder
 * redraws every row from those two states. buildRequestCode reads selectedMap and may also remove
 * key 0 from it.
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

class ReasonFilterAdapter(
    val fragment: RecycleFilterFragment,
    var filters: ArrayList<FilterModel>,
    var preSelectedMap: HashMap<Int, Boolean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, becomes 1 after updateSelection(position = 1), and is set to -1 by a click on
     * any row after the first; only the value 1 changes the first row's drawable.
     */
    var selectionMode: Int = 0
    /**
     * Keys are row positions of checked reasons and values are only ever set to true, so only
     * whether a key is present matters.
     */
    var selectedMap: HashMap<Int, Boolean> = HashMap()

    init {
        this.updateSelection()
    }

    /**
     * Updates the selection, either by resetting it or by restoring the pre-selected map
     */
    fun updateSelection(isRefresh: Boolean = true, position: Int = -1) {
        // Position 1 forces a full reset and records selectionMode 1, so the first row is drawn as
        // all selected.
        if (position == 1) {
            this.selectionMode = position
            resetSelection()
        } else if (preSelectedMap.size > 0 && isRefresh) {
            // Both fields then refer to the same map, so later edits through selectedMap also
            // change preSelectedMap; the rows' selected flags are not touched here.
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
        // Rows are copied into a new list with selected = true rather than flagged in place, so
        // filters points to a fresh list afterwards; with four rows, selectedMap ends as {1, 2,
        // 3}.
        val av: ArrayList<FilterModel> = ArrayList()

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
     * Builds the request code from the selected reasons
     */
    fun buildRequestCode(): String {

        val builder = StringBuilder()
        var reasonCount = 0

        // Key 0 is kept only when selectedMap has as many entries as there are rows.
        if (selectedMap.containsKey(0) && selectedMap.size < filters.size)
            selectedMap.remove(0)

        // Keys are visited in the map's iteration order, and a comma is added before reasons 2 and
        // 3 only when text is already present; for example, {1, 3} gives DTEMPORARY,DCPGS.
        for (entry in selectedMap) {
            when (entry.key) {
                0 -> {
                    builder.append(Constants.actionAll)//Constant
                    break
                }
                1 -> {
                    builder.append("DTEMPORARY")
                    reasonCount++
                }
                2 -> if (builder.isNotEmpty()) {
                    builder.append(",")
                    builder.append("DPRSRVEXP")
                    reasonCount++
                } else
                    builder.append("DPRSRVEXP")
                3 -> if (builder.isNotEmpty()) {
                    builder.append(",")
                    builder.append("DCPGS")
                    reasonCount++
                } else
                    builder.append("DCPGS")
            }
        }

        // Reaches 3 only when keys 1, 2 and 3 each took their counted branch, for example {1, 2,
        // 3} visited in that order; the text is then replaced by the all-reasons constant.
        if (reasonCount == 3) {
            builder.delete(0, builder.length)
            builder.append(Constants.actionAll)//Constant
        }

        return builder.toString()
    }

    inner class ReasonViewHolder(view: View, viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.cbFilterType)
    }

    override fun getItemCount(): Int {
        return filters.size
    }

    //BindView-->
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ReasonViewHolder
        val filterItem = filters[position].name
        val isFilterSelected = filters[position].selected

        holder.checkBox.text = filterItem
        // Every row is drawn checked, so whether a row counts as selected is shown only by its
        // button drawable.
        holder.checkBox.isChecked = true

        if (position == 0) {
            holder.checkBox.isChecked = true
            holder.checkBox.isFocusable = false
            holder.checkBox.setOnClickListener(null)
            holder.checkBox.setOnCheckedChangeListener(null)
            filters[position].selected = true

            // isFilterSelected was read before the flag was set above, so a first row whose flag
            // was cleared by a click draws as indeterminate; with three reasons, fewer than three
            // entries means not all of them are chosen.
            if (selectionMode != 1 && (!isFilterSelected || selectedMap.size < 3))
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

        // Each bind creates a new listener that holds this row's position and the selected state
        // read above, replacing the listener from the previous bind.
        holder.checkBox.setOnClickListener(
            ReasonItemClickListener(
                position,
                holder,
                this,
                isFilterSelected
            )
        )
    }
    //<--

    //CreateView-->
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.recycle_row_filter_sorting, viewGroup, false)

        return ReasonViewHolder(view, viewGroup)
    }
    //<--

    interface ReasonChangeListener {
        /**
         * ReasonItemClickListener passes the adapter's own selectedMap instance, not a copy.
         */
        fun onReasonChanged(position: Int, selectionMap: HashMap<Int, Boolean>)
    }
}
