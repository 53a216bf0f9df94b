/*
 * Handles a debounced tap on a notification row. If the activity's updateActive accepts the tap,
 * the row position goes to the adapter's clickListener, and 500 ms later the activity's isActive
 * is set back to false.
 */
package e.g.a.a.notification

import android.view.View
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.ui.click.DebouncedClickListener

class NotificationClickHandler(private val adapter: NotificationAdapter, private val position: Int) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        val context = adapter.context as BaseActivity
        if(context.updateActive(context.isActive)){
            adapter.clickListener(position)
            v.postDelayed({
                resetClickBlock(adapter)
            }, 500)
        }
    }

    private fun resetClickBlock(adapter: NotificationAdapter) {
        val context = adapter.context as BaseActivity
        context.isActive = false
    }
}
