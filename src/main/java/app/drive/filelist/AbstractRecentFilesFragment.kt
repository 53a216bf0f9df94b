/*
 * Base fragment for the recent-files screen that holds the list adapter, the view models and the
 * recent and favorite item lists, and offers helpers that move the screen from loading to content.
 * onRefreshDone stops the pull-to-refresh spinner, then calls hideShimmer, which calls
 * hideProgress to re-enable bottom navigation and hide both progress views, and then calls
 * showContent, which reveals the content area and hides the no-internet layout. Several helpers
 * cast the host context to DashboardActivity, so the fragment must be hosted by that activity.
 * Attaching resets shared selection and intro flags kept on BaseApplication, and onRetryClick
 * reruns a supplied action only after the network check passes.
 */
package app.drive.filelist

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.drive.Drive
import app.download.ui.DriveItemActionsFragment
import app.device.identity.DriveHelper
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.recent.list.RecentFilesAdapter
import app.ui.viewmodel.ProfileViewModel
import app.res.view.ids.ViewIds

@SuppressLint("FragmentLiveDataObserve")
abstract class AbstractRecentFilesFragment : DriveItemActionsFragment() {
    var isLoadingRecentFiles = false
    protected var isLoadingFrequentFolders: Boolean = false

    var isAttached = false

    @JvmField
    var layoutManager: LinearLayoutManager? = null
    lateinit var recentFilesAdapter: RecentFilesAdapter
    lateinit var viewModel: DriveApiViewModel
    var activityViewModel: DriveOperationViewModel? = null
    protected var rootView: View? = null
    var profileViewModel: ProfileViewModel? = null
    @JvmField
    var recentItems: ArrayList<DriveItem> = ArrayList()
    @JvmField
    var favoriteItems: ArrayList<DriveItem> = ArrayList()

    /**
     * The host activity opens the copy/move destination picker. A null context fails the `!!`, and
     * a host that is not a DashboardActivity fails the cast.
     */
    protected fun showDriveList(drives: ArrayList<Drive>, type: String) {
        (context as DashboardActivity?)!!.openCopyMoveDestination(drives, type)
    }

    protected fun showContent() {
        // Each lookup goes through the nullable view, so calling this before the view exists or
        // after it is destroyed does nothing. Because of the safe call, requireContext is only
        // evaluated when the toolbar is found.
        val toolbar = view?.findViewById<LinearLayout>(ViewIds.toolbar)
        toolbar?.setBackgroundColor(
            DriveHelper.getThemeColor(
                requireContext(),
                R.attr.body_home_background_color,
                "default"
            )
        )
        val layoutRefresh = view?.findViewById<LinearLayout>(ViewIds.parent_rl)
        layoutRefresh?.visibility = View.VISIBLE

        val noInternetLayout = view?.findViewById<LinearLayout>(ViewIds.no_internet_ll)
        noInternetLayout?.visibility = View.GONE
    }

    fun hideProgress() {
        (context as DashboardActivity?)!!.setBottomNavEnabled(true)
        val progressBar = view?.findViewById<RelativeLayout>(ViewIds.circularProgressBar)
        progressBar?.visibility = View.GONE
        view?.findViewById<ProgressBar?>(ViewIds.progressBarHome)?.setVisibility(View.GONE)
    }

    protected fun onRefreshDone() {
        // requireView throws once the view is gone, so this must only run while the view exists.
        // The loading layers are cleared before showContent makes the content area visible.
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.pullToRefreshLayout)
        refreshLayout.isRefreshing = false
        hideShimmer()
        showContent()
    }

    fun hideShimmer() {
        hideProgress()
        val shimmerLayout = view?.findViewById<View>(ViewIds.commonDriveShimmer)
        shimmerLayout?.visibility = View.GONE
        view?.findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile)?.stopShimmer()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each attach clears the app-wide selection map and rootChecked, and re-arms the intro and
        // tutorial flags, so state left by another screen does not carry into this one.
        BaseApplication.selectionMap.clear()
        BaseApplication.rootChecked = false
        BaseApplication.showIntro = true
        BaseApplication.showTutorial = true
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    companion object {
        /**
         * The action runs only when checkNetworkConnection(0) reports a connection. Otherwise this
         * method changes nothing, and the caller's retry view stays as it was.
         */
        protected fun onRetryClick(fragment: AbstractRecentFilesFragment, actionLoginRunnable: Runnable, view: View?) {
            if (fragment.checkNetworkConnection(0)) {
                fragment.showContent()
                actionLoginRunnable.run()
            }
        }
    }
}
