/*
 * Forwards a debounced tap on a More row to the listener, along with the row position captured at
 * bind time.
 */
package e.g.a.a.more

import android.view.View
import app.ui.click.DebouncedClickListener

class MoreItemClickHandler(private val callback: MoreItemAdapter.OnMoreItemSelectedListener, private val position: Int) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        callback.onItemClick(position)
    }
}
