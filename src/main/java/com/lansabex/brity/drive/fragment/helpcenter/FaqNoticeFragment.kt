package com.lansabex.brity.drive.fragment.helpcenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.repository.ShareApiCaller
import app.download.ui.DriveItemActionsFragment
import app.drive.viewmodel.DriveOperationViewModel
import app.drive.viewmodel.DriveViewModel
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.ui.click.DebouncedClickListener
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.recyclebin.BaseRecycleBinDetail
import com.lansabex.brity.drive.network.model.NetworkResult
import java.nio.charset.Charset
import java.util.Base64

/**
 * Fragment to display FAQ and Notice lists.
 * Supports pagination, pull-to-refresh, and filtering.
 */
class FaqNoticeFragment : DriveItemActionsFragment() {

    // ===========================
    // Constants & Static Fields
    // ===========================
    companion object {
        /**
         * Used both as the page size sent to the API and as the threshold for detecting the last
         * page: a response with fewer items than this means no further page is requested.
         */
        const val PAGINATION_LIMIT = 50
    }

    // ===========================
    // Instance Fields
    // ===========================

    /** Root view of the fragment */
    private var mRootViewFaq: View? = null

    /** FAQ RecyclerView Adapter */
    private var faqAdapter: FaqNoticeAdapter? = null

    /** ViewModel for managing FAQ and Notice data */
    private var faqNoticeViewModel: DriveViewModel? = null

    /** RecyclerView layout manager for FAQ list */
    private var layoutManagerFaqRecycle: LinearLayoutManager? = null

    /** Shared ViewModel for handling FAQ filter operations */
    private var driveSharedViewModelFaqFilter: DriveOperationViewModel? = null

    // ===========================
    // State Flags & Variables
    // ===========================

    /** Flag to track whether data is currently being loaded */
    private var loadingFaqList = false

    /** Holds the filter type value for filtering FAQ list */
    private var filerTypeVal: String? = null

    /** Holds the filter search keyword for searching within FAQ list */
    private var filerSearchKeyVal: String? = null

    /** Indicates whether initial data setup has been completed */
    private var isInitData = false

    /** Holds the current page type ("faqIntent" for FAQs, otherwise notices) */
    private var pageType: String? = null

    // ===========================
    // FAQ & Notice Data Lists
    // ===========================

    /** List of FAQs retrieved from the API */
    private var faqDataList: MutableList<Faq> = ArrayList()

    /** List of Notices retrieved from the API */
    private var noticeDataList: MutableList<Notice> = ArrayList()

    /** List of filter names for FAQs (used for the filter screen) */
    private var faqFilterNameList = ArrayList<FaqFilterName>()

    // ===========================
    // Pagination Variables
    // ===========================

    /** Defines the number of items per page */
    var sizePerPage = PAGINATION_LIMIT

    /** Tracks the current page number */
    var pageNum = 1

    /** Stores the total number of data items available */
    private var totalDataSize = 0



    // ===========================
    // Lifecycle Methods
    // ===========================

    /**
     * Called when the fragment is attached to the host activity.
     * Reads the arguments, stores the FAQ title in the application state,
     * hides the bottom navigation bar and creates the ViewModel.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        getArgsFaqNotice()
        // This overwrites the application-wide session key for as long as the screen is shown;
        // onBackPress restores the help center value.
        BaseApplication.sessionKey = getString(R.string.faq)

        if (context is DashboardActivity) {
            context.setBottomViewVisible(false)
        }

        // The ViewModel is scoped to this fragment. The request methods only check it for null
        // before calling the API.
        faqNoticeViewModel = ViewModelProvider(this)[DriveViewModel::class.java]
    }

    /**
     * Inflates the fragment layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragment = this
        // The root view is inflated once and returned again when the view is recreated. Listeners
        // and the adapter already attached to it survive, which is why onViewCreated sets them up
        // only once.
        if (mRootViewFaq == null) {
            mRootViewFaq = inflater.inflate(R.layout.fragment_faq, container, false)
        }
        return mRootViewFaq!!
    }

    /**
     * Called after the view has been created.
     * Initializes UI and loads FAQ/Notice data if not already initialized.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The setup runs only on the first view creation, so scroll and click listeners are not
        // registered twice on the reused root view.
        if (!isInitData) {
            isInitData = true
            registerFaqViewModel()
            setUpTitle()
            // The first FAQ or Notice request is made only from this call's success branch. If the
            // filter names never load, the list is never requested, on either page type.
            getFaqFilterNames()
            setupRecycleViewFaqList()
            setFaqLoadMore()
            initHeaderDeptToolBar()
            showFaqRecycleView()
            initFaqListener()
        }
        // This runs on every view creation, so a filter result left in the shared ViewModel is
        // applied when returning to this screen.
        checkForFilterDataFaq()
    }

    /**
     * Cleans up view-related resources when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ===========================
    // Data Loading & Handling
    // ===========================

    /**
     * Loads FAQ or Notice data based on the current page type.
     *
     * @param isPullToRefresh Indicates whether the data is refreshed via pull-to-refresh.
     */
    private fun getDataList(isPullToRefresh: Boolean) {
        if (pageType?.equals("faqIntent", true) == true) {
            getFaqList(isPullToRefresh)
        } else {
            getNoticeList(isPullToRefresh)
        }
    }

    // ===========================
    // API Requests & Responses
    // ===========================

    /**
     * Fetches FAQ filter names from the API.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun getFaqFilterNames() {
        // When offline, the alert's retry action reruns this whole method, including the shimmer
        // and the request.
        if (ApiClientFactory.isNetworkAvailable(0)) {
            showFaqShimmer(true)
            if (faqNoticeViewModel != null) {
                // A new LiveData is created for each call, so an observer from an earlier attempt
                // never receives this call's response.
                val filterNameLiveData = MutableLiveData<ApiResponse<ArrayList<FaqFilterName>>>()
                ShareApiCaller.enqueue(
                    ApiClientFactory.getApi().getFaqFilterName("5000014"),
                    filterNameLiveData
                )

                filterNameLiveData.observe(this) {
                    hideGenericProgress()
                    if (it != null) {
                        when (NetworkResult.fromResultCode(it.resultCode.toString())) {
                            NetworkResult.SUCCESS -> {
                                val filterDataList: ArrayList<FaqFilterName>? = it.data
                                filterDataList?.let {
                                    faqFilterNameList = it
                                    // The filter list is replaced before the data request, because
                                    // FAQ items are later matched against these names.
                                    getDataList(false)
                                }
                            }

                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert({
                                    getFaqFilterNames()
                                }, null)
                            }

                            else -> {
                                showFaqShimmer(false)
                                ApiErrorHandler.handleApiError(it.toString(), null)
                            }
                        }
                    }
                }
            }
        } else {
            showNetworkErrorAlert({
                getFaqFilterNames()
            }, null)
        }
    }

    /**
     * Creates a parameter map for the FAQ list request.
     *
     * @return HashMap containing API parameters.
     */
    private fun farListParam(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // For example, page 3 with a limit of 50 gives {"limit": 50, "page": 3}.
        params["limit"] = sizePerPage
        params["page"] = pageNum

        // When no category filter is set, the key is omitted rather than sent as null.
        filerTypeVal?.let {
            params["faqCatCd"] = it
        }
        // The keyword is sent as Base64 of its UTF-8 bytes, e.g. "abc" becomes "YWJj". A null
        // keyword omits the key.
        filerSearchKeyVal?.let { searchStr: String ->
            val encodedString = Base64.getEncoder().encodeToString(
                searchStr.toByteArray(Charset.forName("UTF-8"))
            )
            params["keyword"] = encodedString
        }
        return params
    }

    /**
     * Fetches the FAQ list from the API.
     *
     * @param isPullToRefresh Whether the data is being refreshed via pull-to-refresh.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun getFaqList(isPullToRefresh: Boolean) {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            // Pull-to-refresh clears both lists and resets to page 1 before the parameters are
            // built, so the request asks for the first page.
            if (isPullToRefresh) resetPage()
            // The shimmer covers only the first page; later pages use the bottom progress bar that
            // the scroll listener shows.
            if (pageNum == 1) showFaqShimmer(true)
            showFaqRecycleView()

            // The result count stays hidden until a response arrives, and it is shown again only
            // for keyword searches.
            view?.findViewById<TextView?>(R.id.tvResultCount)?.visibility = View.GONE

            if (faqNoticeViewModel != null) {
                val faqReq: HashMap<String, Any> = farListParam()
                val faqListLiveData = MutableLiveData<ApiResponse<FaqListModel>>()
                ShareApiCaller.enqueue(
                    ApiClientFactory.getApi().getFaqList(faqReq as Map<String?, Any?>),
                    faqListLiveData
                )

                faqListLiveData.observe(this) {
                    showFaqShimmer(false)

                    if (it != null) {
                        when (NetworkResult.fromResultCode(it.resultCode.toString())) {
                            NetworkResult.SUCCESS -> {
                                val faqListData: FaqListModel? = it.data
                                faqListData?.apply {
                                    totalDataSize = faqListData.total

                                    // The count is shown only while a search keyword is set. The
                                    // "%@" placeholder is replaced with the total, e.g. "%@"
                                    // becomes "120".
                                    if (filerSearchKeyVal != null) {
                                        view?.findViewById<TextView?>(R.id.tvResultCount)?.visibility = View.VISIBLE
                                        view?.findViewById<TextView?>(R.id.tvResultCount)?.text =
                                            getString(R.string.total_results).replace("%@", "" + totalDataSize)
                                    }

                                    // loadingFaqList doubles as the end-of-data flag: true blocks
                                    // further load-more requests. A full page of 50 sets it to
                                    // false; 37 items set it to true.
                                    faqListData.list?.apply {
                                        // A page shorter than the limit means there is nothing more to load
                                        loadingFaqList = this.size < PAGINATION_LIMIT
                                        view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefreshFaq)?.isRefreshing = false

                                        // Items are appended only while fewer are held than the
                                        // reported total. For example, with a total of 120 and 100
                                        // held, the next page is appended; with 120 held, nothing
                                        // is added.
                                        if (totalDataSize > faqDataList.size) {
                                            val filterNameList = faqFilterNameList
                                            // Each FAQ is copied once for every filter name whose
                                            // codeValidVal equals its faqCatCd, with nulls
                                            // compared as "", and it takes that name as
                                            // faqCatCdNm. An item with no matching name yields
                                            // nothing, and one matching two names yields two
                                            // entries.
                                            val faqListTmp =
                                                this.map { faqItem: Faq ->
                                                    filterNameList.filter { faqType: FaqFilterName ->
                                                        faqItem.faqCatCd ?: "" == faqType.codeValidVal ?: ""
                                                    }.map { faqFilterItem: FaqFilterName ->
                                                        Faq(
                                                            faqCatCd = faqItem.faqCatCd,
                                                            faqCatCdName = faqFilterItem.thCdValidValNm,
                                                            faqId = faqItem.faqId,
                                                            faqLangSectCd = faqItem.faqLangSectCd,
                                                            faqOrderSeq = faqItem.faqOrderSeq,
                                                            faqStatCd = faqItem.faqStatCd,
                                                            faqTitle = faqItem.faqTitle,
                                                            tenantId = faqItem.tenantId,
                                                            faqDtlContent = faqItem.faqDtlContent
                                                        )
                                                    }
                                                }.flatten()

                                            faqDataList.addAll(faqListTmp)
                                        }
                                    }

                                    when {
                                        // The adapter receives the whole accumulated list. An
                                        // empty list switches to the no-results view.
                                        faqDataList.size > 0 -> faqAdapter?.updateListFaqList(faqDataList as ArrayList<Faq>)
                                        else -> hideFaqRecycleView()
                                    }
                                }
                            }

                            // The retry repeats the request with the same refresh flag and the
                            // current page number.
                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert({
                                    getFaqList(isPullToRefresh)
                                }, null)
                            }

                            else -> {
                                if (pageNum > 1) {
                                    pageNum--
                                    loadingFaqList = false
                                }
                                ApiErrorHandler.handleApiError(it.toString(), null)
                            }
                        }
                    }
                    // The bottom progress bar is hidden after every response, whatever the result.
                    view?.findViewById<ProgressBar?>(R.id.progressBarFaq)?.visibility = View.GONE
                }
            }
        } else {
            showNetworkErrorAlert({
                getFaqList(isPullToRefresh)
            }, null)
        }
    }



    // ===========================
    // UI Interaction & Handling
    // ===========================

    /**
     * Sets up click listeners for user interactions.
     */
    private fun initFaqListener() {
        view?.findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View) {
                onBackPress()
            }
        })

        view?.findViewById<ImageView?>(R.id.ivTickPartner)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View) {
                // The filter screen receives the current filter state and the loaded filter names.
                // Its result comes back through the shared ViewModel and is read in
                // checkForFilterDataFaq.
                val bundle = Bundle().apply {
                    putString("faqFilterKey", filerTypeVal)
                    putString("faqSearchKey", filerSearchKeyVal)
                    putString("page", pageType)
                    putParcelableArrayList("filterListFaq", faqFilterNameList)
                }
                (context as DashboardActivity).navigateTo(R.id.faqFilterFragment, bundle)
            }
        })

        // A refresh always goes back to page 1 for the current page type.
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefreshFaq)?.setOnRefreshListener {
            view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefreshFaq)?.isRefreshing = false
            getDataList(true)
        }
    }

    /**
     * Handles the back button press event.
     * Restores the help center title and returns to the previous screen.
     */
    fun onBackPress() {
        // getString and the activity cast need an attached context, so nothing happens once the
        // fragment is detached.
        if (isAdded && context != null) {
            BaseApplication.sessionKey = getString(R.string.help_center)
            (context as DashboardActivity).navigateUp()
        }
    }


    /**
     * Loads the next page of FAQs or Notices when the user scrolls to the bottom of the list.
     * Ensures that no duplicate requests are sent and stops loading if all data is fetched.
     */
    private fun setFaqLoadMore() {
        view?.findViewById<RecyclerView?>(R.id.rvFaqList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (layoutManagerFaqRecycle != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val totalItemCount = layoutManagerFaqRecycle?.itemCount ?: 0
                val lastVisibleItemPosition = layoutManagerFaqRecycle?.findLastVisibleItemPosition() ?: 0
                val currentScrollPosition = layoutManagerFaqRecycle?.findFirstVisibleItemPosition()!!

                // BaseRecycleBinDetail.lastScrollPosition is a shared static; it is overwritten
                // after every callback, below, whether or not a page was requested.
                if (currentScrollPosition > BaseRecycleBinDetail.lastScrollPosition) {
                    // A new page is requested only when no load is pending or finished and the
                    // condition on the two counts holds.
                    if (!loadingFaqList && totalItemCount <= (lastVisibleItemPosition + 1)) {
                        // Move to the next page and keep the page size
                        pageNum++
                        sizePerPage = PAGINATION_LIMIT

                        // Set loading state to true to prevent multiple requests
                        loadingFaqList = true
                        // The response observer of the next request hides this bar again.
                        view?.findViewById<ProgressBar?>(R.id.progressBarFaq)?.visibility = View.VISIBLE
                        // Load the next page of the appropriate data (FAQ or Notice)
                        getDataList(false)
                    }
                } else {
                    // Log for debugging when scrolling down
                    AppLogger.info("RecyclerView scrolled: ", "scroll down!")
                }
                BaseRecycleBinDetail.lastScrollPosition = currentScrollPosition
            }
        })
    }

    // ===========================
    // UI Setup & Display Methods
    // ===========================

    /**
     * Initializes the toolbar title and empty-state icon based on the current page type (FAQ or Notice).
     */
    private fun initHeaderDeptToolBar() {
        // "faqIntent" is matched ignoring case; a null or any other page type is treated as a
        // notice page.
        if (pageType?.equals("faqIntent", true) == true) {
            view?.findViewById<TextView?>(R.id.toolbar_title)?.text = getString(R.string.faq)
            view?.findViewById<ImageView?>(R.id.ivEmptyIcon)
                ?.setBackgroundResource(R.drawable.img_empty_result)
        } else {
            view?.findViewById<TextView?>(R.id.toolbar_title)?.text = getString(R.string.notice)
            view?.findViewById<ImageView?>(R.id.ivEmptyIcon)
                ?.setBackgroundResource(R.drawable.img_empty_noti)
        }
        view?.findViewById<ImageView?>(R.id.ivBack)?.visibility = View.VISIBLE
    }

    /**
     * Displays or hides a shimmer effect while loading FAQ/Notice data.
     *
     * @param isShow If true, shows the shimmer effect; otherwise, hides it.
     */
    private fun showFaqShimmer(isShow: Boolean) {
        if (isShow) {
            view?.findViewById<View?>(R.id.recycleViewShimmer)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View?>(R.id.recycleViewShimmer)?.visibility = View.GONE
        }
    }


    /**
     * Shows the FAQ RecyclerView and hides the "No Results" message.
     */
    private fun showFaqRecycleView() {
        view?.findViewById<LinearLayout?>(R.id.rlRecycleView)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout?>(R.id.llNoSearchFaq)?.visibility = View.GONE
    }

    /**
     * Hides the FAQ RecyclerView and shows the "No Results" message.
     */
    private fun hideFaqRecycleView() {
        view?.findViewById<LinearLayout?>(R.id.rlRecycleView)?.visibility = View.GONE
        view?.findViewById<LinearLayout?>(R.id.llNoSearchFaq)?.visibility = View.VISIBLE
        if (pageType?.equals("faqIntent", true) == true) {
            view?.findViewById<TextView?>(R.id.tvNoResult)?.text = getString(R.string.faq_no_data_msg)
        } else {
            view?.findViewById<TextView?>(R.id.tvNoResult)?.text = getString(R.string.notice_no_data_msg)
        }
    }

    /**
     * Configures the toolbar UI for displaying FAQ and Notice lists.
     * Adjusts the layout and visibility of the filter option.
     */
    private fun setUpTitle() {
        view?.findViewById<ImageView?>(R.id.ivTickPartner)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout?>(R.id.llPartnerButton)?.visibility = View.VISIBLE

        // The cast requires toolbar_title to sit in a RelativeLayout and throws if the view is
        // absent.
        val params = view?.findViewById<TextView?>(R.id.toolbar_title)?.layoutParams
                as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // The title stays centered but ends before the filter button, so the two do not overlap.
        params.addRule(RelativeLayout.START_OF, R.id.llPartnerButton)
        view?.findViewById<TextView?>(R.id.toolbar_title)?.layoutParams = params
        view?.findViewById<ImageView?>(R.id.ivTickPartner)?.setBackgroundResource(R.drawable.ic_header_filter)
    }

    // ===========================
    // Utility & Data Processing
    // ===========================

    /**
     * Reads the page type from the fragment arguments.
     */
    private fun getArgsFaqNotice() {
        arguments.let {
            // pageType is set only when the argument is present; otherwise it stays null and the
            // notice page is used.
            if (it != null && it.getString("page", null) != null) {
                pageType = it.getString("page", null)
            }
        }
    }


    /**
     * Resets the pagination and data lists.
     */
    private fun resetPage() {
        // Both lists are cleared whatever the page type, and the paging state returns to page 1
        // with the default size.
        faqDataList.clear()
        noticeDataList.clear()
        pageNum = 1
        sizePerPage = PAGINATION_LIMIT
    }

    // ===========================
    // Adapter & RecyclerView Setup
    // ===========================

    /**
     * Sets up the RecyclerView with the FAQ adapter.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun setupRecycleViewFaqList() {
        // The adapter is built with the current list objects and keyword; later keyword changes
        // reach it through setSearchKeyword.
        faqAdapter = FaqNoticeAdapter(
            faqDataList,
            noticeDataList,
            filerSearchKeyVal,
            pageType
        )
        layoutManagerFaqRecycle = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView?>(R.id.rvFaqList)?.layoutManager = layoutManagerFaqRecycle
        view?.findViewById<RecyclerView?>(R.id.rvFaqList)?.adapter = faqAdapter
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefreshFaq)?.isNestedScrollingEnabled = true
    }

    // ===========================
    // Filter Handling
    // ===========================

    /**
     * Handles updates when a new filter is applied to the FAQ list.
     *
     * @param intent Intent containing the filter data.
     */
    private fun updateFilterDataFaq(intent: Intent?) {
        // Only intents whose "type" equals "faqIntent" exactly are applied; any other intent is
        // ignored.
        if (intent != null && intent.hasExtra("type") && intent.getStringExtra("type") == "faqIntent") {
            // A missing extra keeps the previous value, while a present extra with a null value
            // clears it.
            if (intent.hasExtra("faqFilterKey")) {
                filerTypeVal = intent.getStringExtra("faqFilterKey")
            }
            if (intent.hasExtra("faqSearchKey")) {
                filerSearchKeyVal = intent.getStringExtra("faqSearchKey")
            }

            // The shared result is cleared so the same filter result is not applied again.
            driveSharedViewModelFaqFilter?.intentResult?.setValue(null)

            // The filter icon shows the selected state while either a category or a keyword is
            // set.
            if (filerTypeVal == null && filerSearchKeyVal == null) {
                view?.findViewById<ImageView?>(R.id.ivTickPartner)?.setBackgroundResource(R.drawable.ic_header_filter)
            } else {
                view?.findViewById<ImageView?>(R.id.ivTickPartner)?.setBackgroundResource(R.drawable.ic_btn_filter_sel)
            }

            faqAdapter?.setSearchKeyword(filerSearchKeyVal)
            // Scroll to the top, reset paging, then reload page 1 with the new filter.
            view?.findViewById<RecyclerView?>(R.id.rvFaqList)?.smoothScrollToPosition(0)
            resetPage()
            getDataList(false)
        }
    }

    /**
     * Creates a parameter map for fetching Notice data from the API.
     *
     * @return A HashMap containing API parameters.
     */
    private fun noticeListParam(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["limit"] = sizePerPage
        params["page"] = pageNum
        // Notice requests always send anucStatCd "Y" and never send the category filter; only the
        // keyword applies to them.
        params["anucStatCd"] = "Y"

        filerSearchKeyVal?.let { searchStr ->
            val encodedString = Base64.getEncoder().encodeToString(
                searchStr.toByteArray(Charset.forName("UTF-8"))
            )
            params["keyword"] = encodedString
        }
        return params
    }

    /**
     * Fetches the Notice list from the API.
     * Handles pagination, search handling, API response processing, and error handling.
     *
     * @param isPullToRefresh Indicates whether the request is triggered via pull-to-refresh.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun getNoticeList(isPullToRefresh: Boolean) {
        if (ApiClientFactory.isNetworkAvailable(0)) {

            if (isPullToRefresh) resetPage()

            if (pageNum == 1) showFaqShimmer(true)
            showFaqRecycleView()
            view?.findViewById<TextView?>(R.id.tvResultCount)?.visibility = View.GONE

            if (faqNoticeViewModel != null) {
                val noticeReq: HashMap<String, Any> = noticeListParam()
                val noticeListLiveData = MutableLiveData<ApiResponse<NoticeDataItem>>()
                ShareApiCaller.enqueue(
                    ApiClientFactory.getApi().getNoticeList(noticeReq as Map<String?, Any?>),
                    noticeListLiveData
                )

                noticeListLiveData.observe(this) {
                    showFaqShimmer(false)

                    if (it != null) {
                        when (NetworkResult.fromResultCode(it.resultCode.toString())) {
                            NetworkResult.SUCCESS -> {
                                val noticeListData: NoticeDataItem? = it.data
                                noticeListData?.apply {
                                    totalDataSize = noticeListData.total

                                    if (filerSearchKeyVal != null) {
                                        view?.findViewById<TextView?>(R.id.tvResultCount)?.visibility = View.VISIBLE
                                        view?.findViewById<TextView?>(R.id.tvResultCount)?.text =
                                            getString(R.string.total_results).replace("%@", "" + totalDataSize)
                                    }

                                    val newDataList = noticeListData.list
                                    newDataList?.apply {
                                        // A page shorter than the limit means there is nothing more to load
                                        loadingFaqList = this.size < PAGINATION_LIMIT
                                        view?.findViewById<SwipeRefreshLayout?>(R.id.swipePullToRefreshFaq)?.isRefreshing = false

                                        // On page 1 the response list replaces the held list;
                                        // later pages are appended only while fewer items are held
                                        // than the reported total.
                                        if (pageNum == 1) {
                                            noticeDataList = this as MutableList<Notice>
                                        } else if (totalDataSize > noticeDataList.size) {
                                            noticeDataList.addAll(this)
                                        }
                                    }

                                    when {
                                        // As with FAQs, an empty list shows the notice no-results
                                        // message.
                                        noticeDataList.size > 0 -> faqAdapter?.updateListNoticeList(noticeDataList as ArrayList<Notice>)
                                        else -> hideFaqRecycleView()
                                    }
                                }
                            }

                            NetworkResult.NETWORK_ERROR -> {
                                showNetworkErrorAlert({
                                    getNoticeList(isPullToRefresh)
                                }, null)
                            }

                            else -> {
                                if (pageNum > 1) {
                                    pageNum--
                                    loadingFaqList = false
                                }
                                ApiErrorHandler.handleApiError(it.toString(), null)
                            }
                        }
                    }
                    view?.findViewById<ProgressBar?>(R.id.progressBarFaq)?.visibility = View.GONE
                }
            }
        } else {
            showNetworkErrorAlert({
                getNoticeList(isPullToRefresh)
            }, null)
        }
    }

    /**
     * Obtains the activity-scoped shared ViewModel through which filter results
     * are passed back to this fragment.
     */
    private fun registerFaqViewModel() {
        // The ViewModel is scoped to the activity so that the filter screen in the same activity
        // shares it. It stays null if no activity is attached.
        driveSharedViewModelFaqFilter = activity?.let {
            ViewModelProvider(it)[DriveOperationViewModel::class.java]
        }
    }

    /**
     * Checks if any filter data was received and updates the FAQ list accordingly.
     * Retrieves filter data from DriveOperationViewModel and applies it to the FAQ list.
     */
    private fun checkForFilterDataFaq() {
        // The pending intent is consumed once: it is applied and then cleared, so a recreated view
        // does not apply it again.
        driveSharedViewModelFaqFilter?.intent?.let { intent ->
            updateFilterDataFaq(intent)
            driveSharedViewModelFaqFilter?.intent = null
        }
    }

}
