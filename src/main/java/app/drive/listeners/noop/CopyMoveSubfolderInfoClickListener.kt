/*
 * Opens the drive info page for selectedItem, passing it as both item arguments with blank
 * defaults for the rest. With no selection the click does nothing.
 */
package app.drive.listeners.noop

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment

class CopyMoveSubfolderInfoClickListener(private val fragment: CopyMoveSubfolderFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        val item = fragment.selectedItem
        if (item != null) {
            fragment.openDriveInfoPage(item, item, "", "", "", "", "", "", "", "", false, ArrayList(), null, 0)
        }
    }
}
