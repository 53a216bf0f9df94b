/*
 * Maps an action id chosen for one search result to a fragment call. Only id 1001 is handled, and
 * it calls deleteItem for the captured position; any other id is ignored.
 */
package app.drive.search

import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.fragment.search.SearchFragment

class SearchActionHandler(
    private val fragment: SearchFragment,
    private val position: Int
) : ActionHandler {
    override fun performAction(actionId: Int) {
        when (actionId) {
            1001 -> fragment.deleteItem(position)
        }
    }
}
