package app.drive.list

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R

/**
 * The click listener for the reason adapter, that handles the onclick for the multiple selection
 *
 * @param position Int the index position
 * @param holder ReasonViewHolder
 * @param adapter ReasonFilterAdapter
 * @param isFilterSelected Boolean
 */
class ReasonItemClickListener(
    private val position: Int,
    private val holder: ReasonFilterAdapter.ReasonViewHolder,
    private val adapter: ReasonFilterAdapter,
    private val isFilterSelected: Boolean
) : DebouncedClickListener() {

    /**
     * Handles the check box item click events based on the condition for the filter list update from UI,
     * and passes the selected indexes to the fragment.
     */
    override fun onSingleClick(view: View) {
        // isFilterSelected is the state at bind time. notifyDataSetChanged rebinds, so the next
        // click sees the new state.
        when (position) {
            //if first index item selected
            0 -> {
                holder.checkBox.isChecked = true
                holder.checkBox.isFocusable = false
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_dis)
                adapter.filters[position].selected = true
                // Clearing the pre-selected map, together with isRefresh false, makes
                // updateSelection fall through to resetSelection, which selects every row.
                adapter.preSelectedMap.clear()
                adapter.updateSelection(false)
                adapter.notifyDataSetChanged()
            }

            //if any item other than the first index selected
            else -> {
                // Any row past 0 sets mode -1, so bind no longer forces row 0 to fully selected.
                adapter.selectionMode = -1

                if (adapter.selectedMap.size >= 1) {
                    if (isFilterSelected) {
                        // Unchecking the only selected row selects everything again instead of
                        // leaving none.
                        if (adapter.selectedMap.size == 1) {
                            adapter.updateSelection(false)
                        } else {
                            adapter.selectedMap.remove(position)
                            // Row 0 is marked not selected so that its next bind draws it
                            // indeterminate.
                            adapter.filters[0].selected = false
                            adapter.filters[position].selected = false
                            holder.checkBox.setButtonDrawable(R.drawable.checkbox_dis)
                        }
                    } else {
                        adapter.selectedMap[position] = true
                        adapter.filters[position].selected = true
                        holder.checkBox.setButtonDrawable(R.drawable.round_selected)
                    }
                } else
                    adapter.updateSelection(false)

                adapter.notifyDataSetChanged()
                // The fragment receives the adapter's own map, so later clicks change what it
                // holds.
                adapter.fragment.onReasonChanged(position, adapter.selectedMap)
            }
        }
    }
}
