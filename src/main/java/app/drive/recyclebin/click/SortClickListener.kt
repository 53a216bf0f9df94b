/*
 * After checkClickState, opens the sorting dialog with the fragment's current sortIndex and the
 * string recycle_bin_detail, then releases alreadyClicked after 500 ms.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

internal class SortClickListener(
    private val fragment: BaseRecycleBinFolderFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        fragment.openSortingDialog(fragment.sortIndex, "recycle_bin_detail")
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
