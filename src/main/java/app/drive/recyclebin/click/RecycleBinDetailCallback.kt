/*
 * Handles the two outcomes of an ActionCallback for a recycle bin detail screen. Cancel reloads
 * the list for the folder given at construction. Confirm, when allItems is empty, shows the sort
 * control, stops the shimmer placeholders and hides clData, then shows message as a toast if one
 * was supplied.
 */
package app.drive.recyclebin.click

import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionCallback
import android.view.View
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import app.ui.toast.ToastHelper

class RecycleBinDetailCallback(val detail: BaseRecycleBinDetail,
                               val folderName: String,
                               val folderPath: String,
                               val folderId: String,
                               val message: String?) : ActionCallback {
    override fun onCancel() {
        detail.loadRecycleList(folderName, folderPath, folderId)
    }

    override fun onConfirm() {
        if (detail.allItems.isEmpty()) {
            detail.showSortModifier();
            detail.removeShimmerEffectAnimation(detail.requireView().findViewById<View>(ViewIds.recycleBinFolderShimmer),detail.requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflFolderDetail))
            detail.requireView().findViewById<LinearLayout>(ViewIds.clData).visibility = View.GONE
        }
        // A null message means confirm finishes without any toast.
        if (message != null) {
            ToastHelper.showToast(detail.context, message);
        }
    }
}
