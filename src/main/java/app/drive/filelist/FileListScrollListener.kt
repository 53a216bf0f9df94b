package app.drive.filelist

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.res.view.ids.ViewIds

class FileListScrollListener(private val fragment: FileListFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val firstVisibleItemPosition = fragment.layoutManager!!.itemCount
        val lastVisibleItemPosition = fragment.layoutManager!!.findLastVisibleItemPosition()

        // hasFooter doubles as the in-flight guard. Setting it before loadFileList stops later scroll
        // callbacks from requesting another page until it is cleared.
        if ((!fragment.hasFooter) && firstVisibleItemPosition <= lastVisibleItemPosition + 1) {
            // The index advances before the request, so loadFileList reads the next page number.
            fragment.pageIndex++
            fragment.hasFooter = true
            fragment.showLoading()
            // A paged load always goes out with an empty searchText.
            fragment.searchText = ""
            fragment.loadFileList()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.run {
                handleFloatingAction(
                    layoutManager!!,
                    view?.findViewById<AppCompatImageView>(ViewIds.fabTopFiles)!!,
                    swipeRefresh
                )
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

}
