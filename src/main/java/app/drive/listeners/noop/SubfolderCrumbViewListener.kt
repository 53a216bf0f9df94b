/*
 * Switches the title's depth icon in the copy/move subfolder picker as the breadcrumb moves
 * between root and deeper levels. Returning to root clears all four compound drawables, and
 * leaving root clears the fragment's isReady flag and puts icon_depth in the right-hand slot (0
 * leaves a slot empty).
 */
package app.drive.listeners.noop

import app.upload.progress.AppLogger

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout

import app.media.files.UiUtils

class SubfolderCrumbViewListener(
    private val fragment: CopyMoveSubfolderFragment
) : BreadcrumbLayout.OnCrumbViewChangedListener {

    override fun onCrumbViewBackToRoot() {
        fragment.titleView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    override fun onCrumbViewEscapeRoot() {
        val context = fragment.requireContext()
        val scaleFactor = RConst.scaleFactor
        // density lookup for the scale factor; the converted value is not kept
        if (context.resources == null) {
            AppLogger.error(UiUtils.TAG, "getResources() is null!!!!")
        } else {
            val density = context.resources.displayMetrics.density
        }
        RConst.scaleFactor
        if (fragment.isReady) {
            fragment.isReady = false
        }
        fragment.titleView!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_depth, 0)
    }

}
