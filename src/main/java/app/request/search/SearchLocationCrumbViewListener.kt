package app.request.search

import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.request.SearchLocationActivity
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import app.res.view.ids.ViewIds

/**
 * 브레드크럼 뷰 변화 시 Root 텍스트뷰의 depth 아이콘을 토글하는 리스너.
 *
 * 루트로 돌아오면 아이콘을 제거하고, 루트를 벗어나면 depth 아이콘을 노출한다.
 */
internal class SearchLocationCrumbViewListener(
    private val activity: SearchLocationActivity
) : BreadcrumbLayout.OnCrumbViewChangedListener {

    override fun onCrumbViewBackToRoot() {
        val tvRoot = activity.findCachedView(ViewIds.tvRoot) as TextView?
        tvRoot!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    override fun onCrumbViewEscapeRoot() {
        val tvRoot = activity.findCachedView(ViewIds.tvRoot) as TextView?
        tvRoot!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_depth, 0)
    }
}
