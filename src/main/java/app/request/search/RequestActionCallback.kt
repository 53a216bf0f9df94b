package app.request.search

import com.lansabex.brity.drive.activity.request.AbstractSearchLocationActivity
import e.g.a.a.g.callback.ActionCallback
import app.ui.toast.ToastHelper

/**
 * 요청 처리 결과 콜백.
 *
 * 확인 시 데이터 없음 레이아웃을 보이고 메시지가 있으면 토스트로 출력하며,
 * 취소 시 위치 목록을 다시 관찰한다.
 */
internal class RequestActionCallback(
    private val activity: AbstractSearchLocationActivity,
    private val message: String?
) : ActionCallback {

    /**
     * The no-data layout is shown even when message is null; the toast needs a message.
     */
    override fun onConfirm() {
        activity.showNoDataLayout()
        if (message != null) {
            ToastHelper.showToast(activity, message)
        }
    }

    /**
     * Cancel reloads the locations.
     */
    override fun onCancel() {
        activity.observeLocations()
    }
}
