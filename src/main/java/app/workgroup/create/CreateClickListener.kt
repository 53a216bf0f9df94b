/*
 * Handles the create screen's click by asking the fragment for a discard-or-exit confirmation,
 * gated by the alreadyClicked flag.
 */
package app.workgroup.create

import android.view.View
import com.lansabex.brity.drive.fragment.createworkgroup.WorkGpCreateFragment
import app.ui.click.DebouncedClickListener

internal class CreateClickListener(private val fragment: WorkGpCreateFragment) :
    DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // alreadyClicked is reset 500 ms later through the view's message queue, and only when
            // checkClickState returned true.
            fragment.confirmDiscardOrExit()
            // Allow clicks again after a short delay
            v.postDelayed({ fragment.alreadyClicked = false }, 500)
        }
    }


}
