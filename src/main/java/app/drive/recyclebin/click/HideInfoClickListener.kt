/*
 * Once checkClickState allows the click, the info row found through requireView is made
 * unfocusable and disabled before showInfoGuide(false) runs; requireView throws if the fragment
 * has no view.
 */
package app.drive.recyclebin.click

import android.view.View
import android.widget.LinearLayout
import app.res.view.ids.ViewIds
import app.ui.click.DebouncedClickListener

/**
 * Disables the info layout and hides the info guide.
 */
internal class HideInfoClickListener(
    private val fragment: RecycleBinDetailBase
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        fragment.requireView().findViewById<LinearLayout>(ViewIds.infoL1).apply {
            isFocusable = false
            isEnabled = false
        }
        fragment.showInfoGuide(false)
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
