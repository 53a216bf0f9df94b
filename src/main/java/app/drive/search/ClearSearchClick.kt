/*
 * Clears the search on a SearchFragment after a debounced tap that passes checkClickState. It
 * empties recentSearchItems, hides the keyboard for the search field and resets the stored filter
 * state. View and view-model updates run only while the fragment is added. Clearing the recent
 * items, hiding the keyboard and the first preference write happen before that check. A runnable
 * posted for 500 ms later sets alreadyClicked back to false.
 */
package app.drive.search

import android.content.Context
import android.view.View
import android.widget.EditText
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.security.storage.AppPreferences
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.data.common.SearchFilter
import com.lansabex.brity.drive.fragment.search.SearchFragment
import app.res.view.ids.ViewIds

class ClearSearchClick(private val fragment: SearchFragment) : DebouncedClickListener() {
    override fun onSingleClick(v: View) {
        if (fragment.checkClickState(fragment.alreadyClicked)) {
            fragment.recentSearchItems.clear()
            (fragment.context as BaseActivity).getSystemService(
                Context.INPUT_METHOD_SERVICE
            ).also {
                (it as InputMethodManager).hideSoftInputFromWindow(
                    fragment.requireView().findViewById<EditText>(ViewIds.searchView).windowToken,
                    0
                )
            }
            AppPreferences.setPreviousFilterApplied(fragment.requireContext(), false)
            // Guards all UI and view-model work; if the fragment is no longer added, only the
            // delayed click lock release below still runs.
            if (fragment.isAdded) {
                fragment.filterViewModel?.postErrorFlag(false)
                fragment.filterViewModel?.postRefreshFlag(false)
                fragment.searchCleared = true
                // Turning off isEnabled and isRefreshing together stops any spinner already
                // running and blocks a new pull gesture.
                fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)?.isEnabled =
                    false
                fragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh)?.isRefreshing =
                    false
                fragment.view?.findViewById<EditText>(ViewIds.searchView)?.text?.clear()
                // Stores data type 0, saves a fresh default SearchFilter() and resets sort
                // preferences, so the next search starts from defaults.
                AppPreferences.setDataType(fragment.requireContext(), 0)
                AppPreferences.setPreviousFilterApplied(fragment.requireContext(), false)
                AppPreferences.saveSearchFilter(fragment.requireContext(), SearchFilter())
                fragment.resetSortPreferences()
                fragment.view?.findViewById<TextView>(ViewIds.filterdata)?.setVisibility(
                    View.GONE
                )
                fragment.view?.findViewById<ImageView>(ViewIds.ivSortType)?.setVisibility(
                    View.GONE
                )
            }
            v.postDelayed({
                releaseClickLock(fragment)
            }, 500L)
        }
    }

    companion object {
        private fun releaseClickLock(fragment: SearchFragment) {
            fragment.alreadyClicked = false
        }
    }
}
