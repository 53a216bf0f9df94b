/*
 * Handles the result of a rename request for one search result. On failure it only hides the
 * loading indicator. On success it writes the returned name into the cached result at the captured
 * position, redraws that row and re-submits the list. It then shows a confirmation toast.
 */
package app.drive.search

import android.widget.EditText
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ResultCallback
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.search.SearchFragment

class RenameResponseCallback(
    private val fragment: SearchFragment,
    private val position: Int
) : ResultCallback {
    override fun onFailure(t: Throwable) {
        fragment.hideLoading()
    }

    override fun onResponse(data: Any?) {
        val response = data as ApiResponse<*>?
        fragment.hideLoading()

        val shareRootMrkNm = fragment.searchResults[position].drive!!.shareRootMrkNm
        // The shareRootMrkNm field decides where the new name goes: when it is null or blank, the
        // name replaces objtNm; otherwise it replaces shareRootMrkNm itself.
        if (shareRootMrkNm == null || shareRootMrkNm.isBlank()) {
            fragment.searchResults[position].drive!!.objtNm = response!!.data as String?
        } else {
            fragment.searchResults[position].drive!!.shareRootMrkNm = response!!.data as String?
        }

        fragment.searchItemAdapter?.notifyItemChanged(position)

        // After the single-row refresh, the whole result list is handed back to the adapter with
        // the current search box text and the fragment's totalCount.
        fragment.searchItemAdapter?.setItems(
            fragment.searchResults, fragment.requireView().findViewById<EditText>(ViewIds.searchView).text.toString(),
            fragment.totalCount
        )
        ToastHelper.showToast(fragment.context, fragment.getString(R.string.renamed_successfully))
    }
}
