/*
 * Forwards a row tap to the RecentSearchAdapter's onItemClick with the position given at
 * construction, but only when the host activity's updateActive check passes.
 */
package app.drive.longclick.holder

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class AdapterItemClickListener(
    private val adapter: RecentSearchAdapter,
    private val position: Int
) : DebouncedClickListener() {

    companion object {
        private fun resetClickLock(adapter: RecentSearchAdapter) {
            (adapter.context as BaseActivity).isActive = false
        }
    }

    override fun onSingleClick(v: View) {
        if ((adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)) {
            adapter.onItemClick.invoke(position)
            // The isActive reset runs 500 ms later on the view's thread, so isActive keeps
            // whatever updateActive left until then.
            v.postDelayed({ resetClickLock(adapter) }, 500)
        }
    }
}
