/*
 * Reacts to the dashboard's latest-version request. A failure only clears the spinner. A usable
 * reply first writes the download URL, then writes the latest build version, and only then opens
 * the update dialog.
 */
package app.home.update

import android.view.View
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.upload.UpdateDataModel
import app.security.storage.AppPreferences
import e.g.a.a.g.callback.ResultCallback

/**
 * 대시보드에서 서버의 앱 최신 버전 정보 응답을 처리하는 콜백.
 *
 * 실패 시 진행바를 숨기고, 업데이트가 필요하면 다운로드 URL 과 최신 빌드 버전을 저장한 뒤
 * 업데이트 다이얼로그를 띄운다.
 */
internal class DashboardUpdateCallback(
    private val activity: DashboardActivity
) : ResultCallback {

    override fun onFailure(t: Throwable) {
        activity.circularProgressBar.visibility = View.GONE
    }

    override fun onResponse(result: Any?) {
        // A null result, or an ApiResponse with null data, ends the callback with nothing stored
        // or shown.
        val response = result as ApiResponse<*>?
        if (response != null) {
            val superActivity = activity as CommonBaseActivity
            // If isNeedUpdate is false, both preference writes and the dialog are skipped.
            if (response.data != null && (response.data as UpdateDataModel).isNeedUpdate) {
                AppPreferences.setAppUpdateUrl(
                    superActivity,
                    (response.data as UpdateDataModel?)!!.appDownloadUrl
                )
                AppPreferences.setAppLatestBuildVersion(
                    superActivity,
                    (response.data as UpdateDataModel?)!!.lastestBuildAppVersion
                )
                // This runs only after both preference writes have completed.
                superActivity.showAppUpdateDialog(superActivity)
            }
        }
    }
}
