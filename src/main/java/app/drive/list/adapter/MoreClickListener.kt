/*
 * Forwards a debounced click as a "more" action to the owner's listener, with the position fixed
 * at construction.
 */
package app.drive.list.adapter

import android.view.View
import app.ui.click.DebouncedClickListener

class MoreClickListener(
    private val owner: MyFilesAdapter,
    private val position: Int
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        owner.listener?.performAction("more", position)

    }
}
