/*
 * Passes a row tap on a RecentSearchesAdapter row to its itemClick callback. RecentSearchesAdapter
 * attaches this listener to folder rows and to files viewable on mobile.
 */
package app.drive.longclick.holder

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class FolderItemClickListener(
    private val adapter: RecentSearchesAdapter,
    private val position: Int
) : DebouncedClickListener() {

    companion object {
        private fun resetClickLock(adapter: RecentSearchesAdapter) {
            (adapter.context as BaseActivity).isActive = false
        }
    }

    override fun onSingleClick(v: View) {
        if ((adapter.context as BaseActivity).updateActive((adapter.context as BaseActivity).isActive)) {
            // position is the value captured when the row was bound and is not looked up again at
            // click time.
            adapter.itemClick.invoke(position)
            v.postDelayed({ resetClickLock(adapter) }, 500)

        }
    }
}
