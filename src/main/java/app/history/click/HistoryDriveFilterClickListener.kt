/*
 * Applies the selected history filter when the filter screen's confirm control is tapped. The
 * selected index picks an entry from the folder or file history string array, chosen by
 * isFolderHistoryDrive. Known entries are reported to listenerHistoryDrive as an action constant
 * plus folder id, member id and label, and any other entry goes to dispatchFilterAction. It also
 * sets the static filter flags on RecentActivity, finishes the screen and clears alreadyClicked
 * after 500 ms.
 */
package app.history.click

import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.history.HistoryDriveFilterActivity
import com.lansabex.brity.drive.activity.history.RecentActivity
import app.crash.Constants
import app.ui.click.DebouncedClickListener

class HistoryDriveFilterClickListener(private val activity: HistoryDriveFilterActivity) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (activity.checkClickState(activity.alreadyClicked)) {
            // Index 0 counts as the date filter, so any other selection leaves isDateFilterSet
            // false, while isTypeFilterSet becomes true on every accepted tap.
            RecentActivity.isDateFilterSet = activity.selectedActionId == 0
            RecentActivity.isTypeFilterSet = true

            if (activity.isFolderHistoryDrive) {
                // selectedActionId must lie inside this array's range, otherwise the lookup throws
                // before any filter is applied or the screen finishes.
                val folderHistoryList =
                    activity.resources.getStringArray(R.array.folder_history_item)
                // Branches match by text equality between the array entry and the string resource
                // in the current locale. Both resources must hold the same wording, or the entry
                // falls through to else.
                when (folderHistoryList[activity.selectedActionId]) {
                    activity.getString(R.string.create) -> {
                        // The safe call skips reporting entirely when no listener is attached, but
                        // the screen still finishes below.
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionCreate, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.create)
                        )
                    }

                    else -> {
                        // Unmatched folder entries are passed on as their display text rather than
                        // as an action constant.
                        HistoryDriveFilterActivity.dispatchFilterAction(
                            activity,
                            folderHistoryList[activity.selectedActionId]
                        )
                    }
                }
            } else {
                val fileHistoryList = activity.resources.getStringArray(R.array.file_history_item)
                // The first branch whose label equals the entry wins. Each known label maps to its
                // own action constant and is also passed along as the fourth argument.
                when (fileHistoryList[activity.selectedActionId]) {
                    activity.getString(R.string.Upload) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionCreate, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.Upload)
                        )
                    }

                    activity.getString(R.string.copy) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionCopy, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.copy)
                        )
                    }

                    activity.getString(R.string.rename) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionRename, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.rename)
                        )
                    }

                    activity.getString(R.string.ver_update) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionVersionUp, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.ver_update)
                        )
                    }

                    activity.getString(R.string.Download) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionDownload, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.Download)
                        )
                    }

                    activity.getString(R.string.view_web_viewer) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionOpenViewer, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.view_web_viewer)
                        )
                    }

                    activity.getString(R.string.create_external_sharing_link) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionCreateFileLink, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.create_external_sharing_link)
                        )
                    }

                    activity.getString(R.string.delete_external_file_link) -> {
                        activity.listenerHistoryDrive?.onFieldsEntered(
                            Constants.actionDeleteFileLink, activity.folderIdHistoryDrive,
                            activity.memberIdHistoryDrive, activity.getString(R.string.delete_external_file_link)
                        )
                    }

                    else -> {
                        // Any file entry with no branch here, including a label whose wording
                        // differs from its string resource, is forwarded by text to
                        // dispatchFilterAction.
                        HistoryDriveFilterActivity.dispatchFilterAction(
                            activity,
                            fileHistoryList[activity.selectedActionId]
                        )
                    }
                }
            }
            // Finishing comes after the listener call or dispatch, so the choice is reported
            // before the screen closes. The flag reset is still posted through the view
            // afterwards.
            activity.finish()
            v.postDelayed({ clearAlreadyClicked(activity) }, 500L)
        }
    }

    companion object {
        fun clearAlreadyClicked(activity: HistoryDriveFilterActivity) {
            activity.alreadyClicked = false
        }
    }
}
