/*
 * When checkClickState accepts the fragment's alreadyClicked flag, this calls refreshFiles and
 * clears the flag 500 ms later through resetClickState, so later taps are accepted again.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.fragment.recyclebin.MyRecycleBinFragment

class RecycleBinReloadClickListener(
    private val fragment: MyRecycleBinFragment,
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.refreshFiles()
            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }

    companion object {
        fun resetClickState(fragment: MyRecycleBinFragment) {
            fragment.alreadyClicked = false
        }
    }
}
