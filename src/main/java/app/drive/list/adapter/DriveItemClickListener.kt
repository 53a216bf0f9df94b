/*
 * Toggles a drive item's name in the owning MyFilesAdapter's selection on a debounced click, saves
 * the selected names to preferences, then tells the owner's listener.
 */
package app.drive.list.adapter

import android.view.View
import app.ui.click.DebouncedClickListener
import app.security.storage.AppPreferences

class DriveItemClickListener(
    private val owner: MyFilesAdapter,
    private val position: Int
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        val item = owner.driveItems[position]
        val name = item.drive?.objtNm

        // A name already present is removed from both collections; otherwise it is added to both,
        // so the two stay in step.
        if (name in owner.uniqueNames) {
            owner.uniqueNames.remove(name)
            owner.selectedNames.remove(name)
        } else {
            owner.selectedNames.add(name!!)
            owner.uniqueNames.add(name)
        }

        val nameString = owner.driveItems[position].drive?.objtNm

        // The save runs before the listener, so the stored list already reflects this click.
        AppPreferences.saveStringList(owner.context!!, owner.selectedNames, "mutablelist")

        owner.listener?.performAction("item_click", position)
    }
}
