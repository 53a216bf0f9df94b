/*
 * Builds a bulk delete request from every selected item and asks for confirmation in a
 * non-cancelable, full-width, expanded bottom sheet. The request list lives on the fragment. The
 * sheet's buttons hand both the dialog and the clicked view to fragment.onDeleteDialogConfirm or
 * onDeleteDialogCancel, which decide what happens next.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Delete icon click. Collects the currently-selected items into the delete request list and shows a
 * confirmation bottom sheet.
 */
internal class DeleteDialogClickListener(
    private val fragment: BaseRecycleBinFolderFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // Each selected item appends one JSON object with objtId, onpstFolderId and onpstId to
        // restoreRequest. Existing entries stay, so with two selected items the list grows by two.
        for (i in fragment.allItems.indices) {
            if (fragment.allItems[i].isSelected) {
                val json = JsonObject().apply {
                    addProperty("objtId", fragment.allItems[i].objtId)
                    addProperty("onpstFolderId", fragment.allItems[i].onpstFolderId)
                    addProperty("onpstId", fragment.allItems[i].onpstId)
                }
                fragment.restoreRequest.add(json)
            }
        }
        val dialog = BottomSheetDialog(fragment.requireContext(), 0)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.view_bottom_sheet_custom_dialog)
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = -1
        dialog.findViewById<TextView>(ViewIds.dialogTextview)?.visibility = View.VISIBLE
        dialog.findViewById<TextView>(ViewIds.dialogTextview)?.text =
            fragment.getString(R.string.do_you_really_want_to_delete)
        dialog.findViewById<Button>(ViewIds.dialogPositiveButton)?.text =
            fragment.getString(R.string.Ok)
        // 3 is BottomSheetBehavior.STATE_EXPANDED, which opens the sheet fully.
        dialog.behavior.setState(3)
        dialog.findViewById<TextView>(ViewIds.dialogTitle)?.visibility = View.GONE
        dialog.findViewById<Button>(ViewIds.dialogNegativeButton)?.text =
            fragment.getString(R.string.cancel)
        dialog.findViewById<Button>(ViewIds.dialogNegativeButton)
            ?.setOnClickListener { fragment.onDeleteDialogCancel(dialog, it) }
        dialog.findViewById<Button>(ViewIds.dialogPositiveButton)
            ?.setOnClickListener { fragment.onDeleteDialogConfirm(dialog, it) }
        if (!dialog.isShowing) {
            dialog.show()
        }
        // alreadyClicked is released 500 ms after the sheet is shown, whether or not the user has
        // answered.
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
