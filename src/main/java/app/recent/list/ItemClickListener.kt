/*
 * Gates a debounced tap through the host BaseActivity. If updateActive accepts the activity's
 * current isActive flag, the stored position goes to the adapter's clickListener.
 */
package app.recent.list

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class ItemClickListener(private val adapter: RecentFilesAdapter, private val position: Int) :
    DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        val click =
            (adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)
        if (click) {
            adapter.clickListener.invoke(position)

            // The view's handler clears isActive 500 ms later, so the next accepted tap waits at
            // least that long.
            v.postDelayed({
                resetClickLock(adapter)
            }, 500)
        }
    }

    companion object {
        private fun resetClickLock(adapter: RecentFilesAdapter) {
            (adapter.context as BaseActivity).isActive = false
        }
    }
}
