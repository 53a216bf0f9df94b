/*
 * Drives the create-folder flow in the subfolder picker. onResponse takes the created folder's
 * FileFolderInfo, refreshes the list, stores the info on the fragment and shows a snackbar whose
 * Open action calls onCreateFolderClicked. That call re-fetches the item by its ids, and
 * handleCreateResult then builds a DriveItem from the stored info and navigates into it. Each
 * outcome, including onFailure, ends by removing the shimmer.
 */
package app.drive.listeners.noop

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ResultCallback
import app.ui.toast.ToastHelper
import app.upload.progress.showActionSnackbar
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import java.util.Locale

class CopyMoveSubfolderCallback(private val fragment: CopyMoveSubfolderFragment) : ResultCallback {

    companion object {
        /**
         * Requires fileFolderInfo and its objtId to be set, as onResponse does; otherwise the !!
         * throws. When offline, only a toast is shown and no shimmer appears.
         */
        fun onCreateFolderClicked(fragment: CopyMoveSubfolderFragment, view: View) {
            if (fragment.checkNetworkConnection(0)) {
                fragment.showShimmerEffectAnimation(
                    fragment.requireView().findViewById(ViewIds.commonDriveShimmer),
                    fragment.requireView().findViewById(ViewIds.sflDriveFile)
                )
                // The LiveData observer is tied to the fragment's lifecycle. Each emitted value is
                // cast to ApiResponse and passed to handleCreateResult.
                fragment.apiViewModel.getSingleItem(
                    fragment.fileFolderInfo!!.objtId!!,
                    fragment.fileFolderInfo!!.onpstId
                ).observe(fragment) { handleCreateResult(fragment, it as ApiResponse<*>) }
            } else {
                ToastHelper.showToast(
                    fragment.context,
                    fragment.getString(R.string.network_connect_error)
                )
            }
        }

        fun handleCreateResult(fragment: CopyMoveSubfolderFragment, response: ApiResponse<*>) {
            fragment.removeShimmerEffectAnimation(
                fragment.requireView().findViewById(ViewIds.commonDriveShimmer),
                fragment.requireView().findViewById(ViewIds.sflDriveFile)
            )
            // Only resultCode 200 navigates. The DriveItem is rebuilt from the stored
            // fileFolderInfo, not from the response body, and needsRefresh is set on the fragment.
            if (response.resultCode == 200) {
                val info = fragment.fileFolderInfo!!
                val drive = Drive(
                    info.objtId, info.objtNm, null, info.objtSectCd,
                    info.onpstFolderId, null, null, info.onpstId,
                    info.onpstSectCd, info.onpstFolderPathVal, info.pathValNm
                )
                val driveItem = DriveItem(info.authCd, drive, null, null, null, 0, info.sharePolicy)
                fragment.onFolderSelected(0, driveItem)
                fragment.needsRefresh = true
            } else {
                // A failure with a null message shows nothing.
                response.message?.let { ToastHelper.showToast(fragment.context, it) }
            }
        }
    }

    override fun onFailure(t: Throwable) {
        fragment.removeShimmerEffectAnimation(
            fragment.requireView().findViewById(ViewIds.commonDriveShimmer),
            fragment.requireView().findViewById(ViewIds.sflDriveFile)
        )
    }

    override fun onResponse(data: Any?) {
        // A null data value passes this cast but fails at the !! assignment, after refresh has
        // already run.
        val folderInfo = data as FileFolderInfo?
        fragment.refresh()
        fragment.fileFolderInfo = folderInfo!!
        val topLayout = fragment.requireView().findViewById<ConstraintLayout>(ViewIds.toplayout)
        val msg = fragment.getString(R.string.created_successfully)
        // The snackbar action label is upper-cased using the device locale.
        val label = fragment.getString(R.string.open).uppercase(Locale.getDefault())
        showActionSnackbar(topLayout, msg, label) { v -> onCreateFolderClicked(fragment, v) }
        fragment.removeShimmerEffectAnimation(
            fragment.requireView().findViewById(ViewIds.commonDriveShimmer),
            fragment.requireView().findViewById(ViewIds.sflDriveFile)
        )
    }
}
