/*
 * Closes the header options panel on click: hides the options row and the content view, calls
 * showHideBottomViewMyRecycleBin with true, then releases alreadyClicked after 500 ms.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.LinearLayout
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener

internal class HeaderHideClickListener(
    private val fragment: RecycleBinDetailBase
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        fragment.requireView().findViewById<LinearLayout>(ViewIds.headerOptionsLl).visibility =
            View.GONE
        fragment.showHideBottomViewMyRecycleBin(true)
        fragment.contentView?.visibility = View.GONE
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
