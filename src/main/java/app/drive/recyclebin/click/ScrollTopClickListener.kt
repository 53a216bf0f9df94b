/*
 * On a debounced tap that checkClickState accepts, scrolls the recycle bin list back to its first
 * row and hides the fabTopFiles button. It then clears alreadyClicked 500 ms later through a
 * callback posted on the tapped view.
 */
package app.drive.recyclebin.click

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.DebouncedClickListener
import app.res.view.ids.ViewIds

class ScrollTopClickListener(val owner: BaseRecycleBinFolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (owner.checkClickState(owner.alreadyClicked)) {
            // smoothScrollToPosition animates, so the list may still be moving when the button is
            // hidden on the next step.
            owner.view?.findViewById<RecyclerView>(ViewIds.recentFilesRV)
                ?.smoothScrollToPosition(0)
            owner.hideFabIcon(owner.requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles))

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
