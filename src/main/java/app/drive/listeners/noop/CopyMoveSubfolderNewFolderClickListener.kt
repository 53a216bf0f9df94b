/*
 * Reuses the fragment's moreItems list to open the more-options sheet with only a New folder
 * entry.
 */
package app.drive.listeners.noop

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.data.base.MoreItem

class CopyMoveSubfolderNewFolderClickListener(private val fragment: CopyMoveSubfolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // Clearing first means the sheet holds exactly one entry, however many times the button is
        // tapped.
        fragment.moreItems.clear()
        fragment.moreItems.add(MoreItem(1015, fragment.getString(R.string.new_folder), R.drawable.ic_bottom_sheet_create_folder, -1))
        fragment.openMoreOptionsDialog(fragment.moreItems)
    }
}
