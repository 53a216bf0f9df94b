package app.drive.recyclebin.click

import android.view.View
import app.ui.click.DebouncedClickListener

/**
 * Network-unavailable action: if a connection is available, shows the content layout and runs
 * [onDone].
 */
internal class NetworkActionClickListener(
    private val fragment: RecycleBinDetailBase,
    private val onDone: Runnable
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        if (!fragment.checkClickState(fragment.alreadyClicked)) return

        // While still offline, the layout stays as is and onDone is not run.
        if (fragment.checkNetworkConnection(0)) {
            fragment.showContentLayout()
            onDone.run()
        }
        // The lock is released in both cases.
        v.postDelayed({ fragment.alreadyClicked = false }, 500L)
    }
}
