/*
 * Handles a tap on a breadcrumb in the copy/move subfolder picker. It points the fragment at the
 * folder stored for that crumb in the shared BaseApplication.pathArray, rebuilds the fragment's
 * views, and then trims the path list so it ends at the selected entry. The fragment fields
 * folderId, objectId, folderName, copyFolder, createFolder and fromSource are all written before
 * setupViews is called, so setupViews sees the new folder. Reselect and unselect events do
 * nothing.
 */
package app.drive.listeners.noop

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.upload.progress.AppLogger

import com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove.CopyMoveSubfolderFragment
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.share.DrivePair

import app.res.view.ids.ViewIds

class SubfolderBreadcrumbListener(
    private val fragment: CopyMoveSubfolderFragment
) : BreadcrumbLayout.OnBreadcrumbSelectedListener {

    override fun onBreadcrumbSelected(crumb: BreadcrumbLayout.Breadcrumb) {
        // Selection is ignored during the initial load, while the breadcrumb is animating, and
        // while the refresh layout is refreshing.
        if (!fragment.isInitialLoad && !fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing && !fragment.breadcrumbLayout!!.isBreadCrumAnimating()) {
            val selectedPosition = crumb.position
            if (BaseApplication.pathArray.size > selectedPosition) {
                // A crumb's path entry sits one index past its position, so crumb 0 reads
                // pathArray[1]; each entry is cast to a DrivePair whose driveModel must be a
                // DriveItem.
                val drivePair = BaseApplication.pathArray[selectedPosition + 1] as DrivePair<*, *>
                val driveItem = drivePair.driveModel as DriveItem
                fragment.folderId = driveItem.drive?.onpstFolderId!!
                fragment.objectId = driveItem.drive?.onpstId!!
                fragment.folderName = fragment.getDriveName(driveItem.drive!!)
                // When the item has no action policy, both permissions default to false.
                fragment.copyFolder = driveItem.actionPolicy?.upload ?: false
                fragment.createFolder = driveItem.actionPolicy?.create ?: false
                fragment.fromSource = "subfolder"
                fragment.setupViews()

                // Removes entries from the end down to selectedPosition + 1, so that index is
                // kept: with size 5 and position 1, indices 4, 3 and 2 go and 2 entries remain.
                // Removing downward keeps the lower indices stable during the loop.
                if (BaseApplication.pathArray.isNotEmpty() && BaseApplication.pathArray.size > selectedPosition + 1) {
                    for (i in BaseApplication.pathArray.size - 1 downTo selectedPosition + 1) {
                        BaseApplication.pathArray.removeAt(i)
                    }
                }
                AppLogger.debug("", "")
            }
        }
        AppLogger.debug("", "")
    }

    override fun onBreadcrumbReselected(breadcrumb: BreadcrumbLayout.Breadcrumb?) {}
    override fun onBreadcrumbUnselected(breadcrumb: BreadcrumbLayout.Breadcrumb?) {}

}
