/*
 * Turns each action string from the item list into a call on the fragment; position indexes
 * fragment.driveItems, and any action string not matched below is ignored.
 */
package app.drive.folderdetail

import e.g.a.a.g.callback.ActionListener

/**
 * [ActionListener] for [FolderDetailFragment2] items.
 * Holds an explicit reference to the fragment; all callbacks delegate back to it.
 */
class ItemActionListener(private val fragment: FolderDetailFragment2) : ActionListener {

    override fun performAction(action: String, position: Int) {
        // "favorites" passes the row's ids and preferred flag as strings through toString(), so a
        // null part arrives as the text "null".
        when (action) {
            "favorites" -> fragment.observeFavViewModel(
                fragment.viewModelFolderDetail,
                fragment.adapter,
                fragment.driveItems,
                (fragment.driveItems[position].drive?.objtId).toString(),
                (fragment.driveItems[position].drive?.onpstId).toString(),
                position,
                (fragment.driveItems[position].personalization?.preferred).toString(),
                null,
                null,
                Runnable { }
            )

            "long_press" -> fragment.enterMultiSelect(position)
            "select" -> fragment.onItemSelectToggle(position)

            "item_click" -> {
                // isMultiSelectEnabled may be null; comparing with true treats null as false, so
                // such a tap opens the item.
                val isMulti = fragment.driveItems[position].isMultiSelectEnabled == true
                if (isMulti) fragment.onItemSelectToggle(position)
                else fragment.onItemClick(position)
            }

            "more" -> fragment.openItemSheet(position)

            "sort" -> fragment.openSortingDialog(fragment.sortIndex, "sharing")
        }
    }


}
