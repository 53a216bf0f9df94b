/*
 * Receives the name entered for a rename and passes it to the fragment's renameItem, together with
 * the position captured when the listener was built.
 */
package app.drive.search

import e.g.a.a.g.callback.TextListener
import com.lansabex.brity.drive.fragment.search.SearchFragment

class RenameDriveListener(
    private val fragment: SearchFragment,
    private val position: Int
) : TextListener {
    override fun onText(driveUpdatedName: String) {
        fragment.renameItem(position, driveUpdatedName)
    }
}
