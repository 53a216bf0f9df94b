/*
 * Debounced click handler for the create-external-link screen. If the fragment's click check
 * passes, it dismisses the keyboard and navigates, then posts a reset of alreadyClicked to run
 * after 500 ms so the control can be used again.
 */
package app.ui.externallink

import android.view.View

import com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink.CreateExternalLinkFragment

import app.ui.click.DebouncedClickListener

class ExternalLinkClickListener(
    private val fragment: CreateExternalLinkFragment
) : DebouncedClickListener() {


    companion object {
        private fun resetClickState(fragment: CreateExternalLinkFragment) {
            fragment.alreadyClicked = false
        }

    }

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.dismissKeyboardAndNavigate()
            val linkFragment = fragment
            // The reset goes through the view's message queue and is posted only when the check
            // passes.
            v.postDelayed({ resetClickState(linkFragment) }, 500)
        }
    }

}
