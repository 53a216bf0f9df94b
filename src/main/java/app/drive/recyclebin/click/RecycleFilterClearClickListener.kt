/*
 * Hides the keyboard on every debounced click. It then applies the filter only when
 * checkClickState accepts the fragment's alreadyClicked flag, and clears that flag 500 ms later.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment

class RecycleFilterClearClickListener(
    private val fragment: RecycleFilterFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        fragment.hideKeyboardRecycleFilter()
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.applyFilter()

            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }
    companion object {
        fun resetClickState(fragment: RecycleFilterFragment) {
            fragment.alreadyClicked = false
        }
    }
}
