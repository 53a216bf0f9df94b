/*
 * Handles the apply button of the filter screen. Once the fragment's click-state check passes, it
 * marks the filter as applied in BaseApplication, hides the keyboard from the keyword field,
 * clears showIntro in resource mode or showTutorial otherwise, and runs applyFilter. The
 * fragment's alreadyClicked flag is cleared 500 ms later through the clicked view.
 */
package app.sytefen.filter

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.fragment.flcm.FLCMFilterFragment
import app.ui.click.DebouncedClickListener
import app.res.view.ids.ViewIds

class ApplyFilterClickListener(private val fragment: FLCMFilterFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            BaseApplication.flcmFilterApplied = true
            val activity = fragment.context as BaseActivity
            val etKeyword = fragment.requireView().findViewById<EditText>(ViewIds.etKeyword)
            val imm =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etKeyword.windowToken, 0)
            if (fragment.isResourceMode) {
                BaseApplication.showIntro = false
            } else {
                BaseApplication.showTutorial = false
            }
            fragment.applyFilter()

            // The flag is cleared by a post on the clicked view after 500 ms, separate from
            // applyFilter's own 400 ms delayed post.
            v.postDelayed({
                resetAlreadyClicked(fragment)
            }, 500)
        }
    }

    companion object {
        private fun resetAlreadyClicked(fragment: FLCMFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
