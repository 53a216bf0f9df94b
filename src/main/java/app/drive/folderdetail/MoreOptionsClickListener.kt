/*
 * Leaves multi-select mode first, then opens the fragment's more-options dialog with its current
 * moreItems list.
 */
package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener

class MoreOptionsClickListener(private val fragment: FolderDetailFragment2) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        fragment.exitMultiSelectMode()
        fragment.openMoreOptionsDialog(fragment.moreItems)
    }
}
