/*
 * Runs a delete on a FileListFragment when performAction receives 1001: actionType "single"
 * deletes the row at pos, and any other actionType deletes the whole selection. Other values do
 * nothing.
 */
package app.drive.filelist

import e.g.a.a.g.callback.ActionHandler

class DeleteActionHandler(
    private val actionType: String,
    private val owner: FileListFragment,
    private val pos: Int
) :
    ActionHandler {
    override fun performAction(value: Int) {
        if (value == 1001) {
            if (actionType == "single") {
                owner.run {
                    val driveItem = getDriveItemToDelete(driveItems[pos].drive!!)
                    deleteItems(driveItem)
                }
            } else {
                owner.run {
                    deleteSelected()
                }
            }
        }
    }
}
