/*
 * Shows a pull-to-refresh list of access history records: it fetches the records, then for each
 * code in listOfApiCons fetches a lookup table and writes the matching display names into those
 * records before handing the list to the adapter. onViewCreated sets up the view model, adapter
 * and listeners before the first load, because getAccessList sends no request while
 * accessViewModel is null. Each request posts into its own MutableLiveData observed by this
 * fragment, so responses arrive asynchronously and each lookup callback edits whatever list
 * accessHistoryList holds at that moment.
 */
package com.lansabex.brity.drive.fragment.accesshistory

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.view.ids.ViewIds
import app.data.repository.FileApiCaller
import app.ui.viewmodel.LaunchViewModel
import app.download.ui.DriveItemActionsFragment
import app.network.api.ApiClientFactory
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse

class AccessHistoryFragment : DriveItemActionsFragment() {

    var accessViewModel: LaunchViewModel? = null
    private var accessHistoryAdapter: AccessHistoryAdapter? = null
    /**
     * Replaced by the response list on a non-empty load, and cleared in place on pull-to-refresh
     * before the new request is sent.
     */
    private var accessHistoryList: MutableList<AccessHistoryItem> = ArrayList()
    /**
     * Lookup codes requested after each non-empty load; the code at index 0 fills deviceTypNm, and
     * any other code fills devicePlatformNm.
     */
    private val listOfApiCons: Array<String> = arrayOf("2000007", "2000008")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hides the dashboard's bottom view only when the host is DashboardActivity; other hosts
        // are left unchanged.
        if (context is DashboardActivity) {
            context.setBottomViewVisible(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.toolbar_title)?.text = resources.getString(R.string.access_history)
        view.findViewById<ImageView>(ViewIds.ivBack)?.visibility = View.VISIBLE

        // Order matters: the view model must exist before getAccessList checks it, and the adapter
        // and listeners need the created view.
        registerViewModelAccess()
        setupRecycleViewAccess()
        setAccessListener()
        getAccessList(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun getAccessList(isPullToRefresh: Boolean) {

        // With no network, an alert is shown whose retry runnable calls this method again with the
        // same refresh flag.
        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            showAccessShimmer(true)
            showAccessRecycleView()

            if (isPullToRefresh) {
                // Clearing in place empties the list the adapter was built with, so old rows
                // disappear while the shimmer shows.
                accessHistoryList.clear()
                accessHistoryAdapter?.notifyDataSetChanged()
            }

            if (accessViewModel != null) {
                val apiAccessHistory = MutableLiveData<ApiResponse<Any>>()
                FileApiCaller.instance.enqueue(ApiClientFactory.instance.createApi().accessHistory(), apiAccessHistory)
                // Observed with the fragment as owner rather than viewLifecycleOwner, hence the
                // lint suppression; a new LiveData per call means each observer sees only its own
                // response.
                apiAccessHistory.observe(this, Observer {
                    it?.let { resource ->
                        val responseData = resource.data as ArrayList<AccessHistoryItem>?
                        responseData?.let { history ->
                            if(history.size>0)
                            {
                                // Name lookups start only for a non-empty result; for example,
                                // with two codes two requests are queued, and each response
                                // updates the adapter on its own.
                                accessHistoryList = history
                                listOfApiCons.forEach { cd ->
                                    getAccessType(cd)// got device & platform info

                                }

                            }
                            else
                            {
                                // Empty result: hide the shimmer, show the empty-state layout and
                                // stop the refresh spinner.
                                showAccessShimmer(false)
                                hideAccessRecycleView()
                                view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefreshFaq)?.isRefreshing = false

                            }
                        }
                    }
                })
            }
        } else showNetworkErrorAlert(
            Runnable {
                getAccessList(isPullToRefresh)
            }, null)
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun getAccessType(codeType:String) {

        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            if (accessViewModel != null) {
                val apiAccessType = MutableLiveData<ApiResponse<Any>>()
                FileApiCaller.instance.enqueue(ApiClientFactory.instance.createApi().accessType(codeType), apiAccessType)
                // Every response, even a null one, hides the shimmer; the refresh spinner stops
                // only when the response data is non-null.
                apiAccessType.observe( this, Observer {
                    showAccessShimmer(false)
                    it?.let { resource ->
                        val responseData = resource.data as ArrayList<AccessTypeModel>?
                        responseData?.let {
                            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefreshFaq)?.isRefreshing = false
                            // Compares every lookup entry against every record by code: with 3
                            // entries and 10 records that is 30 comparisons, and a record whose
                            // code has no match keeps its previous name.
                            for (item in it){
                                for(history in accessHistoryList)
                                {
                                    // The target field is chosen by the code that was requested,
                                    // not by anything in the response.
                                    if(codeType == listOfApiCons[0]) {
                                        if(history.deviceTypCd == item.codeValidVal)
                                        history!!.deviceTypNm = item!!.thCdValidValNm
                                    }
                                    else
                                    {
                                        if(history.devicePlatformCd == item.codeValidVal)
                                            history!!.devicePlatformNm = item!!.thCdValidValNm
                                    }

                                }

                            }
                            // The same list is pushed after each lookup, so device type names and
                            // platform names appear as each response lands, in whatever order they
                            // arrive.
                            accessHistoryAdapter?.updateAccessHistoryList(accessHistoryList as ArrayList<AccessHistoryItem>)
                        }
                    }
                })
            }
        } else showNetworkErrorAlert(
            Runnable {
                getAccessType(codeType)
            }, null)
    }

    private fun setupRecycleViewAccess() {
        // Starts with the initial empty list. Data arrives later through updateAccessHistoryList.
        accessHistoryAdapter = AccessHistoryAdapter(accessHistoryList)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(ViewIds.rvFaqList)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(ViewIds.rvFaqList)?.adapter = accessHistoryAdapter
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefreshFaq)?.isNestedScrollingEnabled = true
    }

    private fun setAccessListener() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefreshFaq)
            ?.setOnRefreshListener { getAccessList(true) }
        view?.findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener(object :
            DebouncedClickListener() {
            override fun onSingleClick(v: View) { onBackPressAccess()
            }
        })
    }

    private fun registerViewModelAccess() {
        // Scoped to this fragment; here it serves only as the non-null check that gates both
        // requests.
        accessViewModel = ViewModelProvider(this).get(LaunchViewModel::class.java)

    }

    private fun showAccessRecycleView() {
        // The list and empty-state layouts are toggled together, so exactly one of them is
        // visible.
        view?.findViewById<LinearLayout>(ViewIds.rlRecycleView)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(ViewIds.llNoSearchFaq)?.visibility = View.GONE
    }

    private fun hideAccessRecycleView() {
        view?.findViewById<LinearLayout>(ViewIds.rlRecycleView)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(ViewIds.llNoSearchFaq)?.visibility = View.VISIBLE
    }

    private fun showAccessShimmer(isShowShimmer: Boolean) {

        if (isShowShimmer) {
            view?.findViewById<View>(ViewIds.recycleViewShimmer)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(ViewIds.recycleViewShimmer)?.visibility = View.GONE
        }
    }

    fun onBackPressAccess() {
        // isAdded and the null check prevent navigation after detachment; the cast expects the
        // host to be DashboardActivity.
        if (isAdded && context != null)
            (context as DashboardActivity).navigateUp()
    }
}
