/*
 * On request code 1001, calls clearDownload with null, which clears every listed download not in
 * status 4.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionHandler

class CancelAllDownloadsListener(private val fragment: DownloadFragment) : ActionHandler {

    override fun performAction(requestCode: Int) {
        if (requestCode == 1001) {
            fragment.clearDownload(null)
        }
    }
}
