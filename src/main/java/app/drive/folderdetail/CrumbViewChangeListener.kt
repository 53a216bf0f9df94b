package app.drive.folderdetail

import app.media.files.UiUtils
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout

/**
 * Reacts to breadcrumb root-level changes — shows the depth icon on the title
 * view when leaving the root and removes it when going back to the root.
 */
class CrumbViewChangeListener(private val fragment: FolderDetailFragment2) :
    BreadcrumbLayout.OnCrumbViewChangedListener {

    override fun onCrumbViewBackToRoot() {
        // All-zero ids clear every compound drawable, removing the depth icon.
        fragment.titleView!!.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            0, 0
        )
    }

    override fun onCrumbViewEscapeRoot() {
        // Throws if the fragment has no context; null resources are only logged and the method
        // carries on.
        val context = fragment.context!!
        if (context.resources == null) {
            AppLogger.error(UiUtils.TAG, "getResources() is null!!!!")
        }
        if (fragment.shouldShowProgress) fragment.shouldShowProgress = false
        fragment.titleView!!.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            R.drawable.icon_depth, 0
        )
    }
}
