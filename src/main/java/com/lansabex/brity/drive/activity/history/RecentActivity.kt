/*
 * Shows a paged, date-sectioned history of recent activity for one object, inside a dashboard
 * screen. onAttach reads the object and folder arguments and creates the view model. onViewCreated
 * builds the toolbar, list and listeners once, then starts two requests: loadRecentActivities,
 * which fetches the history in pages of 50, and loadNDaysHistory, which fetches a setting for the
 * adapter. Each successful page is grouped by event date into historyByDate, the map handed to
 * RecentSectionAdapter, and the adapter is then told to redraw. A filter picked on the screen
 * opened by openFilter comes back through onFieldsEntered, which resets to the first page and
 * reloads with the new filter.
 */
package com.lansabex.brity.drive.activity.history

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.recent.list.RecentSectionAdapter
import app.recent.list.RecentActivityAdapter.ItemClickCallback
import app.data.repository.BaseApiCaller
import app.drive.viewmodel.DriveApiViewModel
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.FourFieldListener
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.download.ui.DriveItemActionsFragment
import app.history.click.RecentActionClickListener
import app.history.click.RecentBackClickListener
import app.history.click.RecentScrollListener
import app.history.click.RecentScrollTopClickListener
import app.media.files.DateUtils
import app.media.files.ImageTargetHolder
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.MaxViewHistoryModel
import com.lansabex.brity.drive.data.common.RecentActivityData
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Also acts as the FourFieldListener that receives filter choices, so a filter result reloads this
 * fragment's list.
 */
class RecentActivity : DriveItemActionsFragment(), ItemClickCallback, FourFieldListener {

    var isFolder: Boolean = false
    lateinit var objectId: String
    lateinit var opstId: String
    private lateinit var adapter: RecentSectionAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * 1 means the first page; any other value makes loadRecentActivities continue after the cursor
     * of the last item in recentItems.
     */
    var pageNumber = 1
    var itemCount = 0
    var hasMore = false
    /**
     * Guards the one-time setup in onViewCreated, because the cached rootView can be attached
     * again without being rebuilt.
     */
    private var isViewInitialized = false
    private var rootView: View? = null
    lateinit var floatingActionButton: ImageView
    var loadedCount = 0
    /**
     * A LinkedHashMap keeps sections in insertion order, so headers appear in the order dates were
     * first met in the responses.
     */
    private var historyByDate: HashMap<String, ArrayList<RecentActivityData>> = LinkedHashMap()
    /**
     * Holds only the most recently received page; its last element supplies the cursor for the
     * next page.
     */
    private var recentItems = ArrayList<RecentActivityData>()
    /**
     * Upper-cased with the default locale, and onViewCreated compares against the same expression
     * to pick the filter icon.
     */
    private var filterValue = "All".uppercase(Locale.getDefault())
    /**
     * Label of the chosen filter, shown in tvFilterSorting and passed to the filter screen under
     * "data".
     */
    private var sortLabel = ""
    lateinit var viewModel: DriveApiViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as DashboardActivity).setBottomViewVisible(false)
        viewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]

        // Missing keys fall back to empty strings and false, which are then sent to the request
        // and the filter screen as they are.
        arguments?.let {
            objectId = if (it.containsKey(Intent.EXTRA_TEXT)) {
                it.getString(Intent.EXTRA_TEXT)!!
            } else {
                ""
            }
            opstId = if (it.containsKey("{id}")) {
                it.getString("{id}")!!
            } else {
                ""
            }
            isFolder = if (it.containsKey("folder")) {
                it.getBoolean("folder", false)
            } else {
                false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // The layout is inflated only once, so returning to this fragment shows the same list and
        // scroll state instead of a new view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_recent, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners, the adapter and the first requests are set up only on the first call, so
        // going back to this screen does not add duplicate listeners or refetch.
        if (!isViewInitialized) {
            isViewInitialized = true

            floatingActionButton = view.findViewById(R.id.fabTopFiles)


            requireView().findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivTick)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivTick)
                ?.setBackgroundResource(R.drawable.ic_btn_filter)
            requireView().findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.view_all_activity_title)
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(
                RecentBackClickListener(this)
            )


            // Without a context no adapter is created, and later calls that use adapter would fail
            // on the uninitialized property.
            if (context != null) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.rvRecent).layoutManager = layoutManager
                adapter = RecentSectionAdapter(requireContext(), isFolder, historyByDate, this)
                requireView().findViewById<RecyclerView>(R.id.rvRecent).setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.rvRecent).adapter = adapter
            }

            // Both requests start together; the history one hides the circular progress once it
            // gets an answer.
            loadRecentActivities()
            loadNDaysHistory()

            (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh))?.setOnRefreshListener {
                // Pull-to-refresh always reloads from the first page with the current filter.
                pageNumber = 1
                loadRecentActivities()
                // The refresh spinner is stopped at once, not when the response arrives.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
            }

            floatingActionButton.setOnClickListener(RecentScrollTopClickListener(this))

            requireView().findViewById<ImageView>(R.id.ivTick)?.setOnClickListener(
                RecentActionClickListener(this)
            )


            requireView().findViewById<RecyclerView>(R.id.rvRecent).addOnScrollListener(RecentScrollListener(this))

        }

        // Runs on every view creation, so the icon matches the filter after coming back from the
        // filter screen: "ALL" gives ic_btn_filter, anything else gives ic_btn_filter_sel.
        if (filterValue != "All".uppercase(Locale.getDefault())) {
            requireView().findViewById<ImageView>(R.id.ivTick)?.setImageResource(R.drawable.ic_btn_filter_sel)
        } else if (filterValue != "All".uppercase(Locale.getDefault()) && (!isDateFilterSet || !isTypeFilterSet)) {
            requireView().findViewById<ImageView>(R.id.ivTick)?.setImageResource(R.drawable.ic_btn_filter_sel)
        } else {
            requireView().findViewById<ImageView>(R.id.ivTick)?.setImageResource(R.drawable.ic_btn_filter)
        }
    }

    /**
     * Builds the search cursor, requests up to 50 items with the current filter, and merges each
     * successful page into the date sections.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadRecentActivities() {
        if (checkNetworkConnection(0)) {
            // Later pages continue after the search cursor of the last loaded item
            val searchAfter: String = if (pageNumber != 1) {
                // Brackets from the cursor's string form are removed, so a value shown as "[a, b]"
                // is sent as "a, b".
                recentItems[recentItems.size - 1].searchAfter.toString().replace("[", "").replace("]", "")
            } else {
                ""
            }
            // Observers this fragment placed on the LiveData returned here are removed before a
            // new observer is added on the next call's result.
            viewModel.getRecentActivity(objectId, opstId, searchAfter, "50", filterValue).removeObservers(this)
            viewModel.getRecentActivity(objectId, opstId, searchAfter, "50", filterValue)
                .observe(this) { apiResponse: ApiResponse<*>? ->
                    if (apiResponse!!.resultCode == 200) {
                        view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                        hideGenericProgress()

                        // The payload is cast without checking its element type; a null list
                        // counts as a failed load and shows a toast.
                        val activities = apiResponse.data as ArrayList<RecentActivityData>?
                        if (activities == null) {
                            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                            view?.findViewById<View>(R.id.noDataLayout)?.visibility = View.INVISIBLE
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.visibility = View.VISIBLE
                        } else if (activities.isEmpty()) {
                            // An empty first page (a filter with no events) drops the sections shown.
                            if (pageNumber == 1) {
                                historyByDate.clear()
                                adapter.notifyDataSetChanged()
                            }
                            view?.findViewById<View>(R.id.noDataLayout)?.visibility = View.VISIBLE
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<View>(R.id.noDataLayout)?.visibility = View.INVISIBLE
                            view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.visibility = View.VISIBLE
                            if (pageNumber == 1) {
                                historyByDate.clear()
                                recentItems.clear()
                            }
                            // The page replaces recentItems rather than being appended, so the
                            // next cursor comes from the newest page.
                            recentItems = activities
                            // Group the items into sections keyed by their event date
                            for (item in activities) {
                                // evtOccuDt is read as epoch milliseconds; a null value throws
                                // here.
                                val dateTime = item.evtOccuDt!!.toLong()

                                val cal: Calendar = Calendar.getInstance()
                                cal.timeInMillis = dateTime

                                val dateStr = DateUtils.createFormat("yyyy-MM-dd")
                                    .format(cal.time)

                                val year = dateStr.split("-")[0].toInt()


                                // Section key: an event from the current year gets a month-day key
                                // in MM-dd form, an event from another year keeps yyyy-MM-dd, so
                                // the same day in different years stays in separate sections.
                                val eventDate: String = if (Calendar.getInstance().get(Calendar.YEAR) == year) {
                                    DateUtils.createFormat("MM-dd")
                                        .format(dateTime)
                                } else {
                                    dateStr
                                }

                                // Each item joins its date's section, which a new date starts.
                                val values = historyByDate.getOrPut(eventDate) { ArrayList() }
                                values.add(item)
                            }
                            // Headers are rebuilt from all keys in insertion order; on later
                            // pages, items whose date already has a section are added to it
                            // instead of starting a new header.
                            if (historyByDate.size > 0) {
                                adapter.sectionHeaders = ArrayList(historyByDate.keys)
                                adapter.notifyDataSetChanged()
                                hasMore = activities.size < 50
                            }
                        }
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                        hideGenericProgress()
                        // Connectivity is checked again so a dropped connection shows the network
                        // dialog rather than the API error handling.
                        if (checkNetworkConnection(0)) {

                            ApiErrorHandler.handleApiError(
                                apiResponse.resultCode.toString(),
                                object : ActionCallback {
                                    // Shows the server message, if any, and keeps the list
                                    // visible.
                                    override fun onConfirm() {
                                        view?.findViewById<View>(R.id.noDataLayout)?.visibility = View.INVISIBLE
                                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.visibility = View.VISIBLE

                                        apiResponse.message?.let {
                                            ToastHelper.showToast(context, it)
                                        }
                                    }

                                    override fun onCancel() {
                                        // Retries with the same page number and filter.
                                        loadRecentActivities()
                                    }
                                }
                            )

                        } else {
                            showNetworkError()
                            view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                        }
                    }
                }
        } else {
            showNetworkError()
        }
    }

    /**
     * Fetches a setting and passes its value to the adapter as viewableDays; errors in reading the
     * payload are only logged.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun loadNDaysHistory() {
        if (checkNetworkConnection(0)) {
            val mutableLiveData: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
            BaseApiCaller.instance.enqueue(
                ApiClientFactory.createApi().getNDaysHistory(), mutableLiveData
            )
            // A null response is ignored and leaves viewableDays unchanged.
            mutableLiveData.observe(this) { apiResponse: ApiResponse<*>? ->
                if (apiResponse != null) {
                    if (apiResponse.resultCode == 200) {
                        try {
                            val fileData = apiResponse.data as MaxViewHistoryModel?

                            if (fileData != null && fileData.cfgId != null) {

                                // Only this configuration id sets viewableDays; any other id is
                                // skipped.
                                if ((apiResponse.data as MaxViewHistoryModel).cfgId == "EFL_COM_PERMANENTLY_DELETE_DAY") {
                                    adapter.viewableDays =
                                        (apiResponse.data as MaxViewHistoryModel).cfgVal
                                }
                            }
                        } catch (e: Exception) {
                            AppLogger.error(
                                RecentActivity::class.simpleName.toString(),
                                e.toString()
                            )
                        }

                    } else {
                        // The alert's action calls this method again.
                        showNetworkErrorAlert({ loadNDaysHistory() })

                    }
                }
            }
        }
    }


    /**
     * Shared by every instance of this fragment; onViewCreated reads them when choosing the filter
     * icon.
     */
    companion object {
        var isDateFilterSet = false
        var isTypeFilterSet = false
    }

    /**
     * itemValue becomes the filter sent to the server and selectedValue the visible label.
     */
    override fun onFieldsEntered(
        itemValue: String, folderId: String, memberId: String, selectedValue: String,
    ) {

        // A new filter starts again from the first page, so its results replace the sections shown.
        pageNumber = 1
        filterValue = itemValue
        sortLabel = selectedValue
        view?.findViewById<TextView>(R.id.tvFilterSorting)?.text = selectedValue

        // The progress shown here is hidden when loadRecentActivities gets its answer.
        showGenericProgress(true)
        loadRecentActivities()
    }

    /**
     * rootView is kept, so onCreateView returns the same layout the next time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener is stored in ImageTargetHolder.target before navigating; the bundle repeats the
     * keys onAttach reads, plus the current sortLabel.
     */
    fun openFilter(listener: FourFieldListener) {
        ImageTargetHolder.target = listener
        val bundle = Bundle()
        bundle.putString(Intent.EXTRA_TEXT, objectId)
        bundle.putString("{id}", opstId)
        bundle.putBoolean("folder", isFolder)
        bundle.putString("data", sortLabel)
        (context as DashboardActivity).navigateTo(R.id.recentHistoryFragmentFilter, bundle)
    }

    /**
     * OK retries the history load; cancel calls finish().
     */
    private fun showNetworkError() {
        UiUtils.showCustomDialog(activity,
            R.string.notice,
            R.string.network_connect_error,
            R.string.Ok,
            R.string.cancel,
            { loadRecentActivities() },
            { finish() })
    }

}
