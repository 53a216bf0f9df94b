/*
 * Runs a drive search screen with three request paths: recent searches, an instant search sent as
 * the user types, and a paged, filtered integrated search. Each request is enqueued through
 * BaseApiCaller into a fresh MutableLiveData that the fragment observes. A success posts the list
 * into a view model LiveData (favoriteItems, rootItems or workgroupItems), and an error code goes
 * to ApiErrorHandler with retry and give-up callbacks. handleRecentSearches, onInstantSearchResult
 * and handleSearchResults render lists into one shared RecyclerView by swapping its adapter. The
 * fields pageNumber, requestType, searchResults, lastSearchText and totalCount carry state between
 * calls.
 */
package app.drive.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.SearchResult

import app.res.view.ids.ViewIds
import app.download.ui.DriveItemActionsFragment
import app.recent.list.DriveItemAdapter
import app.drive.longclick.holder.RecentSearchAdapter
import app.drive.longclick.holder.RecentSearchesAdapter
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.ActionHandler
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.BaseApiCaller
import app.media.files.UiUtils
import app.ui.toast.ToastHelper

import java.util.ArrayList
import java.util.HashMap

/**
 * Nearly every method calls requireView(), so they must run only while the fragment's view exists.
 * viewModelSearchFragment is lateinit, so it must be assigned before any request method runs.
 */
abstract class SearchFragment2 : DriveItemActionsFragment() {
    /**
     * Set to "refresh" whenever a first-page search starts. requestIntegratedSearch adds a
     * searchAfter cursor only when this value is empty and the page is above 1.
     */
    var requestType: String = ""
    var sortOrder: String = "DESC"
    /**
     * Written back into the search box at the end of searchDriveItemsSearchFragment when it is not
     * blank. The text watcher and the result handlers reset it to "".
     */
    var searchText: String = ""
    /**
     * The last query sent to instant search. performInstantSearch skips a query equal to it, and
     * the error retry path resets it to "" so the same query can be sent again.
     */
    private var lastSearchText: String = ""

    var rootView: View? = null
    lateinit var viewModelSearchFragment: DriveApiViewModel
    var filterViewModel: DriveOperationViewModel? = null
    var recentAdapter: DriveItemAdapter? = null
    var searchResultAdapter: RecentSearchAdapter? = null
    var searchItemAdapter: RecentSearchesAdapter? = null
    lateinit var layoutManagerSearchFragment: LinearLayoutManager
    var retryRunnable: Runnable? = null
    var isBusy: Boolean = false
    /**
     * Set true by openSearch and set false on every text change. While it is true,
     * onInstantSearchResult and handleRecentSearches leave the shimmer running.
     */
    var isSearching: Boolean = false
    var searchCleared: Boolean = false
    var hasPendingLoad: Boolean = false
    /**
     * The string form of SearchResult.total from the latest successful integrated search, passed
     * to the result adapter along with each page.
     */
    var totalCount: String = "0"

    var recentSearchItems = arrayListOf<DriveItem>()
    /**
     * Accumulated integrated-search pages. Its last element supplies the searchAfter cursor for
     * the next page.
     */
    var searchResults = arrayListOf<DriveItem>()
    var instantSearchResults = arrayListOf<DriveItem>()

    var pageNumber: Int = 1
    var isLastPage: Boolean = true

    /**
     * Disables pull-to-refresh and shows the shimmer before the request. A new LiveData is created
     * on each call, so every call adds its own observer bound to the fragment's lifecycle.
     */
    fun loadRecentSearches() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = false
        showLoading()
        // Fails early when the view model has not been assigned yet
        viewModelSearchFragment
        val data = MutableLiveData<ApiResponse<Any>>()
        BaseApiCaller.instance.enqueue(
            ApiClientFactory.instance.createApi().recentSearches(),
            data
        )
        data.observe(this) { handleRecentResponse(it) }
    }

    /**
     * Ends with the shimmer hidden, page 1 and requestType "refresh". When offline, the dialog's
     * OK button reruns the search through retryLastSearch and its cancel button runs
     * refreshRunnable.
     */
    open fun refreshSearch() {
        showLoading()
        pageNumber = 1
        hideLoading()
        val w = "refresh"
        requestType = w
        if (checkNetworkConnection(0)) {
            searchDriveItemsSearchFragment()
        } else {
            UiUtils.showCustomDialog(
                context as BaseActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                { retryLastSearch() },
                refreshRunnable
            )
        }
    }

    /**
     * Handles only action code 1001, which navigates the dashboard to the upload/download wifi
     * setting destination. Other codes are ignored, and if the context is not a DashboardActivity,
     * the as? cast yields null and nothing happens.
     */
    val actionListener = object : ActionHandler {
        override fun performAction(i: Int) {
            when (i) {
                1001 -> (context as? DashboardActivity)?.navigateTo(
                    R.id.destUploadDownloadWifiSetting
                )
            }
        }
    }

    /**
     * Counterpart of showLoading: it hides the shared shimmer container and stops its animation.
     */
    fun hideLoading() {
        requireView().findViewById<View>(ViewIds.commonDriveShimmer).visibility = View.GONE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile).stopShimmer()
    }

    /**
     * When online, it disables the search icon's clicks (searchDriveItemsSearchFragment turns them
     * back on), shows the filter bar, hides reset and switches the list to searchItemAdapter
     * before searching. When offline, it shows a dialog that reopens the search on OK and clears
     * the text on cancel.
     */
    fun openSearch() {
        if (checkNetworkConnection(0)) {
            view?.findViewById<ImageView>(ViewIds.search)?.isClickable = false
            isSearching = true
            pageNumber = 1
            showLoading()
            requireView().findViewById<LinearLayout>(ViewIds.filter).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.reset).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.recentSearches).adapter = searchItemAdapter
            searchDriveItemsSearchFragment()
        } else {
            hideLoading()
            showNetworkError(true, { reopenSearch() }, { clearSearchText() })
        }
        // Runs on both paths, and because it flips state, two consecutive openSearch calls leave
        // the box's focusability where it began.
        toggleSearchFocus()
    }

    /**
     * Flips the search box between focusable and not focusable, then places the cursor at the
     * length of the trimmed text. Example: with "ab " the cursor goes to index 2, before the
     * trailing space.
     */
    fun toggleSearchFocus() {
        if (requireView().findViewById<EditText>(ViewIds.searchView).isFocusable) {
            requireView().findViewById<EditText>(ViewIds.searchView).isFocusable = false
            requireView().findViewById<EditText>(ViewIds.searchView).isFocusableInTouchMode = false
        } else {
            requireView().findViewById<EditText>(ViewIds.searchView).isFocusable = true
            requireView().findViewById<EditText>(ViewIds.searchView).isFocusableInTouchMode = true
        }
        requireView().findViewById<EditText>(ViewIds.searchView)
            .setSelection(requireView().findViewById<EditText>(ViewIds.searchView).text.trim().length)
    }


    fun showLoading() {
        requireView().findViewById<View>(ViewIds.commonDriveShimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(ViewIds.sflDriveFile).startShimmer()
    }

    /**
     * true shows the no-data container and hides the recent-search header and list; false does the
     * reverse. The no-data text itself is set by the callers.
     */
    fun setEmptyState(z: Boolean) {
        if (z) {
            requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.recentSearches).visibility = View.GONE
            requireView().findViewById<LinearLayoutCompat>(ViewIds.llNoDataLayoutContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recentSearches).visibility = View.VISIBLE
            requireView().findViewById<LinearLayoutCompat>(ViewIds.llNoDataLayoutContainer).visibility = View.GONE
        }
    }

    /**
     * Builds the query map from the stored filter, the sort preference, the data type and the
     * search box, then sends it through requestIntegratedSearch. The filter and sort preferences
     * are unwrapped with !!, so a missing value throws. If the context is null, the whole block is
     * skipped but the searchText restore at the end still runs.
     */
    fun searchDriveItemsSearchFragment(type: String = "") {
        context?.also {
            val filter = AppPreferences.getSearchFilter(it)!!
            val s = AppPreferences.getSortBy(it)!!
            val k = AppPreferences.getDataType(it)
            var onpstType: String? = null
            var onpstFolderId: String? = null
            var mine: String? = null

            val params = hashMapOf<String, String>()
            val sequence: CharSequence? = view?.findViewById<EditText>(ViewIds.searchView)?.let { searchView ->
                searchView.text.toString().trim()
            }
            // Only the trimmed length decides whether q is sent, while q itself carries the
            // untrimmed text. Example: "  " sends no q, and " ab" sends " ab".
            if (sequence!!.isNotEmpty()) {
                params["q"] = requireView().findViewById<EditText>(ViewIds.searchView).text.toString()
            }
            // A page size of 20, which matches the size < 20 last-page test in
            // handleSearchResults.
            params["size"] = "20"
            params["sortOrder"] = sortOrder
            // Data type 13 restricts results to folders, and any other index with a non-empty
            // extension list sends extensions. Example: k = 4 sends extensions = "pdf", and k = 0
            // sends neither key.
            when {
                k == 13 -> params["objtSectCd"] = "FOLDER"
                getFileTypeExtensions(k) != "" -> params["extensions"] =
                    getFileTypeExtensions(k)
            }

            // The "accuracy" sort maps to the score field, and every other choice sorts by
            // objtStatChgDt.
            params["sortField"] = if (s == "accuracy") {
                "score"
            } else {
                "objtStatChgDt"
            }

            // "workgroup" and "shared" set mine=false plus a folder-type filter, "own" sets
            // mine=true, and "All" adds nothing. Any other non-empty value is sent as a folder id,
            // and an empty value adds nothing.
            when (filter.selectedLocationID) {
                "workgroup" -> {
                    mine = "false"
                    onpstType = "SYSTFOLDER"
                }

                "shared" -> {
                    mine = "false"
                    onpstType = "SHAREDFOLDER"
                }

                "own" -> mine = "true"
                "All" -> Unit
                else -> {
                    if (filter.selectedLocationID.isNotEmpty()) {
                        onpstFolderId = filter.selectedLocationID
                    }
                }
            }

            // Only the location keys the when assigned are added, so "All" and an empty location
            // send none of these three keys.
            if (onpstType != null) {
                params["onpstType"] = onpstType
            }
            if (onpstFolderId != null) {
                params["onpstFolderId"] = onpstFolderId
            }
            if (mine != null) {
                params["mine"] = mine
            }

            if (filter.owner.isNotEmpty()) {
                params["onpstNm"] = filter.owner
            }

            if (filter.editor.isNotEmpty()) {
                params["objtStatChgUserNm"] = filter.editor
            }

            if (filter.tagToSearch.isNotEmpty()) {
                params["tagInfoVal"] = filter.tagToSearch
            }

            // Each date bound is sent only when it is both non-null and non-empty, so either end
            // of a range can be left open.
            filter.expireStartDate?.let { startDate ->
                if (startDate.isNotEmpty()) {
                    params["objtExpirationDtFrom"] = startDate
                }
            }

            filter.expireEndDate?.let { endDate ->
                if (endDate.isNotEmpty()) {
                    params["objtExpirationDtTo"] = endDate
                }
            }

            filter.modifyStartDate?.let { modifyStart ->
                if (modifyStart.isNotEmpty()) {
                    params["objtStatChgDtFrom"] = modifyStart
                }
            }

            filter.modifyEndDate?.let { modifyEnd ->
                if (modifyEnd.isNotEmpty()) {
                    params["objtStatChgDtTo"] = modifyEnd
                }
            }

            // An empty type marks a fresh search, which resets the page to 1 and requestType to
            // "refresh". A non-empty type keeps both so the call continues the current paging.
            if (type == "") {
                pageNumber = 1
                val w = "refresh"
                requestType = w
            }

            // Make the API call
            if (checkNetworkConnection(0)) requestIntegratedSearch(params, requestType, pageNumber) else {
                UiUtils.showCustomDialog(
                    context as BaseActivity,
                    R.string.notice,
                    R.string.network_connect_error,
                    R.string.Ok,
                    R.string.cancel,
                    { retryRefresh() },
                    refreshRunnable
                )
            }
            val string =
                if (s == "accuracy") getString(R.string.Accuracy) else getString(R.string.recentlyUpdated)
            requireView().findViewById<TextView>(ViewIds.filterdata).text = string
            // Restores the click that openSearch disabled while the search was being set up.
            view?.findViewById<ImageView>(ViewIds.search)?.isClickable = true
        }
        // Puts a pending keyword back into the box. If searchTextWatcher is attached, this setText
        // passes through it, and the watcher clears searchText.
        if (searchText.trim().isNotEmpty()) {
            requireView().findViewById<EditText>(ViewIds.searchView).setText(searchText)
            requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.VISIBLE
        }
    }

    /**
     * true shows a modal dialog with both actions. false shows the inline no-internet banner,
     * whose retry text routes through onRetryNetwork so the action runs only once a connection
     * exists. cancelAction is used only in dialog mode.
     */
    fun showNetworkError(isDialog: Boolean, retryAction: Runnable, cancelAction: Runnable) {
        if (isDialog) {
            UiUtils.showCustomDialog(
                context as BaseActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                retryAction,
                cancelAction
            )
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.retry_tv).setOnClickListener {
                onRetryNetwork(
                    retryAction, it
                )
            }
        }
    }

    /**
     * Re-enables pull-to-refresh because result pages support refreshing. The same map, type and
     * page are passed to handleIntegratedResponse so the error path can resend the identical
     * request.
     */
    fun requestIntegratedSearch(
        map: HashMap<String, String>,
        type: String,
        i: Int
    ) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = true
        // Further pages continue after the sort values of the last loaded item
        if (type == "" && i > 1) {
            // This needs searchResults to be non-empty and its last item to have extra set;
            // otherwise indexing or the !! throws.
            val item = searchResults[searchResults.size - 1]
            map["searchAfter"] = item.extra!!.sortValues.toString()
        }

        // Fails early when the view model has not been assigned yet
        viewModelSearchFragment
        map["trackTotal"] = "true"
        val data = MutableLiveData<ApiResponse<Any>>()
        BaseApiCaller.instance.enqueue(
            ApiClientFactory.instance.createApi().integratedSearch(map as Map<String?, String?>),
            data
        )
        data.observe(this) {
            handleIntegratedResponse(map, type, i, it)
        }

    }

    /**
     * Maps a stored file-type index to a comma-separated extension list sent as the extensions
     * query. Any unlisted index returns "", and the caller then omits the key.
     */
    fun getFileTypeExtensions(fileTypeIndex: Int): String {
        return when (fileTypeIndex) {
            4 -> "pdf"
            5 -> "jpeg, jpg, gif, png, tif, bmp, tiff, tif"
            6 -> "xd, psd, ai"
            7 -> "wmv, avi, mp4, nar, ray, mov, mpeg, mpg"
            9 -> "txt, rft"
            11 -> "mht, htm, html"
            12 -> "wmf, emf, gul,  bak, dif, prn, mhtml, mp3"
            1 -> "potx, potm, pot, thmx, ppsm, ppam, ppa, odp, ppt, pps, pptm, ppsx, pptx"
            2 -> "csv, xls, xlsb, xlsm, xlsx, xlt, xltx"
            3 -> "xps, dotm, doc, docx, dot, dotx, docm, longPressSelectItem"
            8 -> "7z, alz, rar, zip, apk"
            10 -> "hwp, hml, hst, hwt"
            else -> ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Drives the list as the user types. An exact single space is erased. Non-empty text that
     * differs from lastSearchText switches to the instant-results adapter and queries. Empty text
     * shows earlier paged results if there are any, otherwise the recent searches.
     */
    val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

        override fun onTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) {
            isSearching = false
            // Clearing the text re-enters this watcher with "", which then takes the empty-text
            // branch. Example: a first keystroke of " " leaves an empty box showing recent
            // searches.
            if (s.toString() == " ") {
                requireView().findViewById<EditText>(ViewIds.searchView).setText("")
            } else if (s.isNotEmpty()) {
                if (lastSearchText != requireView().findViewById<EditText>(ViewIds.searchView).text.toString()) {
                    requireView().findViewById<TextView>(ViewIds.recentlysearcheditem).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(ViewIds.recentSearches).adapter = searchResultAdapter
                    // Clearing searchText here keeps searchDriveItemsSearchFragment from writing
                    // an old keyword back over what the user is typing.
                    searchText = ""
                    // Non-empty input can still be blank. Example: "  " (two spaces) hides the
                    // cancel icon, yet the instant search is still sent.
                    if (s.trim().isNotEmpty()) {
                        requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.GONE
                    }

                    performInstantSearch(requireView().findViewById<EditText>(ViewIds.searchView).text.toString())

                }
            } else {

                if (searchResults.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(ViewIds.recentSearches).adapter = searchItemAdapter
                    if (s.trim().isNotEmpty()) {
                        requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.GONE
                    }

                } else {
                    requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.recentlysearcheditem).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(ViewIds.recentSearches).adapter = recentAdapter

                }
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * Used as the cancel action of the offline dialogs. It stops the shimmer and the refresh
     * spinner and marks the paging as finished.
     */
    val refreshRunnable = Runnable { onRefreshComplete() }

    /**
     * Does nothing when offline or when the text equals lastSearchText. It records the query
     * before the request, so a repeated identical text change does not send the same request
     * twice.
     */
    fun performInstantSearch(searchData: String) {
        if (checkNetworkConnection(0) && (lastSearchText != searchData)) {
            lastSearchText = searchData
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = false
            showLoading()
            // Fails early when the view model has not been assigned yet
            viewModelSearchFragment
            val data = MutableLiveData<ApiResponse<Any>>()
            BaseApiCaller.instance.enqueue(
                ApiClientFactory.instance.createApi().instantSearch(searchData),
                data
            )
            data.observe(this) {
                handleSearchResponse(searchData, it)
            }
        }
    }

    /**
     * Runs only when asked with true and the fragment is attached. The watcher is removed while
     * the saved keyword is written, so setting the text fires no instant search. refreshFlag
     * observers tied to the activity are removed before one is re-added, so repeated calls do not
     * stack up filter-icon observers.
     */
    fun restoreKeyword(isVisible: Boolean) {
        if (isVisible && isAdded && context != null) {
            filterViewModel?.errorFlag?.postValue(false)

            val requireContext = requireContext()
            // Creates the shared preferences "Pref1" on first use, so the !! on the next line
            // holds.
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs = SharedPrefs(requireContext, "Pref1", 0, true)
            }
            val mainPrefs = AppPreferences.mainPrefs!!
            val keyword = mainPrefs.getString(
                "keywordToSearch", ""
            )!!
            requireView().findViewById<EditText>(ViewIds.searchView).removeTextChangedListener(searchTextWatcher)
            this.filterViewModel?.refreshFlag?.removeObservers(requireActivity())
            this.filterViewModel?.refreshFlag?.observe(requireActivity()) {
                updateFilterIcon(it)
            }

            // Clearing the text and then appending leaves the cursor at the end of the keyword.
            requireView().findViewById<EditText>(ViewIds.searchView).setText("")
            requireView().findViewById<EditText>(ViewIds.searchView).append(keyword)

            if (keyword.trim().isNotEmpty()) {
                requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(ViewIds.cancel).visibility = View.GONE
            }
            requireView().findViewById<EditText>(ViewIds.searchView).addTextChangedListener(searchTextWatcher)
            hideLoading()
            openSearch()
            hideCircularProgress()
        }
    }

    /**
     * Instant results are not paged, so isLastPage is always true here. Both branches pass the
     * current box text to the adapter along with the results; an empty list also sets the
     * no-results message and the empty state.
     */
    fun onInstantSearchResult(results: List<DriveItem>) {
        instantSearchResults.clear()
        isLastPage = true
        instantSearchResults.addAll(results as ArrayList<DriveItem>)
        if (results.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvDescNoData).text = getString(R.string.no_search_results)
            searchResultAdapter?.updateItems(results, requireView().findViewById<EditText>(ViewIds.searchView).text.toString())
            setEmptyState(true)
        } else {
            searchResultAdapter?.updateItems(results, requireView().findViewById<EditText>(ViewIds.searchView).text.toString())
            setEmptyState(false)
        }
        searchText = ""

        if (!isSearching)
            hideLoading()
    }

    /**
     * The cancel action of openSearch's offline dialog. If the watcher is attached, the empty text
     * makes it show the recent or earlier results.
     */
    fun clearSearchText() {
        requireView().findViewById<EditText>(ViewIds.searchView).setText("")
    }

    /**
     * The retry action of searchDriveItemsSearchFragment's offline dialog. Its type is empty, so
     * the search restarts at page 1.
     */
    fun retryRefresh() {
        showLoading()
        searchDriveItemsSearchFragment()
    }

    /**
     * A 200 code posts the list to rootItems. Any other code goes to ApiErrorHandler, whose cancel
     * resends the same query and whose confirm gives up with an empty state and the server
     * message.
     */
    private fun handleSearchResponse(searchData: String, response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            viewModelSearchFragment.rootItems.postValue((response.data as SearchResult?)?.list)
        } else {
            ApiErrorHandler.handleApiError(response.resultCode.toString(), object :
                ActionCallback {
                private fun performNegativeAction() {
                    // Without this reset, performInstantSearch would skip the retry. Example:
                    // lastSearchText "abc" equals searchData "abc", so the call would return;
                    // after the reset it sends the request.
                    lastSearchText = ""
                    performInstantSearch(searchData)
                }

                override fun onCancel() {
                    performNegativeAction()
                }

                override fun onConfirm() {
                    performPositiveAction()
                }

                private fun performPositiveAction() {
                    isLastPage = true
                    hideLoading()
                    setEmptyState(true)
                    searchText = ""
                    response.message?.let { ToastHelper.showToast(context, it) }
                }
            })
        }
    }

    fun reopenSearch() {
        openSearch()
    }

    /**
     * A 200 code posts the list to favoriteItems. On error, confirm shows the empty state, focuses
     * the search box with the keyboard raised and shows the message, while cancel calls
     * loadRecentSearches again.
     */
    private fun handleRecentResponse(response: ApiResponse<*>) {
        if (response.resultCode == 200) {
            viewModelSearchFragment.favoriteItems.postValue((response.data as SearchResult?)?.list)
        } else {
            ApiErrorHandler.handleApiError(response.resultCode.toString(), object :
                ActionCallback {
                override fun onConfirm() {
                    performPositiveAction()
                }

                private fun performPositiveAction() {
                    hideLoading()
                    isLastPage = true
                    setEmptyState(true)
                    searchText = ""
                    // activity!! throws if the callback fires after the fragment has detached.
                    val hostActivity: Context = activity!!
                    val fileNameEdittext = requireView().findViewById<EditText>(ViewIds.searchView)
                    (hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(fileNameEdittext, 0)
                    requireView().findViewById<EditText>(ViewIds.searchView).requestFocus()
                    response.message?.let { ToastHelper.showToast(context, it) }
                }


                override fun onCancel() {
                    performNegativeAction()
                }

                private fun performNegativeAction() {
                    loadRecentSearches()
                }
            })
        }
    }

    /**
     * Copies the results into recentSearchItems and shows them through recentAdapter. The
     * adapter's items are replaced only when results is non-empty, and an empty list shows the "no
     * previous search" message with the keyboard hidden instead.
     */
    fun handleRecentSearches(results: List<DriveItem>) {
        isLastPage = true
        recentSearchItems.clear()
        recentSearchItems.addAll(results)
        setEmptyState(false)
        requireView().findViewById<RecyclerView>(ViewIds.recentSearches).adapter = recentAdapter

        if (results.isNotEmpty()) recentAdapter?.apply {
            items.clear()
            items.addAll(results)
            notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing = false
        searchText = ""
        requireView().findViewById<EditText>(ViewIds.searchView).requestFocus()

        when {
            recentSearchItems.isEmpty() -> {
                requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.GONE
                requireView().findViewById<LinearLayoutCompat>(ViewIds.llNoDataLayoutContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvDescNoData).text =
                    getString(R.string.no_previous_search_result)
                val baseActivity: Activity = context as BaseActivity
                val searchView = requireView().findViewById<EditText>(ViewIds.searchView)
                (baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(searchView.windowToken, 0)
            }

            else -> {
                requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(ViewIds.llNoDataLayoutContainer).visibility =
                    View.GONE
                // Prepares the no-data text for a later empty search, even though the list is
                // visible now.
                requireView().findViewById<TextView>(ViewIds.tvDescNoData).text =
                    getString(R.string.no_search_results)

                val activityContext: Context = requireActivity()
                val searchView = requireView().findViewById<EditText>(ViewIds.searchView)
                (activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(searchView, 0)
            }
        }
        if (!isSearching)
            hideLoading()
        requireView().findViewById<TextView>(ViewIds.recentlysearcheditem).visibility = View.GONE
    }

    /**
     * A true flag always shows the selected filter icon. A false flag falls back to the saved
     * isPreviousFilterApplied preference to choose between the selected and plain icons.
     */
    private fun updateFilterIcon(isFromFilter: Boolean) {

        if (isAdded && isAdded && context != null) {
            if (isFromFilter) {
                val view = view?.findViewById<ImageView>(ViewIds.ivFilter)
                view?.setImageResource(R.drawable.ic_btn_filter_sel)
            } else {
                val requireContext = requireContext()
                if (AppPreferences.mainPrefs == null) {
                    AppPreferences.mainPrefs = SharedPrefs(requireContext, "Pref1", 0, true)
                }
                val mainPrefs = AppPreferences.mainPrefs!!

                if (mainPrefs.getBoolean(
                        "isPreviousFilterApplied",
                        false
                    )
                ) {
                    val view = view?.findViewById<ImageView>(ViewIds.ivFilter)
                    view?.setImageResource(R.drawable.ic_btn_filter_sel)
                } else {
                    val view = view?.findViewById<ImageView>(ViewIds.ivFilter)
                    view?.setImageResource(R.drawable.ic_btn_filter)
                }
            }
        }
    }

    /**
     * Reacts only when requestData is 11 and the fragment is visible. A missing extra defaults to
     * 0 and is ignored.
     */
    fun handleRequestIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra("requestData") && intent.getIntExtra("requestData", 0) == 11 && isVisible) {
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                refreshSearch()
            }
        }
    }

    /**
     * A page with fewer than 20 items ends paging and gets fFFooterItem appended to searchResults.
     * Example: 7 items on page 2 adds 7 plus the footer to earlier results, while exactly 20 adds
     * no footer and leaves isLastPage false.
     */
    fun handleSearchResults(items: List<DriveItem>) {
        val isIsLastPage: Boolean
        val resultList: ArrayList<DriveItem>
        // Fewer than a full page of 20 means no further pages
        if (items.size < 20) {
            isLastPage = true
            resultList = ArrayList(items)
            isIsLastPage = true
        } else {
            isIsLastPage = false
            isLastPage = false
            resultList = ArrayList(items)
        }
        // An empty final page gets no footer, so searchResults can stay empty and the empty state
        // below is reached.
        if (isIsLastPage && resultList.isNotEmpty()) {
            resultList.add(fFFooterItem)
        }
        // Page 1 replaces the accumulated results, and later pages append. The adapter mirrors
        // this with setItems or addItems and receives the raw items without the footer.
        if (pageNumber == 1) {
            searchResults.clear()
        }
        searchResults.addAll(resultList)


        if (searchResults.isNotEmpty()) {
            if (pageNumber == 1) searchItemAdapter?.setItems(
                items,
                requireView().findViewById<EditText>(ViewIds.searchView).text.toString(),
                totalCount
            )
            else searchItemAdapter?.addItems(
                items,
                requireView().findViewById<EditText>(ViewIds.searchView).text.toString(),
                totalCount
            )

            setEmptyState(false)
        } else {
            requireView().findViewById<TextView>(ViewIds.tvDescNoData).text = getString(R.string.no_search_results)
            searchItemAdapter?.setItems(
                items,
                requireView().findViewById<EditText>(ViewIds.searchView).text.toString(),
                totalCount
            )
            setEmptyState(true)

        }
        view?.findViewById<ImageView>(ViewIds.search)?.isClickable = true
        hideLoading()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing = false
    }

    /**
     * The OK action of refreshSearch's offline dialog. Its type is empty, so the search starts
     * again at page 1.
     */
    fun retryLastSearch() {
        searchDriveItemsSearchFragment()
    }

    /**
     * When still offline, it does nothing and leaves the banner in place. When online, it restores
     * the recent-search layout, hides the banner and runs the retry.
     */
    fun onRetryNetwork(retryAction: Runnable, view: View) {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<LinearLayout>(ViewIds.recentSearchesLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.no_internet_ll).visibility = View.GONE
            retryAction.run()
        }
    }

    fun doNothing() {}

    /**
     * On 200, totalCount is stored as text (a total of 42 becomes "42") and the list is posted to
     * workgroupItems; the !! throws if data is null. On error, cancel resends the same map, type
     * and page, while confirm ends paging and shows the empty state only when nothing has been
     * loaded, so earlier pages stay visible.
     */
    private fun handleIntegratedResponse(
        map: HashMap<String, String>,
        type: String,
        i: Int,
        response: ApiResponse<*>
    ) {
        if (response.resultCode == 200) {
            totalCount = "" + (response.data!! as SearchResult).total
            viewModelSearchFragment.workgroupItems.postValue((response.data as SearchResult?)?.list)
        } else {
            ApiErrorHandler.handleApiError(response.resultCode.toString(), object :
                ActionCallback {
                private fun performNegativeAction() {
                    requestIntegratedSearch(map, type, i)
                }

                override fun onCancel() {
                    performNegativeAction()
                }

                override fun onConfirm() {
                    performPositiveAction()
                }

                private fun performPositiveAction() {
                    hideLoading()
                    isLastPage = true
                    if (searchResults.isEmpty()) {
                        setEmptyState(true)
                    }
                    response.message?.let { ToastHelper.showToast(context, it) }
                }
            })
        }
    }

    /**
     * Resets the loading UI after a cancelled refresh so neither the shimmer nor the
     * pull-to-refresh spinner keeps running.
     */
    private fun onRefreshComplete() {
        hideLoading()
        isLastPage = true
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipePullToRefresh).isRefreshing = false
    }


}
