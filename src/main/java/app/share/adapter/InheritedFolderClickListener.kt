/*
 * Debounced click handler for a share target's inherited-folder link. It reports a missing path
 * with a toast, or hands the folder id and path to the adapter's actions.
 */
package app.share.adapter

import android.text.TextUtils
import android.view.View
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.common.ShareTarget
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper

class InheritedFolderClickListener(private val owner: SharedWithAdapter, private val target: ShareTarget) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        val currentActivity = owner.context as BaseActivity
        // owner.context must be a BaseActivity, or this cast throws. Work happens only when
        // updateActive returns true for the activity's current isActive flag.
        if (currentActivity.updateActive(currentActivity.isActive)) {
            owner.actions?.let {
                // TextUtils.isEmpty treats both null and "" as missing. In that case a toast is
                // shown; otherwise inheritedFolderId must be non-null.
                if (TextUtils.isEmpty(target.inheritedFolderPathValNm)) ToastHelper.showToast(
                    owner.context,
                    owner.context.getString(R.string.no_access_to_this_folder)
                ) else it.onLinkAction(
                    v,
                    target.inheritedFolderId!!,
                    target.inheritedFolderPathValNm ?: ""
                )
            }
            // Runs whether or not actions is set, setting isActive back to false 500 ms later on
            // the view's message queue.
            v.postDelayed({ resetFlag(owner) }, 500)
        }
    }

    companion object {
        private fun resetFlag(owner: SharedWithAdapter) {
            (owner.context as BaseActivity).isActive = false
        }
    }
}
