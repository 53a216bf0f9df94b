/*
 * Maps action strings from the recycle bin list to RecycleBinListFragment methods; an unmatched
 * string does nothing.
 */
package app.drive.recyclebin.click

import e.g.a.a.g.callback.ActionListener

class RecycleBinActionListener(private val owner: RecycleBinListFragment) : ActionListener {

    /**
     * position is read only for select and item_click, and for item_click it must be a valid
     * fileList index.
     */
    override fun performAction(action: String, position: Int) {
        when (action) {
            "filter" -> owner.openFilterSorting()
            "sort" -> owner.openSortDialog()
            "select" -> owner.toggleItem(position)
            "reset" -> owner.showResetFilterDialog()
            "item_click" -> {
                // Single item click handler - check multiselect state
                if (owner.fileList[position].isMultiSelectEnabled) {
                    owner.toggleItem(position)
                } else {
                    owner.openItemDetails(position)
                }
            }
        }
    }
}
