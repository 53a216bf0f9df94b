/*
 * Gates a debounced tap through the host BaseActivity. If updateActive accepts the current
 * isActive flag, the stored index goes to the adapter's itemSelect.
 */
package app.recent.list

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class ItemSelectClickListener(private val adapter: RecentFilesAdapter, private val position: Int) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        val click = (adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)
        if (click) {
            adapter.itemSelect.invoke(position)

            // Clearing isActive after 500 ms through the view's handler lets updateActive accept a
            // later tap again.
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
