package app.drive.recyclebin.click

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.view.ids.ViewIds
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout

internal class BreadcrumbSelectListener(
    private val fragment: BaseRecycleBinFolderFragment
) : BreadcrumbLayout.OnBreadcrumbSelectedListener {

    override fun onBreadcrumbSelected(crumb: BreadcrumbLayout.Breadcrumb) {
        // Navigates only when isLoading is false, the swipe layout isn't refreshing and the breadcrumb
        // isn't animating; otherwise the selection is dropped. breadcrumbLayout must be non-null.
        if (!fragment.isLoading &&
            !fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing &&
            !fragment.breadcrumbLayout!!.isBreadCrumAnimating()
        ) {
            fragment.onBreadcrumbSelected(crumb.position)
        }
        AppLogger.debug("", "")
    }

    /**
     * Reselect and unselect need no action.
     */
    override fun onBreadcrumbReselected(breadcrumb: BreadcrumbLayout.Breadcrumb) = Unit

    override fun onBreadcrumbUnselected(breadcrumb: BreadcrumbLayout.Breadcrumb) = Unit
}
