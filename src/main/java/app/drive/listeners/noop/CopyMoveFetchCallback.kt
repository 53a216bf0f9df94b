/*
 * ActionCallback for a copy/move folder fetch. Confirm shows the empty state when the fragment's
 * list is empty and toasts an optional message. Cancel retries the fetch with the folder, section
 * and sort values captured at construction.
 */
package app.drive.listeners.noop

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment

class CopyMoveFetchCallback(
    private val fragment: CopyMoveFragment,
    private val folderId: String,
    private val sectionCode: String,
    private val sortKey: String,
    private val emptyMessage: String?
) : ActionCallback {

    override fun onConfirm() {
        // A size of zero or less means nothing loaded. When items are present the layouts are left
        // alone, but emptyMessage is still toasted if one was given.
        if (fragment.driveItems.size <= 0) {
            fragment.hideLoadingShimmer()
            fragment.requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(ViewIds.clData).visibility = View.GONE
        }
        if (emptyMessage != null) {
            ToastHelper.showToast(fragment.context, emptyMessage)
        }
    }

    override fun onCancel() {
        fragment.fetchData(folderId, sectionCode, sortKey)
    }
}
