/*
 * When checkClickState accepts the fragment's alreadyClicked flag, this smoothly scrolls
 * recentFilesRV back to its first item, passes the fabTopFiles button to hideFabIcon, and clears
 * the flag 500 ms later through resetClickState.
 */
package app.drive.recyclebin.click

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.fragment.recyclebin.MyRecycleBinFragment

class RecycleBinScrollTopClickListener(
    private val fragment: MyRecycleBinFragment,
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            // requireView throws IllegalStateException when the fragment has no view. Both lookups
            // therefore need the fragment's view to exist at click time.
            fragment.requireView()
                .findViewById<RecyclerView>(R.id.recentFilesRV)
                .smoothScrollToPosition(0)

            fragment.hideFabIcon(
                fragment.requireView()
                    .findViewById<AppCompatImageView>(R.id.fabTopFiles)
            )
            v.postDelayed({ resetClickState(fragment) }, 500)
        }
    }

    companion object {
        fun resetClickState(fragment: MyRecycleBinFragment) {
            fragment.alreadyClicked = false
        }
    }
}
