package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment

/**
 * Opens the "more options" dialog of [FolderDetailFragment] with its
 * [FolderDetailFragment.moreItems].
 *
 * @see FolderDetailFragment.openMoreOptionsDialog
 */
class FolderMoreClickListener(private val fragment: FolderDetailFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // Clearing first means the dialog opens with no items selected, as in
        // MoreOptionsClickListener.
        fragment.exitMultiSelectMode()
        fragment.createMoreItemsForAddActionFolderDetail()
        fragment.openMoreOptionsDialog(fragment.moreItems)
    }
}
