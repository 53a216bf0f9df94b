/*
 * Handles a folder-creation result. On failure, the activity's runtime type decides between
 * returning to the dashboard and dismissing the progress dialog. On success, it shows a
 * confirmation toast and then reloads through onRefreshDefault.
 */
package app.request.search

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.AbstractSearchLocationActivity
import com.lansabex.brity.drive.data.file.FileFolderInfo
import e.g.a.a.g.callback.ResultCallback
import app.ui.toast.ToastHelper

/**
 * 폴더 생성 결과를 처리하는 콜백.
 *
 * 성공 시 생성 완료 토스트를 띄우고 [AbstractSearchLocationActivity.onRefresh] 로 목록을 새로고침한다.
 */
internal class CreateFolderCallback(
    private val activity: AbstractSearchLocationActivity
) : ResultCallback {

    override fun onFailure(t: Throwable) {
        // Any BaseActivity other than DashboardActivity only dismisses its progress dialog.
        when (val superActivity = activity as BaseActivity) {
            is DashboardActivity -> superActivity.goBackToDashboard()
            else -> superActivity.dismissProgressDialog()
        }
    }

    override fun onResponse(result: Any?) {
        // The result is only cast and never read, so success ignores its contents.
        result as FileFolderInfo?

        val message = activity.getString(R.string.created_successfully)
        ToastHelper.showToast(activity, message)

        activity.onRefreshDefault()
    }
}
