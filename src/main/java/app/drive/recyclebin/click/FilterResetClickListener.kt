/*
 * Resets the recycle bin filter on click: stores the filter flag as false, goes back only when the
 * progress layout is GONE, and clears alreadyClicked 500 ms later.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.RelativeLayout
import app.ui.click.DebouncedClickListener
import app.security.storage.AppPreferences
import app.res.view.ids.ViewIds

class FilterResetClickListener(private val target: RecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (target.checkClickState(target.alreadyClicked)) {
            // The flag is stored as false even when the navigation below is skipped.
            AppPreferences.getInstance(target.context!!)
                .putBoolean("isReecycleBinFilterApplied", false)
            if (target.requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility == View.GONE) {
                target.navigateBack()
            }
            v.postDelayed({ target.alreadyClicked = false }, 500)
        }
    }
}
