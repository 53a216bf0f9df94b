/*
 * Sends a debounced tap to the adapter's action listener as action "more" with the constructor's
 * position.
 */
package app.drive.list

import android.view.View
import app.ui.click.DebouncedClickListener

class MoreClickListener (val host: RecycleBinAdapter, val position: Int): DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if(host.actionListener != null)
            host.actionListener!!.performAction("more", position)
    }
}
