package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Dismisses the given bottom sheet, then handles the item at [position] and updates the progress
 * indicator.
 */
internal class DialogActionClickListener(
    private val fragment: RecycleBinFolderBase,
    private val dialog: BottomSheetDialog,
    private val position: Int
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // Dismissed before handling the item, so the sheet is gone even if restoreItemOrRetry
        // throws.
        dialog.dismiss()
        fragment.restoreItemOrRetry(position)
        // Progress is turned off right after restoreItemOrRetry returns.
        fragment.showGenericProgress(false)
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
