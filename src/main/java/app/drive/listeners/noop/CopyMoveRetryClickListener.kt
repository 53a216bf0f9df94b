/*
 * Click listener whose onSingleClick hands straight to the fragment's createNewFolder; it keeps no
 * state of its own.
 */
package app.drive.listeners.noop

import android.view.View
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveFragment

class CopyMoveRetryClickListener(private val fragment: CopyMoveFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        fragment.createNewFolder()
    }
}
