/*
 * On click, opens the info page for currentDriveItem, passing it as both of the first two
 * arguments, then clears alreadyClicked 500 ms later.
 */
package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener
import java.util.ArrayList

class InfoClickListener(private val target: RecycleBinFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (target.checkClickState(target.alreadyClicked)) {
            // currentDriveItem must be set here, or the !! throws.
            target.openDriveInfoPage(
                target.currentDriveItem!!, target.currentDriveItem!!,
                null, null, null, null, null, null, null, null, false, ArrayList(), null
            )
            v.postDelayed({ target.alreadyClicked = false }, 500)
        }
    }
}
