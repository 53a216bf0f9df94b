package app.drive.folderdetail

import android.view.View
import android.widget.LinearLayout
import app.ui.toast.ToastHelper
import com.facebook.shimmer.ShimmerFrameLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionCallback

/**
 * [ActionCallback] for a folder list load.
 *
 * - [onConfirm] – if the list is empty, hides the list UI and shows the “no data” placeholder,
 *                 then shows [message] as a Toast when it is not null.
 * - [onCancel]  – reloads the folder items with the stored arguments.
 */
class ListStateCallback(
    private val fragment: FolderDetailBaseFragment,
    private val folderId: String,
    private val folderName: String,
    private val parentId: String,
    private val message: String?,
) : ActionCallback {
    override fun onConfirm() {
        // The placeholder swap happens only for an empty list; with items present the views are
        // left untouched.
        if (fragment.driveItems.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(ViewIds.modify_layout).visibility = View.GONE
            fragment.removeShimmerEffectAnimation(
                fragment.requireView().findViewById<View>(ViewIds.commonDriveShimmer),
                fragment.requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)
            )
            fragment.requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(ViewIds.clData).visibility = View.GONE
        }
        // Shown whether or not the list is empty.
        message?.let { ToastHelper.showToast(fragment.context, it) }
    }

    override fun onCancel() {
        // Retry reuses the folder id, name and parent captured at construction.
        fragment.loadFolderItems(folderId, folderName, parentId)
    }
}
