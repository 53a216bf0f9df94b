/*
 * Handles a recycle bin load prompt. onConfirm hides loading, switches to the no-data layout when
 * fileList is empty and shows an error toast. onCancel retries the load.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.LinearLayout
import e.g.a.a.g.callback.ActionCallback
import app.res.view.ids.ViewIds
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R

class RecycleBinLoadCallback(private val owner: RecycleBinListFragment) : ActionCallback {

    override fun onConfirm() {
        owner.hideLoading()
        if (owner.fileList.isEmpty()) {
            owner.requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
            owner.requireView().findViewById<LinearLayout>(ViewIds.clData).visibility = View.GONE
        }
        // The toast is shown whether or not the list is empty.
        ToastHelper.showToast(owner.getActivity(), owner.getString(R.string.something_went_wrong))
    }

    override fun onCancel() {
        owner.loadRecycleBin()
    }
}
