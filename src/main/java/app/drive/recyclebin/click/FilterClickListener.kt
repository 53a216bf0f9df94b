/*
 * Builds a bundle with the recycle bin's current filter state and navigates to the filter screen.
 * Each click is gated by the fragment's `checkClickState`, and `alreadyClicked` is reset 500 ms
 * later.
 */
package app.drive.recyclebin.click

import android.os.Bundle
import android.view.View
import app.crash.Constants
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication

// Opens the recycle bin filter screen with the current filter state
class FilterClickListener(private val detailFragment: RecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // Proceeds only if `checkClickState` accepts the current `alreadyClicked` value.
        if (detailFragment.checkClickState(detailFragment.alreadyClicked)) {
            // Clears the app-wide selection, so no items stay selected while the filter screen is
            // open.
            BaseApplication.selectionMap.clear()
            val bundle = Bundle()
            bundle.putString("selectedReasonDeletedFilter", detailFragment.reasonDeletedFilter)
            // When the reason filter is `Constants.actionAll`, the map is emptied before it is put
            // in the bundle, so the filter screen receives no per-reason entries.
            if (detailFragment.reasonDeletedFilter == Constants.actionAll) {
                detailFragment.reasonDeletedFilterMap.clear()
            }
            bundle.putSerializable(
                "selectedReasonDeletedFilterMap",
                detailFragment.reasonDeletedFilterMap
            )
            bundle.putString("etSearchKey", detailFragment.searchKey)
            bundle.putString("selectedFileFolderFilter", detailFragment.fileFolderFilter)
            // Applies the same `actionAll` rule to the file/folder filter map.
            if (detailFragment.fileFolderFilter == Constants.actionAll) {
                detailFragment.fileFolderFilterMap.clear()
            }
            bundle.putSerializable(
                "selectedFileFolderFilterMap",
                detailFragment.fileFolderFilterMap
            )
            bundle.putString("expireStartDate", detailFragment.expiredStartDate)
            bundle.putString("expireEndDate", detailFragment.expiredEndDate)
            (detailFragment.getContext() as DashboardActivity).navigateTo(
                R.id.recycleFilter,
                bundle
            )
            // Resets `alreadyClicked` 500 ms after navigation so the button can be used again.
            v.postDelayed({
                detailFragment.alreadyClicked = false
            }, 500)
        }
    }
}
