package app.drive.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Base adapter that assumes it is a BoundListAdapter: the view-type and bind callbacks cast this
 * to it.
 */
abstract class BindingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the view type set on the adapter
     */
    override fun getItemViewType(position: Int): Int {
        // Every row reports the same view type, and onCreateViewHolder inflates it as a layout
        // resource id.
        return (this as BoundListAdapter<*>).viewType
    }

    /**
     * Binds the item at the position, the position itself and the attached listener to the item layout
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as BindingViewHolder
        val mAdapter = this as BoundListAdapter<*>
        val item = mAdapter.items!![position] as Any
        // The root view's tag holds the bound index, so code that reads the tag gets the row
        // position.
        holder.binding.root.tag = position
        val listener = mAdapter.recyclerListener
        // Binding variable ids 11, 24 and 12 hold the item, its position and the listener
        holder.binding.setVariable(11, item)
        holder.binding.setVariable(24, position)
        holder.binding.setVariable(12, listener)
        // Runs the bindings now rather than on the next frame, so a recycled row doesn't briefly
        // show the previous item.
        holder.binding.executePendingBindings()
    }

    /**
     * Inflates the layout for each position inside the adapter
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is used directly as the layout resource to inflate.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            viewType,
            parent,
            false
        )

        return BindingViewHolder(
            binding
        )
    }

    /**
     * Wraps the layout inside a viewholder
     */
    internal class BindingViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
}
