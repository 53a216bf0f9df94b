/*
 * Confirms a retention change request. A click does something only when an administrator is chosen
 * and the fragment's click check passes. If the chosen administrator is the signed-in user, an
 * alert is shown instead. Otherwise a bottom sheet opens with a message that depends on the
 * request type, and its OK button calls ChangeRetentionFragment.submitChangeRequest and then
 * closes the sheet. Everything it reads (selected index, admin list, request type, click flag)
 * lives on the fragment, so selectedAdminIndex must already be set by the spinner listener.
 */
package app.download.ui

import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.res.view.ids.ViewIds
import app.auth.TokenHolder
import app.ui.click.DebouncedClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment

/**
 * Keeps no state of its own; every read and write goes through the one fragment passed in.
 */
class ConfirmClickListener(
    private val fragment: ChangeRetentionFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {

        // Without a chosen administrator nothing is asked or sent.
        if (fragment.selectedAdminIndex >= 0 && fragment.checkClickState(fragment.alreadyClicked)) {
            // selectedIndex is a valid index in userList. If TokenHolder has no user, the
            // right side is null.
            if (fragment.admins[fragment.selectedAdminIndex].userId
                == TokenHolder.user?.userId
            ) {
                //can't assign self
                fragment.bottomSheetAlertCommon(fragment.resources.getString(R.string.not_select_yourself))
            } else {
                //Success
                val detail = if (fragment.requestType == "compliance") {
                    // Only a request type of exactly "compliance" (same case) gets the exception
                    // message; any other value gets the retention-period message.
                    fragment.resources.getString(
                        R.string.requested_non_cp_file_execption
                    )
                } else {
                    fragment.resources.getString(R.string.request_to_change_thefile_retention_period)
                }
                // Theme id 0 makes the dialog fall back to the context's default bottom sheet
                // theme.
                val dialog = BottomSheetDialog(fragment.requireContext(), 0)
                // Back press and outside taps do not close the sheet, and the negative button is
                // hidden below, so the only way out is OK, which also submits.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.view_bottom_sheet_custom_dialog)
                val window: Window? = dialog.getWindow()
                // Stretches the sheet to full width; the !! throws if the dialog has no window.
                window!!.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT

                // Each lookup is null-safe, so a layout missing one of these ids just skips that
                // step.
                dialog.findViewById<TextView>(ViewIds.dialogTextview)?.visibility =
                    View.VISIBLE
                dialog.findViewById<TextView>(ViewIds.dialogTextview)?.text = detail
                // Opens fully expanded so the message and button show without dragging.
                dialog.behavior.state =
                    BottomSheetBehavior.STATE_EXPANDED

                dialog.findViewById<Button>(ViewIds.dialogPositiveButton)?.text =
                    fragment.resources.getString(R.string.Ok)

                dialog.findViewById<Button>(ViewIds.dialogPositiveButton)?.visibility =
                    View.VISIBLE
                // Title and negative button are hidden, leaving a message and a single OK button.
                dialog.findViewById<TextView>(ViewIds.dialogTitle)?.visibility =
                    View.GONE
                dialog.findViewById<Button>(ViewIds.dialogNegativeButton)?.visibility =
                    View.GONE

                // The listener keeps a reference to this dialog so the same sheet is dismissed
                // after submitting.
                dialog.findViewById<Button>(ViewIds.dialogPositiveButton)?.setOnClickListener(
                    View.OnClickListener {
                        confirmRetentionChange(fragment, dialog, it)
                    })

                // Show the BottomSheetDialog
                if (!dialog.isShowing) {
                    // A dialog built just above is not showing yet, so this check always passes
                    // here.
                    dialog.show()
                }
            }
        }
    }

    /**
     * Submits first, then dismisses; the submit call receives the fragment, not the dialog.
     */
    private fun confirmRetentionChange(
        fragment: ChangeRetentionFragment,
        dialog: BottomSheetDialog,
        view: View
    ) {
        ChangeRetentionFragment.submitChangeRequest(fragment)
        dialog.dismiss()
    }

}
