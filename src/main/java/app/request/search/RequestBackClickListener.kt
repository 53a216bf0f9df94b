package app.request.search

import android.view.View
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.activity.request.RequestDetailsActivity
import app.ui.click.DebouncedClickListener

/**
 * RequestDetailsActivity 의 뒤로가기용 디바운스 클릭 리스너.
 *
 * [SuperBaseActivity.updateActive] 로 중복 클릭을 걸러낸 뒤 뒤로가기를 수행하고,
 * 500ms 후 active 상태를 해제한다.
 */
internal class RequestBackClickListener(
    private val activity: RequestDetailsActivity
) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        val superActivity = activity as SuperBaseActivity
        // Back runs only when updateActive returns true for the current active flag.
        if (superActivity.updateActive(superActivity.isActive)) {
            activity.onBackPressed()
            // Clearing active after 500 ms lets the next back click through.
            v.postDelayed({ activity.isActive = false }, 500)
        }
    }
}
