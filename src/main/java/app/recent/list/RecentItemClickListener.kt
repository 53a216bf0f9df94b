/*
 * Forwards a click to the owning adapter only when the host BaseActivity's updateActive accepts
 * its current isActive value, then clears isActive 500 ms later so clicks can pass again.
 */
package app.recent.list

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity

class RecentItemClickListener(private val owner: DriveItemAdapter,val position: Int?) : DebouncedClickListener(){
    override fun onSingleClick(v: View) {
        var activity = owner.context as BaseActivity
        var firstEnter = activity.isActive
        if(activity.updateActive(firstEnter)) {
            owner.itemClick(position!!)
            v.postDelayed({unlockClick(owner)}, 500)
        }
    }
    private fun unlockClick(owner: DriveItemAdapter) {
        (owner.context as BaseActivity).isActive = false
    }
}
