/*
 * Adapts the fragment's updateShimmerState to an (Int) -> Unit callback, forwarding each index
 * unchanged.
 */
package app.drive.listeners.noop

import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderIndexHandler(private val fragment: CopyMoveSubfolderFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        fragment.updateShimmerState(index)
    }
}
