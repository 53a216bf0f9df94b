/*
 * Waits for an anchor view's height to settle, then stops listening. Each layout pass either
 * records the height in the shared RConst.scaleFactor or, when the height equals the value
 * recorded on an earlier pass, detaches itself from the anchor's view tree observer.
 */
package app.device.identity

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewTreeObserver

import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout

import app.media.files.UiUtils
import app.upload.progress.AppLogger

class BreadcrumbLayoutListener(
    private val breadcrumbLayout: BreadcrumbLayout?,
    private val anchorView: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Without a breadcrumb layout the listener does nothing and stays registered.
        if (breadcrumbLayout == null) {
            return
        }
        // Example: two passes that both report 120 first store 120, then match it and detach.
        if (RConst.scaleFactor == anchorView.height.toFloat()) {
            anchorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val breadcrumbHeight = breadcrumbLayout.getHeight()
            RConst.scaleFactor = RConst.scaleFactor
            val context: Context = anchorView.context
            val scaleFactorLimit = RConst.scaleLimit
            val appBarHeight: Int = BaseApplication.pathArray.size
            val resources: Resources? = context.resources
            if (resources == null) {
                AppLogger.error(UiUtils.TAG, "getResources() is null!!!!")
            } else {
                val displayMetrics = resources.displayMetrics
                val density = displayMetrics.density
            }
            RConst.scaleFactor = RConst.scaleFactor
        } else {
            RConst.scaleFactor = anchorView.height.toFloat()
        }
    }
}
