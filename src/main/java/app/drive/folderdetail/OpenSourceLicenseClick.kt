/*
 * Handles a click on the open source license screen by navigating only when checkClickState allows
 * it, then clears alreadyClicked 500 ms later through the clicked view.
 */
package app.drive.folderdetail

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.base.OpenSourceLicenseFragment

class OpenSourceLicenseClick(fragment: OpenSourceLicenseFragment) : DebouncedClickListener() {

    private val currentFragment = fragment

    override fun onSingleClick(v: View) {
        if (currentFragment.checkClickState(currentFragment.alreadyClicked)){
            currentFragment.goBackOrDashboard()
            v.postDelayed({
                currentFragment.alreadyClicked = false
            }, 500)
        }
    }
}
