package app.drive.folderdetail

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import app.res.view.ids.ViewIds

/**
 * Handles breadcrumb item selection by navigating to the tapped level.
 */
class BreadcrumbSelectListener(private val fragment: FolderDetailFragment2) :
    BreadcrumbLayout.OnBreadcrumbSelectedListener {

    override fun onBreadcrumbReselected(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // No action on re-select
    }

    override fun onBreadcrumbSelected(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // Navigation happens only off the first page, while the refresh view is not refreshing and no
        // breadcrumb animation runs; otherwise the tap is dropped. breadcrumbLayout must be
        // non-null here.
        if (!fragment.isFirstPage) {
            if (!fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing) {
                if (!fragment.breadcrumbLayout!!.isBreadCrumAnimating()) {
                        fragment.navigateToBreadcrumb(breadcrumb.position)
                }
            }
        }
        AppLogger.debug("", "")
    }

    override fun onBreadcrumbUnselected(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // No action on unselect
    }
}
