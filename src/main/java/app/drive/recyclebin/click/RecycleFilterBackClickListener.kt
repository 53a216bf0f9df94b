/*
 * Forwards each debounced click, together with the clicked view, to the filter fragment's
 * onBackRecycleFilter, without checking alreadyClicked.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.recyclebin.RecycleFilterFragment

class RecycleFilterBackClickListener(
    private val fragment: RecycleFilterFragment
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        fragment.onBackRecycleFilter(v)
    }
}
