/*
 * Updates the home screen's top button once scrolling stops, through
 * HomeFragment.handleFloatingAction; no paging happens here.
 */
package app.drive.filelist

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.lansabex.brity.drive.fragment.home.HomeFragment

import app.res.view.ids.ViewIds

class HomeScrollListener(private val fragment: HomeFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // layoutManager and the fabTopFiles view must exist when scrolling stops, because the
            // !! throws otherwise.
            fragment.handleFloatingAction(
                fragment.layoutManager!!,
                fragment.view?.findViewById<AppCompatImageView>(ViewIds.fabTopFiles)!!
            )
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
