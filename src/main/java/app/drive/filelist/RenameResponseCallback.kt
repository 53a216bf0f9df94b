/*
 * Applies a finished rename to the home list. It stores the returned name on the recent item,
 * refreshes the adapter and shows a success toast, while a failure only hides the progress shown
 * before the request.
 */
package app.drive.filelist

import android.view.View
import e.g.a.a.g.callback.ResultCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.home.HomeFragment
import kotlinx.android.synthetic.main.fragment_home.parent_rl

class RenameResponseCallback(
    val fragment: HomeFragment,
    val position: Int
) : ResultCallback {

    override fun onResponse(any: Any?) {
        val response = any as ApiResponse<*>?
        fragment.hideGenericProgress()
        // Items whose shareRootMrkNm is null or blank take the new name in objtNm, and shared
        // roots take it in shareRootMrkNm instead.
        if (fragment.recentItems[position].drive?.shareRootMrkNm.isNullOrBlank()) {
            fragment.recentItems[position].drive?.objtNm = response!!.data as String?
        } else {
            fragment.recentItems[position].drive?.shareRootMrkNm =
                response?.data as String?
        }

        // The adapter row is one above the recentItems index, so position 0 refreshes row 1.
        fragment.recentFilesAdapter.notifyItemChanged(position + 1)
        fragment.recentFilesAdapter.updateItems(
            fragment.recentItems,
            fragment.favoriteItems
        )
        (fragment.mContext as DashboardActivity).let {
            ToastHelper.showToast(
                it,
                fragment.getString(R.string.renamed_successfully)
            )
        }
        fragment.parent_rl.visibility = View.VISIBLE
    }

    override fun onFailure(t: Throwable) {
        fragment.hideGenericProgress()
    }
}
