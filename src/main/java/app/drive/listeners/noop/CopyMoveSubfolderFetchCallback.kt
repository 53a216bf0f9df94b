/*
 * ActionCallback for subfolder fetches. Confirm switches to the empty state when nothing was
 * loaded and toasts an optional message. Cancel repeats the load with the type and sort captured
 * at construction.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.LinearLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderFetchCallback(
    private val fragment: CopyMoveSubfolderFragment,
    private val type: String,
    private val sortBy: String,
    private val sortField: String,
    private val emptyMessage: String?
) : ActionCallback {
    override fun onConfirm() {
        // An empty list hides the modify bar and the shimmer, shows the no-data layout and hides
        // the data layout; when items exist the view is untouched.
        if (fragment.driveItems.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(ViewIds.modify_layout).visibility = View.GONE
            fragment.removeShimmerEffectAnimation(
                fragment.requireView().findViewById(ViewIds.commonDriveShimmer),
                fragment.requireView().findViewById(ViewIds.sflDriveFile)
            )
            fragment.requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(ViewIds.clData).visibility = View.GONE
        }
        // The toast does not depend on the list size, so it also shows when items exist.
        if (emptyMessage != null) {
            ToastHelper.showToast(fragment.context, emptyMessage)
        }
    }

    /**
     * Cancel reloads with the same load type and sort.
     */
    override fun onCancel() {
        fragment.loadItems(type, sortBy, sortField)
    }
}
