package app.drive.search

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.lansabex.brity.drive.fragment.search.SearchFragment

/**
 * Touching the recent-search list closes the keyboard, so the list can be read and scrolled.
 * The touch itself goes on to the list.
 */
class SearchRecyclerTouchListener(private val fragment: SearchFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        fragment.hideKeyboard()
        return false
    }
}
