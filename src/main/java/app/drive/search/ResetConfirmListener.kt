/*
 * Receives the action id from the dialog opened by ResetFilterClick and calls refreshSearch() on
 * the SearchFragment; every other id is ignored.
 */
package app.drive.search

import com.lansabex.brity.drive.fragment.search.SearchFragment
import e.g.a.a.g.callback.ActionHandler

class ResetConfirmListener(private val fragment: SearchFragment) : ActionHandler {
    override fun performAction(actionId: Int) {
        // Action 1001 confirms the reset
        if (actionId == 1001) {
            fragment.refreshSearch()
        }
    }
}
