/*
 * After checkClickState passes, takes the trimmed search field text, stores it as the keyword in
 * AppPreferences and navigates the hosting DashboardActivity to the search filter destination.
 * alreadyClicked is reset 500 ms later by a runnable posted on the tapped view.
 */
package app.drive.search

import android.view.View
import android.widget.EditText
import app.security.storage.AppPreferences
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.fragment.search.SearchFragment
import app.res.view.ids.ViewIds

class SaveKeywordClick(private val fragment: SearchFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            val context = fragment.requireContext()
            val editText: EditText = fragment.requireView().findViewById(ViewIds.searchView)
            // Written before navigating, so the value is already stored when the filter
            // destination opens; for example, "  report " is saved as "report".
            AppPreferences.setKeywordToSearch(context, editText.text.toString().trim())
            (fragment.context as DashboardActivity).navigateTo(
                R.id.destSearchFilter
            )
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFragment) {
            fragment.alreadyClicked = false
        }
    }
}
