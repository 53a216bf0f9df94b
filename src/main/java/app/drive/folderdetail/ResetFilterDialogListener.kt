package app.drive.folderdetail

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.base.DriveFilterSortingFragment
import e.g.a.a.g.callback.ActionHandler

/**
 * Performs the reset when the user confirms in the "Reset Filter" dialog.
 *
 * Restores the default data type and sort selection, reloads the filter
 * items, and updates the apply-button state.
 * Action ID 1001 = confirmed; any other ID is ignored.
 *
 * @see ResetFilterClickListener
 */
class ResetFilterDialogListener(private val fragment: DriveFilterSortingFragment) : ActionHandler {
    override fun performAction(actionId: Int) {
        when (actionId) {
            1001 -> { //yes
                fragment.isDefaultDataType = true
                fragment.selectedDataTypeIndex = 0
                // Type is compared with localized strings, so it must hold the text of the same
                // resource. Manage-request defaults to sort index 1; every other type,
                // to-be-expired included, uses 0.
                when (fragment.type) {
                    fragment.getString(R.string.manage_request) -> {
                        fragment.selectedSortIndex = 1
                    }

                    fragment.getString(R.string.to_be_expired_files) -> {
                        fragment.selectedSortIndex = 0
                    }

                    else -> {
                        fragment.selectedSortIndex = 0
                    }
                }
                // Reloaded after the indices are set so the items reflect the defaults.
                fragment.loadFilterItems()
                fragment.updateApplyButton()
            }

        }
    }
}
