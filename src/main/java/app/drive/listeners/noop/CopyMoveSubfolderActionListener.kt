/*
 * Routes list actions from the subfolder picker to its fragment. "sort" opens the sorting dialog
 * at the current sortPosition, "item_click" selects the folder at the given position, and any
 * other type is ignored.
 */
package app.drive.listeners.noop

import e.g.a.a.g.callback.ActionListener
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderActionListener(private val fragment: CopyMoveSubfolderFragment) : ActionListener {
    override fun performAction(actionType: String, position: Int) {
        when (actionType) {
            "sort" -> fragment.openSortingDialog(fragment.sortPosition, "sharing")
            "item_click" -> {
                val item = fragment.driveItems[position]
                fragment.onFolderSelected(position, item)
            }
        }
    }
}
