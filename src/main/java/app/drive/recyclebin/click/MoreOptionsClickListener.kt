/*
 * On an allowed click, calls createMoreItemsForAddAction before passing the fragment's moreItems
 * to openMoreOptionsDialog, then releases alreadyClicked after 500 ms.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

internal class MoreOptionsClickListener(
    private val fragment: BaseRecycleBinFolderFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        fragment.createMoreItemsForAddAction()
        fragment.openMoreOptionsDialog(fragment.moreItems)
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
