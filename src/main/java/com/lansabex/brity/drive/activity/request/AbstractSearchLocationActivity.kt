/*
 * Base screen for picking a destination folder. It loads the folder list for the current folderId,
 * searchParentId and onpstId through DriveSearchApiCaller and posts the result into
 * viewModelSearchLocation.driveItems. Navigation state lives in shared mutable fields, and the
 * BreadcrumbLayout keeps a DriveItem as the tag of each crumb. showSelectDestination clears that
 * state, navigateUpDefault restores it from the previous crumb before retryAction reloads, and
 * onSelectClick returns it to the caller as an activity result. Subclasses must set both lateinit
 * view models before any load or folder creation runs.
 */
package com.lansabex.brity.drive.activity.request

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.drive.longclick.holder.SearchLocationAdapter
import app.data.repository.DriveSearchApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.ui.viewmodel.DriveItemsViewModel
import app.network.api.ApiErrorHandler
import app.request.search.CreateFolderCallback
import app.request.search.RequestActionCallback
import app.request.search.SearchLocationIndexListener
import app.media.files.UiUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems

abstract class AbstractSearchLocationActivity : BaseActivity() {

    var adapter: SearchLocationAdapter? = null
    var breadcrumbLabels = ArrayList<String>()
    var breadcrumbIds = ArrayList<String>()
    var breadcrumbTypes = ArrayList<String>()
    var searchParentId: String? = null
    var onpstFolderId: String? = null
    var onpstId: String? = null
    var folderId: String = ""
    var initialOnpstId: String? = ""
    lateinit var viewModelSearchLocation: DriveItemsViewModel
    var fromCommonSearch = false
    lateinit var driveViewModelSearchLocation : DriveApiViewModel

    var driveItems = ArrayList<DriveItem>()

    var type: String? = ""
    var locationFilter: String = ""
    var objtId: String? = null
    /**
     * Set by observeLocations only at the root of MyFiles or WorkGroup, where it becomes the
     * parent used by onAddFolderClick.
     */
    var rootFolderId: String = ""

    var selectedLocationId: String = ""
    var selectedLocationName: String = ""

    /**
     * -1 means no row is selected; retryAction resets it to -1 before each reload.
     */
    var selectedIndex = -1
    var searchQuery: String = ""

    /**
     * Picks the parent for a new folder: with exactly one crumb it tries rootFolderId, and with
     * any other count, or an empty rootFolderId, it uses selectedLocationId. If both are empty, no
     * dialog opens. Example: two crumbs and selectedLocationId "a" give the parent "a".
     */
    fun onAddFolderClick(view: View) {
        if (isNetworkTypeConnected()) {
            var createFolderOnpstId = if (findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbCount() == 1) rootFolderId else ""
            if (createFolderOnpstId.isEmpty())
                createFolderOnpstId = selectedLocationId
            if (createFolderOnpstId.isNotEmpty()) {
                showCreateFolderDialog(
                    createFolderOnpstId, this, driveViewModelSearchLocation, SearchLocationIndexListener(this),
                    CreateFolderCallback(this)
                )
            }
        } else {
            showNoInternet()
        }
    }

    // 0 hides the progress bar, any other value shows it
    fun setProgressVisible(flag: Int) {
        if (flag == 0) {
            findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.VISIBLE
        }
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * For MyFiles and WorkGroup the result carries type, objtId, onpstId and onpstFolderId. Any
     * other type, null included, returns the selected id and name plus the FromCommonSearch flag.
     */
    fun onSelectClick(view: View) {
        if (type != "MyFiles" && type != "WorkGroup") {
            val intent = Intent()
            intent.putExtra("selectedLocationID", selectedLocationId)
            intent.putExtra("selectedLocationName", selectedLocationName)
            intent.putExtra("FromCommonSearch", fromCommonSearch)
            setResult(RESULT_OK, intent)
            finish()
        } else if (type == "MyFiles") {
            val intent = Intent()
            intent.putExtra("type", type)
            intent.putExtra("objtId", objtId)
            intent.putExtra("onpstId", onpstId)
            intent.putExtra("onpstFolderId", onpstFolderId)
            setResult(RESULT_OK, intent)
            finish()
        } else if (type == "WorkGroup") {
            val intent = Intent()
            intent.putExtra("type", type)
            intent.putExtra("objtId", objtId)
            intent.putExtra("onpstId", onpstId)
            intent.putExtra("onpstFolderId", onpstFolderId)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Each call adds a new observer, tied to this activity's lifecycle, to the LiveData returned
     * for the current ids. Code 200 sends the list to driveItems, and a null list is posted as
     * null. Other codes go to ApiErrorHandler when online, or to the network dialog when offline.
     */
    fun observeLocations() {
        DriveSearchApiCaller.searchLocations(folderId, searchParentId, onpstId)
            .observe(this) { response: ApiResponse<DriveItems> ->
                if (response.resultCode == 200) {
                    // Only at the MyFiles root (one crumb whose text matches the my_files string)
                    // is rootFolderId read from the first item. An empty list shows the no-data
                    // layout, and that empty list is still posted below.
                    if (type == "MyFiles") {
                        if (findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbCount() == 1) {
                            if (findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbAt(0)?.text == getString(R.string.my_files)) {
                                val body = response.data?.list
                                if (body != null) {
                                    if (!body.isEmpty()) {
                                        // A missing drive gives an empty string here, so
                                        // onAddFolderClick falls back to the selected location.
                                        rootFolderId = body[0].drive?.onpstFolderId?.toString() ?: ""
                                        body[0].drive?.objtId.toString()
                                    } else {
                                        showNoDataLayout()
                                    }
                                }
                            }
                        }
                    } else if (type == "WorkGroup" && findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbCount() == 1) {
                        if (findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbAt(0)?.text == "Workgroups") {
                            val body = response.data?.list
                            if (body != null) {
                                if (!body.isEmpty()) {
                                    rootFolderId = body[0].drive?.onpstFolderId?.toString() ?: ""
                                    body[0].drive?.objtId.toString()
                                } else {
                                    showNoDataLayout()
                                }
                            }
                        }
                    }
                    viewModelSearchLocation.driveItems.postValue(response.data?.list)
                } else {
                    // A null resultCode reaches the error handler as the string "null".
                    val d: Int? = response.resultCode
                    val b = response.message
                    if (isNetworkTypeConnected())
                        ApiErrorHandler.handleApiError(d.toString(), RequestActionCallback(this, b))
                    else
                        showNoInternetViewSearchLocation()
                }
            }
    }

    fun showNoDataLayout() {
        findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.llNoDataLayout)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clData)?.visibility = View.GONE
    }

    /**
     * A getter, so each read builds a new Runnable. It clears the selection, hides the destination
     * chooser and reloads. When offline, it shows the no-internet view and makes retry_tv run a
     * new retryAction, but taps do nothing while still offline.
     */
    val retryAction: Runnable get() = Runnable {
        selectedIndex = -1
        findViewById<LinearLayout>(R.id.select_destination)?.visibility = View.GONE
        if (isNetworkTypeConnected()) {
            showLoading()
            observeLocations()
        } else {
            showNoInternet()
            findViewById<TextView>(R.id.retry_tv).setOnClickListener {
                if (isNetworkTypeConnected()) {
                    showLoading()
                    retryAction.run()
                }
            }
        }
    }

    /**
     * With one crumb, it removes that crumb and returns to the destination chooser (tick shown,
     * add hidden). With more, it drops the last crumb and reloads the folder held in the tag of
     * the new last crumb; for example, 3 crumbs remove index 2 and read the tag at index 1. With
     * no crumbs or no breadcrumb view, the activity finishes.
     */
    fun navigateUpDefault() {
        if (findViewById<BreadcrumbLayout>(R.id.breadcrumb) != null) {
            val crumbCount = findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbCount()
            if (crumbCount == 1) {
                if (findViewById<BreadcrumbLayout>(R.id.breadcrumb)?.animation != null) {
                    findViewById<BreadcrumbLayout>(R.id.breadcrumb).clearAnimation()
                }
                findViewById<BreadcrumbLayout>(R.id.breadcrumb).removeCrumbAt(crumbCount - 1)
                showSelectDestination()
                findViewById<ImageView>(R.id.ivTick)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivAdd)?.visibility = View.GONE
            } else if (crumbCount > 1) {
                if (findViewById<BreadcrumbLayout>(R.id.breadcrumb)?.animation != null) {
                    findViewById<BreadcrumbLayout>(R.id.breadcrumb)?.clearAnimation()
                }
                findViewById<BreadcrumbLayout>(R.id.breadcrumb).removeCrumbAt(crumbCount - 1)
                val dr = findViewById<BreadcrumbLayout>(R.id.breadcrumb).getCrumbAt(crumbCount - 2)?.tag
                if (dr is DriveItem) {
                     // Throws NullPointerException if the tag has no drive or objtId.
                     folderId = dr.drive?.objtId!!
                     onpstId = dr.drive?.onpstId
                     onpstFolderId = folderId
                        retryAction.run()
                }
            } else {

                finish()
            }
        } else
            finish()
    }

    /**
     * The spinner is cleared after a fixed 3500 ms, not when the response arrives. When offline,
     * it stops at once and the network dialog opens.
     */
    fun onRefreshDefault() {
        if (isNetworkTypeConnected()) {
            observeLocations()
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isRefreshing = false
                }, 3500
            )
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isRefreshing = false
            showNoInternetViewSearchLocation()
        }

    }

    fun showNoInternet() {
        findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.no_internet_ll)?.visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.visibility = View.INVISIBLE
    }

    /**
     * Reverses showNoInternet on the same three views.
     */
    fun showLoading() {
        findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.no_internet_ll)?.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.visibility = View.VISIBLE
    }

    /**
     * Resets every category tile background and clears the selection and navigation fields. The
     * next load then starts with an empty folderId and null parent ids.
     */
    fun showSelectDestination() {
        findViewById<LinearLayout>(R.id.select_destination)?.visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.no_internet_ll)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvMyFiles)?.setBackgroundResource(R.drawable.more_item_click_background)
        findViewById<TextView>(R.id.tvWorkgroups)?.setBackgroundResource(R.drawable.more_item_click_background)
        findViewById<TextView>(R.id.tvAllLocations)?.setBackgroundResource(R.drawable.more_item_click_background)
        findViewById<TextView>(R.id.tvSharedToMe)?.setBackgroundResource(R.drawable.more_item_click_background)
        selectedLocationName = ""
        selectedLocationId = ""
        folderId = ""
        onpstId=null
        onpstFolderId=null
        searchParentId=null
    }

    fun notifyItemChanged(index: Int) {
        adapter?.notifyItemChanged(index)
    }

    /**
     * OK runs retryAction and cancel finishes the activity by default. The retryAction default is
     * read at each call, so each dialog gets its own Runnable.
     */
    open fun showNoInternetViewSearchLocation(
        retryAction: Runnable = this.retryAction,
        cancelAction: Runnable? = Runnable { finish() }
    ) {
        UiUtils.showCustomDialog(
            this,
            R.string.notice,
            R.string.network_connect_error,
            R.string.Ok,
            R.string.cancel,
            retryAction,
            cancelAction
        )
    }
}
