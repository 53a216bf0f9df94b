/*
 * Shows a paged list of notifications on the dashboard and opens whatever each one points to.
 * onViewCreated wires the views once. loadNotifications enqueues a list call, and its result is
 * pushed into viewModelNotification.notifications or .message, whose observers rebuild the list or
 * show the empty layout. The fields page, notifications and noMoreItems hold the paging state:
 * page 1 replaces the list, later pages append to it, and the cursor for a later page comes from
 * the last loaded row. Tapping a row calls readNotificationAt, which marks that notification read
 * and then branches on moveTargetType.
 */
package com.lansabex.brity.drive.fragment.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.notification.NotificationView
import com.lansabex.brity.drive.data.notification.NotificationViews
import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import e.g.a.a.notification.NotificationAdapter
import app.auth.SessionStore
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.data.repository.DriveSearchApiCaller
import app.data.repository.PlainApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.ui.viewmodel.NotificationViewModel
import app.device.identity.DriveHelper
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.ui.toast.ToastHelper
import app.crash.Constants
import java.util.Observable
import java.util.Observer as JavaObserver

/**
 * Calls checkNetworkConnection, showNetworkErrorAlert, showAlertDialog, observePathInfo, openDoc
 * and the generic progress helpers, none of which are declared in this class; mFragment is
 * assigned from this class in onCreateView.
 */
class NotificationsFragment : DriveItemActionsFragment() {

    lateinit var viewModelNotification: NotificationViewModel
    lateinit var driveViewModelNotification: DriveApiViewModel
    var rootView: View? = null
    /**
     * A 1-based page counter: at 1 the received list replaces the current one, and above 1 the
     * rows are appended and the cursor parameters are sent; refreshNotifications and
     * showNoInternet reset it to 1.
     */
    var page = 1
    /**
     * The backing list whose positions match the row indices the adapter reports on click; on page
     * 1 it is replaced by the received list object itself.
     */
    var notifications: ArrayList<NotificationView> = ArrayList()
    /**
     * True while a loadMore request is in flight and after an empty page arrives, so the scroll
     * listener does not request another page.
     */
    var noMoreItems = false
    lateinit var notificationsAdapterNotification: NotificationAdapter
    lateinit var layoutManagerNotification: LinearLayoutManager
    /**
     * Guards the one-time setup, because onCreateView reuses the cached rootView and onViewCreated
     * can run again on the same hierarchy with its adapter and listeners already attached.
     */
    var viewInitialized = false

    // Stops every loading indicator while the offline layout is shown
    val retryRunnable = Runnable {
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefreshNotification)?.isRefreshing = false
        requireView().findViewById<ProgressBar?>(ViewIds.progressBarNotification)?.visibility = View.GONE
        hideLoading()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both ViewModels are scoped to this fragment and created in onAttach, so they exist
        // before onViewCreated registers its observers.
        viewModelNotification = ViewModelProvider(this).get(NotificationViewModel::class.java)
        driveViewModelNotification = ViewModelProvider(this).get(DriveApiViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this
        // The view is inflated only the first time; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notifications, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The bottom navigation is shown on each resume, but only when the host is a
        // DashboardActivity.
        if (context is DashboardActivity) {
            (context as DashboardActivity).setBottomViewVisible(true)
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!viewInitialized) {
            val titleToolbar = requireView().findViewById<TextView?>(ViewIds.title_toolbar)
            titleToolbar?.text = resources.getString(R.string.notification)

            // The adapter reports a click as a row index, which readNotificationAt uses to look
            // the item up in notifications.
            notificationsAdapterNotification = NotificationAdapter(context) { readNotificationAt(it) }
            layoutManagerNotification = LinearLayoutManager(activity)
            val notificationRV = requireView().findViewById<RecyclerView?>(ViewIds.notificationRV)
            notificationRV?.layoutManager = layoutManagerNotification
            val notificationRvRV = requireView().findViewById<RecyclerView?>(ViewIds.notificationRV)
            notificationRvRV?.adapter = notificationsAdapterNotification

            requireView().findViewById<TextView?>(ViewIds.tvDescNoData)?.text =
                    getString(R.string.no_notification)


            requireView().findViewById<TextView?>(ViewIds.tvDescNoData)?.setTextColor(
                    DriveHelper.getThemeColor(requireContext(), R.attr.body_text_title_color, "default"))

            requireView().findViewById<ImageView?>(ViewIds.ivNoData)?.setImageResource(
                    UiUtils.getNoDataIconResId(context as Activity, "notification"))


            // On the first setup page is 1, so the shimmer placeholder covers the initial load;
            // when offline the retry layout is shown instead.
            if (checkNetworkConnection(0)) {
                showShimmer()
                loadNotifications()
            } else {
                showNoInternet(retryRunnable)
            }

            requireView().findViewById<LinearLayout?>(ViewIds.mark_read_layout)?.setOnClickListener {
                markAllRead()
            }
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.pullToRefreshNotification).setOnRefreshListener {
                refreshNotifications()
            }
            requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles).setOnClickListener {
                requireView().findViewById<RecyclerView>(ViewIds.notificationRV).smoothScrollToPosition(0)
                hideFabIcon(requireView().findViewById<AppCompatImageView>(ViewIds.fabTopFiles))
            }

            // For example, with 20 rows loaded, showing position 19 calls loadMore. noMoreItems
            // then stays true until the result arrives, so repeated scroll events at the bottom
            // send no duplicate requests.
            requireView().findViewById<RecyclerView>(ViewIds.notificationRV).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Fetch the next page once the last row becomes visible
                    if (!noMoreItems && layoutManagerNotification.findLastVisibleItemPosition() == notifications.size - 1) {
                        loadMore()
                    }
                }
            })
            // Receives non-200 result codes as text. It first switches to the no-data layout, then
            // passes the code to ApiErrorHandler, or shows the offline layout when the connection
            // is gone.
            viewModelNotification.message.observe(this) {
                if (it != null) {
                    hideLoading()
                    requireView().findViewById<LinearLayout?>(ViewIds.llNoDataLayout)?.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout?>(ViewIds.datafound)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout?>(ViewIds.mark_read_layout)?.visibility = View.GONE

                    requireView().findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefreshNotification)?.isRefreshing = false
                    if (checkNetworkConnection(0))
                        ApiErrorHandler.handleApiError(it, null)
                    else
                        showNoInternet(retryRunnable)
                }
            }
            // Every list the fragment posts after a 200 response arrives here, and page tells
            // whether it starts the list or continues it.
            viewModelNotification.notifications.observe(this) { notificationViews ->
                BaseApplication.notificationReceived = false
                if (page == 1) {
                    notifications.clear()
                    // After this assignment notifications refers to the received list, so the
                    // clear() above empties only the previous list.
                    notifications = notificationViews as java.util.ArrayList<com.lansabex.brity.drive.data.notification.NotificationView>

                    notificationsAdapterNotification.setItems(notifications)
                } else {
                    // A later page is added both to the fragment list and to the adapter's own
                    // list, and then all rows are redrawn.
                    notifications.addAll(notificationViews as ArrayList<NotificationView>)
                    notificationsAdapterNotification.notifications.addAll(notificationViews)
                    notificationsAdapterNotification.notifyDataSetChanged()
                }
                // The result observer sets noMoreItems to false before posting, so only an empty
                // page leaves it true. For example, if page 3 returns 0 rows, loading stops until
                // a refresh.
                noMoreItems = notificationViews.isEmpty()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.pullToRefreshNotification).isRefreshing = false
                requireView().findViewById<ProgressBar>(ViewIds.progressBarNotification).visibility = View.GONE
                if (!checkNetworkConnection(0)) {
                    showNoInternet(retryRunnable)
                }
                // This checks the accumulated size, so an empty later page still leaves the
                // existing rows on screen.
                if (notifications.size > 0) {
                    showDataLayout()
                    hideLoading()
                    requireView().findViewById<LinearLayout>(ViewIds.mark_read_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.datafound).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(ViewIds.mark_read_layout).visibility = View.GONE
                }
            }
            viewInitialized = true
        }
    }

    /**
     * page is incremented before the load so that loadNotifications builds the cursor for the next
     * page. When offline, page stays the same and the alert retries loadMore.
     */
    fun loadMore() {
        if (checkNetworkConnection(0)) {
            page++
            noMoreItems = true
            requireView().findViewById<ProgressBar>(ViewIds.progressBarNotification).visibility = View.VISIBLE
            loadNotifications()
        } else {
            requireView().findViewById<ProgressBar>(ViewIds.progressBarNotification).visibility = View.GONE
            showNetworkErrorAlert(Runnable { loadMore() })
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun loadNotifications() {
        // if session is still not loaded then later load it as an helper function has been added on its load
        if (SessionStore.firstLoad) {
            // The observer unregisters itself before reloading, so it fires once. If firstLoad is
            // still true on that call, a new observer is registered.
            SessionStore.registerObserver(object : JavaObserver {
                override fun update(o: Observable?, arg: Any?) {
                    SessionStore.unregisterObserver(this)
                    loadNotifications()
                }
            })
            return
        }
        // For page 1 only from=LIST is sent. For a later page the cursor is the last loaded row's
        // createdTimestamp and the first of its stackedNotificationIds; a row with
        // createdTimestamp 1700 gives offset "1700". This needs at least one loaded row with a
        // non-empty stackedNotificationIds.
        var lastNotificationId = ""
        var offSet: Long = 0
        if (page != 1) {
            offSet = notifications[notifications.size - 1].createdTimestamp
            lastNotificationId = notifications[notifications.size - 1].stackedNotificationIds[0]
        }
        val apiCaller = PlainApiCaller()
        // Each call gets a fresh MutableLiveData observed with this fragment as owner, and its
        // outcome is forwarded to the view model LiveData rather than drawn here.
        val result = MutableLiveData<ApiResponse<Any>>()
        val params = HashMap<String?, String?>()
        params["from"] = "LIST"
        if (page > 1) {
            params["lastNotificationId"] = lastNotificationId
            params["offset"] = offSet.toString()
        }
        apiCaller.enqueue(ApiClientFactory.createApi().getNotificationList(params), result)
        // When offline, the alert retries with a full refresh from page 1. A null response shows
        // the no-data layout and a toast, a 200 posts the list, and any other code posts its
        // number to message.
        result.observe(this, Observer {
            noMoreItems = false
            requireView().findViewById<ProgressBar>(ViewIds.progressBarNotification).visibility = View.GONE
            hideLoading()
            if (!checkNetworkConnection(0)) {
                showNetworkErrorAlert(Runnable { refreshNotifications() })
                hideLoading()
            } else if (it == null) {
                requireView().findViewById<LinearLayout?>(ViewIds.datafound)?.visibility = View.GONE
                requireView().findViewById<LinearLayout?>(ViewIds.llNoDataLayout)?.visibility = View.VISIBLE
                ToastHelper.showToast(context, getString(R.string.an_unexpected_error_occur))
            } else if (it.resultCode == 200) {
                // data is cast to NotificationViews and its list is posted, which delivers it to
                // the notifications observer above on the main thread.
                viewModelNotification.notifications.postValue((it.data!! as NotificationViews).notificationViews)
            } else {
                viewModelNotification.message.postValue(it.resultCode.toString())
            }
        })
    }

    /**
     * Resetting page to 1 makes the next result replace the list. When offline, the alert's second
     * action shows the offline layout.
     */
    fun refreshNotifications() {
        if (checkNetworkConnection(0)) {
            showShimmer()
            page = 1
            loadNotifications()
        } else {
            showNetworkErrorAlert(Runnable { refreshNotifications() }, Runnable { showNoInternet(retryRunnable) })
        }
    }

    /**
     * The cast requires the host to be a DashboardActivity. This re-enables bottom navigation and
     * removes the circular progress and the shimmer.
     */
    fun hideLoading() {
        (context as DashboardActivity).setBottomNavEnabled(true)
        requireView().findViewById<RelativeLayout>(ViewIds.circularProgressBar).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.notificationShimmer).visibility = View.GONE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveNotification).stopShimmer()
    }

    /**
     * The counterpart of hideLoading, which hides the view again and stops the animation.
     */
    fun showShimmer() {
        requireView().findViewById<View>(ViewIds.notificationShimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveNotification).startShimmer()
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun readNotificationAt(index: Int) {
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            val notification = notifications[index]
            val body = notification.stackedNotificationIds
            val apiCaller = PlainApiCaller()
            val result = MutableLiveData<ApiResponse<Any>>()
            val api = ApiClientFactory.createApi()
            apiCaller.enqueue(api.readSingle(body), result)
            result.observe(this, Observer {
                if (it?.resultCode == 200) {
                    // Only a 200 response changes the row, by setting its clickReadTimestamp
                    // before setItems redraws the list.
                    this.notifications[index].clickReadTimestamp = 100L
                }
                notificationsAdapterNotification.setItems(this.notifications)
                AppLogger.debug("NotificationsFragment","${this.notifications[index].moveTargetType} nType ${this.notifications[index].notificationType}")
                val moveTargetType = this.notifications[index].moveTargetType
                // For REQUEST the manage-request screen opens with a page argument of 2 for
                // REQUESTED_TO_APPROVE_CREATE_PARTNER_ACCOUNT and 1 for any other type.
                if (moveTargetType == "REQUEST") {
                    val requestPage = if (this.notifications[index].notificationType == "REQUESTED_TO_APPROVE_CREATE_PARTNER_ACCOUNT") 2
                            else if (this.notifications[index].notificationType == "RESPONDED_TO_REQUEST_CREATE_PARTNER_ACCOUNT") 1
                            else 1
                    hideLoading()
                    val bundle = Bundle().apply {
                        putInt("page", requestPage)
                    }
                    (context as DashboardActivity).navigateTo(R.id.destManageRequest, bundle)
                    BaseApplication.sessionKey = getString(R.string.manage_request)
                } else if (moveTargetType == "FOLDER") {
                    val folderId = this.notifications[index].moveTargetId
                    val apiCaller = DriveSearchApiCaller
                    val result = MutableLiveData<ApiResponse<Any>>()
                    val api = ApiClientFactory.createApi()
                    apiCaller.enqueue(api.getFolderAvailability(folderId), result)
                    result.observe(this, Observer {
                        if (it != null && it.resultCode == 200) {
                            // When the item request returns 200, an empty list shows the
                            // not-viewable dialog and otherwise the first item goes to
                            // observePathInfo. A 403 shows the forbidden dialog, and any other
                            // code shows a toast with the code and message.
                            driveViewModelNotification.getSingleItem(this.notifications[index].moveTargetId, null, false).observe(this) {
                                hideLoading()
                                if (it.resultCode == 200) {
                                    val driveItems = it.data as DriveItems?
                                    if (driveItems?.list?.size == 0) {
                                        showAlertDialog(null,
                                                getString(R.string.shared_folder_file_not_viewable)
                                                , null, null)
                                    } else {
                                        val driveItem = driveItems?.list?.get(0)
                                        // Constants.sortField is set before observePathInfo is
                                        // called with the "notification" source.
                                        Constants.sortField = getString(R.string.notification)
                                        observePathInfo(driveItem, null, driveViewModelNotification, "notification", false)
                                    }
                                } else if (it.resultCode == 403){
                                    showAlertDialog(null,
                                            getString(R.string.IOFFICE_FORBIDDEN)
                                            , null, null)
                                } else {
                                    ToastHelper.showToast(activity, getString(R.string.something_went_wrong) + it.resultCode + it.message)
                                }
                            }
                        } else {
                            hideLoading()
                            val builder = AlertDialog.Builder(context)
                            builder.setCancelable(false).setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                            val alert = builder.create()
                            alert.setMessage(getString(R.string.no_access_to_this_folder))
                            alert.show()
                            // getButton returns the button only after show(), so the caps setting
                            // has to follow it.
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = true
                        }
                    })
                } else {
                    // Any other target type is fetched directly and opened with openDoc. objtId,
                    // objtNm and onpstId must all be non-null, because the !! assertions throw
                    // otherwise.
                    driveViewModelNotification.getSingleItem(this.notifications[index].moveTargetId, null, false).observe(this) {
                        hideLoading()
                        if (it.resultCode == 200) {
                            val driveItems = it.data as DriveItems?
                            if (driveItems?.list?.size == 0) {
                                showAlertDialog(null,
                                        getString(R.string.shared_folder_file_not_viewable)
                                        , null, null)
                            } else {
                                val driveItem = driveItems?.list?.get(0)
                                var itemId: String? = null

                                if (driveItem != null) {
                                    itemId = driveItem.drive?.objtId
                                }
                                val objtNm = driveItem?.drive?.objtNm
                                val onspdId = driveItem?.drive?.onpstId
                                openDoc(itemId!!, objtNm!!, onspdId!!, this)
                            }
                        } else if (it.resultCode == 403){
                            showAlertDialog(null,
                                    getString(R.string.IOFFICE_FORBIDDEN)
                                    , null, null)
                        } else {
                            ToastHelper.showToast(activity, getString(R.string.something_went_wrong) + it.resultCode + it.message)
                        }
                    }
                }
                // This runs as soon as the read result arrives, before the nested folder or item
                // requests finish; their observers call hideLoading.
                hideGenericProgress()
            })
        } else
            showNetworkErrorAlert(Runnable { readNotificationAt(index) })
    }

    @SuppressLint("FragmentLiveDataObserve")
    fun markAllRead() {
        // Only rows already loaded are updated locally, so rows from pages not yet fetched will
        // come with whatever the server returns.
        if (checkNetworkConnection(0)) {
            showShimmer()
            val apiCaller = PlainApiCaller()
            val allReadResponse = MutableLiveData<ApiResponse<Any>>()
            apiCaller.enqueue(ApiClientFactory.createApi().realAll(), allReadResponse)
            allReadResponse.observe(this, Observer {
                hideLoading()
                // Only null data is skipped, so a Boolean false also updates every loaded row.
                if (it?.data as Boolean?  != null){
                    for (i in notifications.indices) {
                        notifications[i].clickReadTimestamp = 5L
                    }
                    notificationsAdapterNotification.notifyDataSetChanged()
                }
            })
        } else
            showNetworkErrorAlert(Runnable { markAllRead() })
    }

    /**
     * Shows the list container and hides both the offline and no-data layouts.
     */
    fun showDataLayout() {
        requireView().findViewById<LinearLayout>(ViewIds.datafound).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll).visibility = View.GONE
        requireView().findViewById<LinearLayout>(ViewIds.llNoDataLayout).visibility = View.GONE
    }

    /**
     * Resets paging and empties the list so that the next successful load starts from page 1. The
     * retry button does nothing while still offline; once online it refreshes, shows the data
     * layout and then runs the given runnable.
     */
    fun showNoInternet(actionLoginRunnable: Runnable) {
        page = 1
        notifications.clear()
        notificationsAdapterNotification.setItems(notifications)
        layoutManagerNotification.removeAllViews()
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.pullToRefreshNotification)?.isRefreshing = false
        requireView().findViewById<LinearLayout?>(ViewIds.datafound)?.visibility = View.GONE
        requireView().findViewById<LinearLayout?>(ViewIds.no_internet_ll)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(ViewIds.retry_tv)?.setOnClickListener {
            if (checkNetworkConnection(0)) {
                refreshNotifications()
                showDataLayout()
                actionLoginRunnable.run()
            }
        }
    }

    companion object
}
