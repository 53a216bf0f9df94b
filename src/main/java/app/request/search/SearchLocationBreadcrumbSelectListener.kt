package app.request.search

import com.lansabex.brity.drive.activity.request.SearchLocationActivity
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.common.DriveItem

/**
 * 브레드크럼 아이템이 선택될 때마다 해당 breadcrumb 의 tag 에 따라 폴더/위치 정보를 재설정하는 리스너.
 *
 * tag 가 [DriveItem] 이면 드라이브의 아이디/이름으로 설정하고,
 * String 이면 폴더 아이디를 비우고 검색 상위 아이디로 설정한다.
 * 타입이 WorkGroup 또는 MyFiles 이면 선택한 breadcrumb 을 액티비티에 전달한 뒤 재조회한다.
 * 재선택/해제 이벤트는 처리하지 않는다.
 */
internal class SearchLocationBreadcrumbSelectListener(
    private val activity: SearchLocationActivity
) : BreadcrumbLayout.OnBreadcrumbSelectedListener {

    /**
     * Tags that are neither DriveItem nor String change nothing.
     */
    override fun onBreadcrumbSelected(crumb: BreadcrumbLayout.Breadcrumb) {
        val tag = crumb.tag

        if (tag is DriveItem) {
            // Each !! throws if the drive or its objtId or objtNm is null.
            activity.folderId = tag.drive?.objtId!!
            activity.onpstId = tag.drive?.onpstId
            // Copies folderId, so it must follow setFolderId.
            activity.onpstFolderId = activity.folderId
            activity.searchParentId = null

            activity.selectedLocationName = tag.drive?.objtNm!!
            activity.selectedLocationId = tag.drive?.objtId!!

            // handleBreadcrumb runs only for WorkGroup or MyFiles; retryAction runs for every
            // type.
            if (activity.type == "WorkGroup" || activity.type == "MyFiles") {
                activity.updateActionIcons(crumb)
            }

            activity.retryAction.run()
        } else if (tag is String) {
            // String crumbs clear the folder and onpst fields and use the tag as both search
            // parent and selected id.
            activity.folderId = ""
            activity.onpstId = null
            activity.onpstFolderId = null
            activity.searchParentId = tag

            activity.selectedLocationName = "" + crumb.text
            activity.selectedLocationId = tag

            // In either branch, handleBreadcrumb is called only for WorkGroup or MyFiles, and
            // retryAction always runs.
            if (activity.type == "WorkGroup") {
                if (activity.type == "WorkGroup" || activity.type == "MyFiles") {
                    activity.updateActionIcons(crumb)
                }

                activity.retryAction.run()
            } else {
                if (activity.type == "WorkGroup" || activity.type == "MyFiles") {
                    activity.updateActionIcons(crumb)
                }

                activity.retryAction.run()
            }
        }
    }

    override fun onBreadcrumbReselected(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // no-op
    }

    override fun onBreadcrumbUnselected(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // no-op
    }
}
