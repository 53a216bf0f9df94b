/*
 * Opens the bottom sheet for the fragment's `currentDriveItem`. A click counts only when
 * `checkClickState` accepts it, and `alreadyClicked` is cleared 500 ms later.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

// Opens the bottom sheet for the selected recycle bin folder
class FolderDetailClickListener(private val detailFragment: RecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (detailFragment.checkClickState(detailFragment.alreadyClicked)) {
            detailFragment.openBottomSheet(
                1212121212,
                detailFragment.currentDriveItem,
                "RecylebinFolderDetailFragment"
            )
            // Clears `alreadyClicked` after 500 ms so later clicks are not blocked.
            v.postDelayed({
                detailFragment.alreadyClicked = false
            }, 500)
        }
    }
}
