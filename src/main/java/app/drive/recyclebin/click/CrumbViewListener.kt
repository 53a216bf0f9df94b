/*
 * Keeps the path view's end drawable in step with the breadcrumb. Leaving the root adds the depth
 * icon, and returning to the root removes all compound drawables.
 */
package app.drive.recyclebin.click

import app.media.files.UiUtils
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail

/** Shows the depth icon on the path view while the breadcrumb is away from its root. */
class CrumbViewListener : BreadcrumbLayout.OnCrumbViewChangedListener {

    private val fragment: BaseRecycleBinFolderFragment
    constructor(fragment: BaseRecycleBinFolderFragment) {
        this.fragment = fragment
    }

    override fun onCrumbViewBackToRoot() {
        // Four zeros clear every compound drawable, which removes the depth icon set on escape; a
        // null pathView makes this a no-op.
        fragment.pathView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    override fun onCrumbViewEscapeRoot() {
        // Throws if the fragment is detached, because context is null then.
        val context = fragment.context!!
        val limit = RConst.scaleLimit
        val density = if (context.resources == null) {
            AppLogger.error(UiUtils.TAG, "getResources() is null!!!!")
            0f
        } else {
            context.resources.displayMetrics.density
        }
        RConst.scaleFactor
        // A pending path status is used up here: the flag is cleared and the status becomes
        // MIDDLE, so the switch happens only on the first escape after the flag is set.
        if (fragment.hasPendingPathStatus) {
            fragment.hasPendingPathStatus = false
            fragment.pathViewStatus = BaseRecycleBinDetail.PathViewStatus.MIDDLE
        }
        fragment.pathView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_depth, 0)
    }
}
