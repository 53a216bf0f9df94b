/*
 * Resets the fragment's filters only when the dialog reports action id 1001. Any other id leaves
 * them unchanged.
 */
package app.sytefen.filter

import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import e.g.a.a.g.callback.ActionHandler

class ResetFilterConfirmListener(private val fragment: FLCMFilterFragment) : ActionHandler {
    override fun performAction(actionId: Int) {
        if (actionId == 1001) {
            fragment.resetFilters(fragment)
        }
    }
}
