package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

class FragmentRefreshClickListener(val owner: BaseRecycleBinFolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (owner.checkClickState(owner.alreadyClicked)) {
            owner.refresh()

            // alreadyClicked is reset 500 ms after refresh, posted on the tapped view rather
            // than run at once.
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
