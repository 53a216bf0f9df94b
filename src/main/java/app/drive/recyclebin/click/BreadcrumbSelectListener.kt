package app.drive.recyclebin.click

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.view.ids.ViewIds
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout

internal class BreadcrumbSelectListener(
    private val fragment: BaseRecycleBinFolderFragment
) : BreadcrumbLayout.OnBreadcrumbSelectedListener {

    override fun onBreadcrumbSelected(crumb: BreadcrumbLayout.Breadcrumb) {
        // Navigates only when isBusy is false, the swipe layout's h is false and the breadcrumb
        // isn't animating; otherwise the selection is dropped. breadcrumbLayout must be non-null.
        if (!fragment.isBusy &&
            !fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).h &&
            !fragment.breadcrumbLayout!!.isBreadCrumAnimating()
        ) {
            fragment.openPathAtPosition(crumb.position)
        }
        AppLogger.debug("", "")
    }

    /**
     * Reselect and unselect need no action.
     */
    override fun onBreadcrumbReselected(breadcrumb: BreadcrumbLayout.Breadcrumb) = Unit

    override fun onBreadcrumbUnselected(breadcrumb: BreadcrumbLayout.Breadcrumb) = Unit
}
