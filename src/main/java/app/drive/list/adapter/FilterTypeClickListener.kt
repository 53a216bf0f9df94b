/*
 * Passes a debounced tap on a filter icon to the adapter's itemClick only when the hosting
 * activity's updateActive accepts its isActive flag, then clears that flag 500 ms later.
 */
package app.drive.list.adapter

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class FilterTypeClickListener(
    private val adapter: FilterTypeAdapter,
    private val position: Int?
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        // The adapter's context must be a BaseActivity, or this cast throws.
        if ((adapter.context as BaseActivity).updateActive(
                (adapter.context as BaseActivity).isActive
            )
        ) {
            adapter.itemClick.invoke(position!!)
            // Clear the activity's active flag again after a short delay
            v.postDelayed({
                (adapter.context as BaseActivity).isActive = false
            }, 500L)
        }
    }
}
