/*
 * Responds to a debounced tap on a SearchFilterFragment by passing the expiration date container
 * and its ivDate icon to changeDropDownRotation. This happens only when checkClickState accepts
 * alreadyClicked. A runnable posted on the tapped view resets alreadyClicked to false after 500
 * ms.
 */
package app.drive.search

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment
import app.res.view.ids.ViewIds

class ExpirationDateClick(private val fragment: SearchFilterFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.changeDropDownRotation(
                fragment.requireView().findViewById<LinearLayout>(ViewIds.expirationDateContainer),
                fragment.requireView().findViewById<ImageView>(
                    ViewIds.ivDate
                )
            )
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
