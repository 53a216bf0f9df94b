/*
 * Turns a delete option into a two-step confirmation. The first click closes the caller's bottom
 * sheet and builds a second, non-cancelable sheet whose positive button holds a ConfirmAction for
 * the same position. ConfirmAction closes that second sheet and passes the position to
 * retryDeleteItem, while the negative button only closes it.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Dismisses the given bottom sheet and asks for delete confirmation in a new one; on confirm, the
 * item at the given position is deleted.
 */
class DeleteConfirmClickListener : DebouncedClickListener {

    private val fragment: RecycleBinFolderBase
    private val dialog: BottomSheetDialog
    private val position: Int

    constructor(fragment: RecycleBinFolderBase, dialog: BottomSheetDialog, position: Int) {
        this.fragment = fragment
        this.dialog = dialog
        this.position = position
    }

    /**
     * Not gated by checkClickState or alreadyClicked; it holds the new confirmation sheet, not the
     * sheet this listener received.
     */
    private class ConfirmAction(
        private val dialog: BottomSheetDialog,
        private val fragment: RecycleBinFolderBase,
        private val position: Int
    ) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            dialog.dismiss()
            fragment.retryDeleteItem(position)
        }
    }

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // The original sheet closes before the confirmation appears, so cancelling doesn't bring
        // it back.
        dialog.dismiss()
        BottomSheetDialog(fragment.requireContext(), 0).apply {
            setCancelable(false)
            setContentView(R.layout.view_bottom_sheet_custom_dialog)
            // -1 is MATCH_PARENT, which stretches the sheet to the window width; window!! throws
            // if the dialog has no window.
            window!!.attributes.width = -1
            findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.dialogTextview)
                ?.text = fragment.getString(R.string.do_you_really_want_to_delete)
            findViewById<Button>(ViewIds.dialogPositiveButton)
                ?.text = fragment.getString(R.string.Ok)
            findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
            findViewById<Button>(ViewIds.dialogNegativeButton)
                ?.text = fragment.getString(R.string.cancel)
            findViewById<Button>(ViewIds.dialogNegativeButton)
                ?.setOnClickListener { dismiss() }
            findViewById<Button>(ViewIds.dialogPositiveButton)
                ?.setOnClickListener(ConfirmAction(this, fragment, position))
            if (!isShowing) {
                show()
            }
        }

        // Runs only after a click that passed checkClickState, and doesn't wait for the user to
        // answer the confirmation.
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
