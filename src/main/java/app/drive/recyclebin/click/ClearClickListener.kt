/*
 * Handles the clear action: when checkClickState allows the click, it calls the fragment's
 * restore-or-retry path, then resets alreadyClicked on the view's handler 500 ms later.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

internal class ClearClickListener(
    private val fragment: BaseRecycleBinFolderFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // restoreItemOrRetry receives -1 rather than a list position.
        fragment.restoreItemOrRetry(-1)
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
