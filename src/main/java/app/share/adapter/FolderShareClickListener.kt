/*
 * Handles a tap on a share row's inherited-folder link. It takes the host activity's isActive flag
 * as a click lock, then either passes the inherited folder path and id to the adapter's
 * shareCallback or shows a no-access toast when the path is empty. It frees the lock half a second
 * later.
 */
package app.share.adapter

import android.text.TextUtils
import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper

internal class FolderShareClickListener(
    private val host: SharedWithAdapter2,
    private val target: com.lansabex.brity.drive.data.common.ShareTarget,
) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        // The rest runs only when updateActive accepts the current flag, so the delayed release
        // below is scheduled only on that path.
        if ((host.context as BaseActivity).updateActive((host.context as BaseActivity).isActive)) {
            host.shareCallback?.let {
                // A non-empty path is taken to mean the folder id is also set; a null id here
                // throws on the !! below.
                if (TextUtils.isEmpty(target.inheritedFolderPathValNm))
                    ToastHelper.showToast(host.context, host.context.getString(R.string.no_access_to_this_folder))
                else
                    it.onLinkAction(
                        v,
                        target.inheritedFolderPathValNm!!,
                        target.inheritedFolderId!!
                    )
            }
            // The lock reopens after a fixed 500 ms, whether or not the callback has finished its
            // work.
            v.postDelayed({ releaseClickLock(host) }, 500)
        }
    }

    companion object {
        private fun releaseClickLock(host: SharedWithAdapter2) {
            (host.context as BaseActivity).isActive = false
        }
    }
}
