/*
 * Handles a debounced tap on a SearchFilterFragment: when checkClickState accepts alreadyClicked,
 * it hides the soft keyboard tied to the keyword field and calls goBack(). Keyboard hiding comes
 * first, while the fragment's view can still be found with requireView(). Half a second later, a
 * runnable posted on the tapped view sets alreadyClicked back to false for the next check.
 */
package app.drive.search

import android.content.Context
import android.view.View
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.fragment.search.SearchFilterFragment
import app.res.view.ids.ViewIds

class ClearKeywordClick(private val fragment: SearchFilterFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            (fragment.context as BaseActivity).getSystemService(
                Context.INPUT_METHOD_SERVICE
            ).also {
                (it as InputMethodManager).hideSoftInputFromWindow(
                    fragment.requireView().findViewById<EditText>(ViewIds.etKeyword).windowToken, 0
                )
            }
            fragment.goBack()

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
