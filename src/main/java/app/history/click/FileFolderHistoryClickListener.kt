/*
 * Handles a debounced tap in the file/folder history screen. When the fragment's checkClickState
 * accepts the alreadyClicked flag, it finishes the fragment with a result and clears the flag 500
 * ms later.
 */
package app.history.click

import android.view.View
import com.lansabex.brity.drive.activity.history.FileFolderHistoryFragment
import app.ui.click.DebouncedClickListener

class FileFolderHistoryClickListener(private val fragment: FileFolderHistoryFragment) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.finishWithResult()
            v.postDelayed(
                { clearAlreadyClicked(fragment) },
                500L
            )
        }
    }

    companion object {
        fun clearAlreadyClicked(fragment: FileFolderHistoryFragment) {
            fragment.alreadyClicked = false
        }
    }
}
