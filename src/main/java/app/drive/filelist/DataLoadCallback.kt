/*
 * Handles the outcome of a prompt about the file list. Confirming reloads the list through
 * loadFileList. Cancelling hides the loading state and shows a generic error toast.
 */
package app.drive.filelist

import android.view.View
import android.widget.LinearLayout
import com.lansabex.brity.drive.R
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper

internal class DataLoadCallback(private val fragment: DriveFileListFragment) : ActionCallback {
    override fun onConfirm() {
        fragment.loadFileList()
    }

    override fun onCancel() {
        fragment.hideLoading()
        // The no-data layout replaces the data area only when nothing was loaded, so an already
        // populated list stays visible after a cancel.
        if (fragment.driveItems.isEmpty()) {
            fragment.requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(ViewIds.clData).visibility =
                View.GONE
        }
        ToastHelper.showToast(
            fragment.activity,
            fragment.getString(R.string.something_went_wrong)
        )
    }
}
