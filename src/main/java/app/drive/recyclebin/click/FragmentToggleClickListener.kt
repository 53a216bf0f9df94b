/*
 * Flips the fragment's allSelected flag and applies it to the list on a debounced tap that
 * checkClickState accepts. The alreadyClicked flag is cleared 500 ms later by a callback posted on
 * the tapped view.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

class FragmentToggleClickListener(val owner: BaseRecycleBinFolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (owner.checkClickState(owner.alreadyClicked)) {
            owner.allSelected = !owner.allSelected
            owner.applySelectAll()

            v.postDelayed({
                resetAlreadyClicked(owner)
            }, 500L)
        }
    }

    companion object {
        fun resetAlreadyClicked(fragment: BaseRecycleBinFolderFragment) {
            fragment.alreadyClicked = false
        }
    }
}
