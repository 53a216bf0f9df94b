package app.request.search

import com.lansabex.brity.drive.activity.request.AbstractSearchLocationActivity

/**
 * 전달받은 정수 인덱스로 [AbstractSearchLocationActivity.setProgressVisible] 를 호출하는 람다 객체.
 */
internal class SearchLocationIndexListener(
    private val activity: AbstractSearchLocationActivity
) : (Int) -> Unit {

    /**
     * The index is passed through unchanged to setProgressVisible.
     */
    override fun invoke(index: Int) {
        activity.setProgressVisible(index)
    }
}
