/*
 * Handles debounced taps on quick access rows. It forwards the bound position only when the
 * hosting BaseActivity's updateActive check returns true, then clears isActive after 500 ms so
 * later taps can pass. The adapter's context must be a BaseActivity, or the cast fails.
 */
package app.recent.list

import android.view.View

import com.lansabex.brity.drive.activity.common.BaseActivity

import app.ui.click.DebouncedClickListener

class QuickAccessClickListener(
    private val adapter: QuickAccessAdapter,
    private val position: Int
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if ((adapter.context as BaseActivity).updateActive(
                (adapter.context as BaseActivity).isActive
            )
        ) {
            adapter.clickListener(position)
            // Clear the activity's busy flag again after a short delay
            v.postDelayed({ releaseClickLock(adapter) }, 500)
        }
    }

    companion object {
        fun releaseClickLock(adapter: QuickAccessAdapter) {
            (adapter.context as BaseActivity).isActive = false
        }
    }
}
