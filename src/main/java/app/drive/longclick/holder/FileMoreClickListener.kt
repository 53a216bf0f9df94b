/*
 * Passes a more-icon tap on a RecentSearchesAdapter row to its moreClick callback with the bound
 * position, only when the activity's updateActive check passes, and clears isActive 500 ms later.
 */
package app.drive.longclick.holder

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class FileMoreClickListener(
    private val adapter: RecentSearchesAdapter,
    private val position: Int?
) : DebouncedClickListener() {

    companion object {
        private fun resetClickLock(adapter: RecentSearchesAdapter) {
            (adapter.context as BaseActivity).isActive = false
        }
    }

    override fun onSingleClick(v: View) {
        // The activity is taken from adapter.context, so that context must be a BaseActivity for
        // the cast to succeed.
        if ((adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)) {
            adapter.moreClick.invoke(position!!)
            v.postDelayed({ resetClickLock(adapter) }, 500)

        }
    }
}
