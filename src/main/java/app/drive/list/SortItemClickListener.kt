package app.drive.list

import android.view.View
import app.ui.click.DebouncedClickListener

/**
 * The click listener for the sort adapter, that passes the clicked position on to the sort listener
 *
 * @param adapter SortAdapter the instance of the requesting class
 * @param position Int the index position
 */
class SortItemClickListener(private val adapter: SortAdapter, private val position: Int) :
    DebouncedClickListener() {

    /**
     * Notifies the sort listener about the clicked position
     */
    override fun onSingleClick(view: View) {
        // Reports the position captured at bind time to the dialog fragment held by the adapter.
        adapter.recycleBin.onSortSelected(position)
    }
}
