/*
 * Drives a search screen that lists recent items, runs keyword searches and applies per-item
 * actions chosen from a bottom sheet. Setup happens once in onViewCreated, behind the
 * hasPendingLoad flag. It binds two view models, whose LiveData results flow into handler methods,
 * and attaches listener objects that each receive this fragment. The sort key, data type and
 * search filter are kept in AppPreferences and reset to defaults on create, destroy, close and
 * refresh. Item actions index into searchResults by adapter position, so the list and its adapter
 * must stay in step; deleting removes from both.
 */
package com.lansabex.brity.drive.fragment.search

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.SearchFilter
import com.lansabex.brity.drive.data.drive.Drive
import app.recent.list.DriveItemAdapter
import app.drive.longclick.holder.RecentSearchAdapter
import app.drive.longclick.holder.RecentSearchesAdapter
import app.crash.Constants
import app.drive.search.ClearSearchClick
import app.drive.search.SearchActionHandler
import app.drive.search.RecentItemClick
import app.drive.search.RenameDriveListener
import app.drive.search.RenameResponseCallback
import app.drive.search.ResetFilterClick
import app.drive.search.ResetSearchClick
import app.drive.search.SaveKeywordClick
import app.drive.search.SearchActionClick
import app.drive.search.SearchFragment2
import app.drive.search.IntegratedItemClick
import app.drive.search.SearchRecyclerScrollListener
import app.drive.search.SearchRecyclerTouchListener
import app.drive.search.GlobalItemClick
import app.drive.search.OpenBottomSheetClick
import app.drive.search.SearchScrollToTopClickListener
import app.drive.search.ToggleFilterClick
import app.drive.search.ToggleSearchClick
import e.g.a.a.g.callback.ActionListener
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.UiUtils
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.toast.ToastHelper
import kotlinx.android.synthetic.main.fragment_search.*

@SuppressLint("FragmentLiveDataObserve")
class SearchFragment : SearchFragment2(), ActionListener {

    // Hides the soft keyboard for searchView. It does nothing when the synthetic view lookup
    // yields null, as it does once the view is gone. The cast requires the host to be a
    // BaseActivity.
    fun hideKeyboard() {
        val editText = searchView
        if (editText != null) {
            val activity = editText.context as BaseActivity
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Empties the shared BaseApplication.pathArray each time the fragment attaches, so search
        // starts with no folder path carried over.
        BaseApplication.pathArray.clear()
        // Only a DashboardActivity host has its bottom view hidden; any other host is left
        // unchanged.
        if (context is DashboardActivity) {
            context.setBottomViewVisible(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new instance starts with sort key "accuracy", data type 0 and a fresh SearchFilter.
        resetSortPreferences()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in rootView and reused when the view is recreated. Together
        // with the hasPendingLoad guard, listeners bound on the first pass remain on the reused
        // views.
        if (rootView == null) {
            rootView = inflater.inflate(
                R.layout.fragment_search,
                container,
                false
            )
        }
        return rootView
    }

    override fun onDestroy() {
        // Focus is cleared and preferences are reset before super.onDestroy, while requireContext
        // still succeeds because the fragment is still attached.
        searchView?.clearFocus()
        hideKeyboard()
        resetSortPreferences()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // searchText is blanked on every resume; only submitSearch fills it again.
        searchText = ""
        Constants.currentFolderPath = getString(R.string.search)
        // isBusy is set by openSearchItem when a folder is opened. On return the flag is cleared,
        // and the keyboard is shown again only while the filter view is not visible.
        if (isBusy) {
            isBusy = false
            if (filter.visibility != View.VISIBLE) {
                val context: Context = requireActivity()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchView, 0)
            }
        }
        // Rebound on every resume. IME actions unspecified, next and done all submit and consume
        // the event; any other action returns false, so default handling still runs.
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                submitSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One-time setup guard. Because rootView is reused, a later onViewCreated on the same
        // instance skips rebinding and keeps the existing adapters and observers.
        if (!hasPendingLoad) {
            hasPendingLoad = true
            // Pull-to-refresh starts disabled, so the refresh listener bound below does not fire
            // from a swipe until the layout is enabled again.
            swipePullToRefresh.isEnabled = false

            val arguments = arguments
            if (arguments != null && arguments.containsKey("pageName")) {
                arguments.getString("pageName")
            }

            // Fills the empty state with search-specific text and icon, and the total label starts
            // at zero results.
            tvTitleNoData.visibility = View.GONE
            tvDescNoData.text = getString(R.string.no_search_results)
            ivNoData.setImageResource(UiUtils.getNoDataIconResId(context as BaseActivity, "search"))
            tvTotaltext.text = getString(R.string.Total) + " 0 " + getString(R.string.results_search)
            // The API view model is scoped to this fragment. filterViewModel is scoped to the host
            // activity, so its flags are shared with other fragments of that activity, and it
            // stays null when no activity is present.
            viewModelSearchFragment = ViewModelProvider(this)[DriveApiViewModel::class.java]
            this.filterViewModel = activity?.let { ViewModelProvider(it)[DriveOperationViewModel::class.java] }

            if (isAdded && context != null) {
                // Both events and the three viewModel responses below are observed with the
                // fragment as lifecycle owner.
                filterViewModel?.intentResult?.observe(this) {
                    handleRequestIntent(it)
                }
                filterViewModel?.errorFlag?.observe(this) {
                    restoreKeyword(it)
                }
                // favoriteItems feed the recent-searches handler, rootItems the instant-search
                // handler and workgroupItems the full search-result handler.
                viewModelSearchFragment.favoriteItems.observe(this) {
                    handleRecentSearches(it)
                }
                viewModelSearchFragment.rootItems.observe(this) {
                    onInstantSearchResult(it)
                }
                viewModelSearchFragment.workgroupItems.observe(this) {
                    handleSearchResults(it)
                }
            }

            layoutManagerSearchFragment = LinearLayoutManager(context)
            // Three adapters are built: recentAdapter is attached at once, and the other two are
            // held for result lists. Each receives click objects constructed with this fragment.
            recentAdapter = DriveItemAdapter(requireContext(), RecentItemClick(this))

            searchResultAdapter = RecentSearchAdapter(requireContext(), OpenBottomSheetClick(this), GlobalItemClick(this))
            searchItemAdapter = RecentSearchesAdapter(requireContext(), OpenBottomSheetClick(this), IntegratedItemClick(this))

            recentSearches.layoutManager = layoutManagerSearchFragment
            recentSearches.adapter = recentAdapter

            // This runnable is a retry action for offline dialogs. It shows
            // loading and repeats the filtered search.
            retryRunnable =
                Runnable {
                    showLoading()
                    searchDriveItemsSearchFragment()
                }
            // Online, recent searches load immediately. Offline, the error's retry lambda loads
            // them later, and refreshRunnable is passed as the second action.
            if (checkNetworkConnection(0)) {
                loadRecentSearches()
            } else {
                showNetworkError(false, { loadRecentSearches() }, refreshRunnable)
            }
            recentSearches.addOnScrollListener(
                SearchRecyclerScrollListener(this)
            )
            fabTopFiles?.setOnClickListener(SearchScrollToTopClickListener(this))

            backButton?.setOnClickListener(ResetSearchClick(this))

            cancel?.setOnClickListener(ClearSearchClick(this))

            search?.setOnClickListener(ToggleSearchClick(this))
            reset?.setOnClickListener(ResetFilterClick(this))
            recentSearches.setOnTouchListener(SearchRecyclerTouchListener(this))
            filter?.setOnClickListener(ToggleFilterClick(this))
            ivFilter?.setOnClickListener(SaveKeywordClick(this))
            swipePullToRefresh.setOnRefreshListener {
                refreshSearch()
            }
            // Enter with non-empty text hides the keyboard and calls openSearch directly. Unlike
            // the editor-action path through submitSearch, it does not set searchText, mark the
            // search or filter as applied, or save the keyword. With empty text it returns false,
            // so the key is not consumed.
            searchView.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val text: CharSequence = searchView.text
                    if (text.isNotEmpty()) {
                        val activity = context as BaseActivity
                        val editText = searchView
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editText.windowToken, 0)
                        openSearch()
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
            searchView?.setOnClickListener(SearchActionClick(this))

            // searchTextWatcher is attached last, after every other listener on searchView.
            searchView.addTextChangedListener(searchTextWatcher)
        }
    }

    // Requests the next page with tag "moreload" and clears requestType. pageNumber only grows
    // when online; offline, the dialog's OK calls loadMore again, which checks the network once
    // more.
    fun loadMore() {
        if (checkNetworkConnection(0)) {
            pageNumber++
            isLastPage = true
            progressBar.visibility = View.VISIBLE
            requestType = ""
            searchDriveItemsSearchFragment("moreload")
        } else {
            UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { loadMore() }, {})
        }
    }

    // Hides the keyboard and resets sort preferences before leaving. Inside DashboardActivity it
    // navigates up; under any other BaseActivity it finishes the activity.
    fun closeSearch() {
        val activity = context as BaseActivity
        val editText = searchView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        resetSortPreferences()
        if (this.activity is DashboardActivity) {
            (context as DashboardActivity).navigateUp()
        } else {
            (context as BaseActivity).finish()
        }
    }

    // requireContext throws when detached, so this must only run while the fragment is attached.
    fun resetSortPreferences() {
        AppPreferences.setDataType(requireContext(), 0)
        AppPreferences.setSortBy(requireContext(), "accuracy")
        AppPreferences.saveSearchFilter(requireContext(), SearchFilter())
    }

    // For "itemsSorting", position indexes the "Search" sort items. For every other action it
    // indexes searchResults.
    override fun performAction(action: String, position: Int) {
        if (action == "itemsSorting") {
            // Returns early when detached, so a late dialog callback does nothing.
            val context = context ?: return
            // Acts only when the chosen index differs from the stored one. If "accuracy" is stored
            // and the user taps that same option, findSortIndex returns that index and nothing
            // happens.
            if (findSortIndex(AppPreferences.getSortBy(requireContext()).orEmpty()) != position) {
                val sortItems = DriveListHelper.getSortItems(requireContext(), "Search")
                // The tapped label is resolved again to get its sort key and drawable. The header
                // label and icon are updated, the key is stored, and the search runs again.
                val sortItem = DriveHelper.getSortItem(requireContext(), sortItems[position].labelText, false)
                val sortBy = sortItem.iShortBy
                filterdata.text = sortItem.labelText
                ivSortType.setImageDrawable(sortItem.drawable)

                AppPreferences.setSortBy(context, sortBy)
                openSearch()
            }
        } else {
            // Every non-sort action asserts that drive and actionPolicy are non-null, even actions
            // that never use them, so a missing value throws here.
            val drive = searchResults[position].drive!!
            val actionPolicy = searchResults[position].actionPolicy!!
            when (action) {
                "info_history" -> openDriveInfoPage(
                    searchResults[position],
                    searchResults[position],
                    "",
                    "",
                    searchResults[position].drive?.onpstFolderId,
                    searchResults[position].drive?.objtNm,
                    "",
                    searchResults[position].drive?.objtId,
                    searchResults[position].drive?.onpstSectCd,
                    searchResults[position].maxAuthCd,
                    false,
                    ArrayList(),
                    null,
                    position
                )

                "share_externally" -> {
                    // Online, the info dialog opens at once. Offline, the dialog's OK opens it
                    // without checking the network again.
                    if (checkNetworkConnection(0)) {
                        showInfoDialog(arrayListOf(drive))
                    } else {
                        UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { showInfoDialog(arrayListOf(drive)) }, {})
                    }
                }
                "version_history" -> if (drive.objtSectCd.equals("FOLDER", false)) {
                    toggleFrequentFolder(position)
                } else {
                    openItemVersionHistory(drive.objtId, actionPolicy.versionup, drive.onpstId)
                }

                "delete" -> showAlertDialog(getString(R.string.delete), getString(R.string.you_want_to_delete), negativeText = getString(R.string.cancel), actionHandler = SearchActionHandler(this, position))
                "rename" -> {
                    // The type code and display name go to the rename dialog; RenameDriveListener
                    // holds the position for the rename that follows.
                    val objtSectCd = drive.objtSectCd!!
                    val driveName = getDriveName(searchResults[position].drive!!)
                    (context as BaseActivity).showRenameDialog(driveName, objtSectCd, RenameDriveListener(this, position))
                }

                "copy" -> openInDashboard(arrayListOf(drive), "copy")
                "move" -> openInDashboard(arrayListOf(drive), "move")
                "share" -> {
                    // manageShare takes priority. With only viewShareList, the selected items are
                    // shared if any are selected, otherwise this one item. With neither flag,
                    // nothing happens.
                    if (actionPolicy.manageShare) {
                        openShareToPeopleActivity(arrayListOf(searchResults[position]))
                    } else if (actionPolicy.viewShareList) {
                        val selectedSearchList = searchResults.filter { it.isSelected }
                        if (selectedSearchList.isEmpty()) {
                            openShareWithActivity(arrayListOf(searchResults[position]))
                        } else {
                            openShareWithActivity(selectedSearchList)
                        }
                    }
                }
                "create_public_link" -> createPublicLink(searchResults[position])

                "download" -> {
                    // The download proceeds only when available external memory is strictly
                    // greater than the version's file size. For example, 100 bytes free and a
                    // 100-byte file shows the not-enough-space dialog. A null file size throws at
                    // the assertion.
                    val driveName = getDriveName(drive)
                    val storageAvailable = UiUtils.availableExternalMemorySize()
                    val fileSize: Long? = searchResults[position].version?.fileSize
                    if (storageAvailable > fileSize!!) {
                        (context as BaseActivity).saveAndDownloadSingleFile(driveName, searchResults[position].drive!!.objtId!!, searchResults[position].drive!!.onpstId!!, "download", callback = actionListener)
                    } else {
                        (context as BaseActivity).showNotEnoughSpaceDialog()
                    }
                }

                "copy_link" -> {
                    // The link embeds objtNm with spaces removed, so "My Docs" becomes "MyDocs". A
                    // null name formats as the text "null".
                    val link = "http://linktofolder/%s".format(drive.objtNm?.replace(" ", ""))
                    // The cast to ClipboardManager throws if the fragment is detached and context
                    // is null.
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("text", link)
                    clipboard.setPrimaryClip(clip)
                    ToastHelper.showToast(context, getString(R.string.copy_link_clipboard))
                }
            }
        }
    }

    // The keyboard is hidden first. Input that is empty or only whitespace shows an alert and
    // stops there.
    fun submitSearch() {
        val activity = context as BaseActivity
        val editText = searchView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)

        if (searchView.text.toString().trim().isEmpty()) {
            showAlertDialog(null, getString(R.string.empty_search_message), negativeText = null)
        } else {
            // Marks both search and filter as applied on the activity-scoped view model, then
            // stores the raw, untrimmed text as searchText.
            this.filterViewModel?.setSearchApplied(true)
            filterViewModel?.setFilterApplied(true)
            searchText = searchView?.text.toString()
            openSearch()
            // Save the searched keyword
            AppPreferences.setKeywordToSearch(requireContext(), searchText)
        }
    }

    // This returns the index of the first sort item whose sort key matches case-insensitively. It
    // falls back to 0, the first option, when nothing matches, including for an empty string.
    fun findSortIndex(sortBy: String): Int {
        // The sort list is rebuilt, and each label resolved, on every call. indexOf then returns
        // that item's position in the rebuilt list.
        val sortItems = DriveListHelper.getSortItems(requireContext(), "Search")
        for (i in sortItems) {
            if (DriveHelper.getSortItem(requireContext(), i.labelText, false).iShortBy.equals(sortBy, ignoreCase = true)) {
                return sortItems.indexOf(i)
            }
        }
        return 0
    }

    // Each of these three click handlers indexes a different list: recentSearchItems here, then
    // searchResults, then instantSearchResults. The position must come from the adapter showing
    // that list. Clicks are logged at error level.
    fun onRecentItemClick(position: Int) {
        AppLogger.error("SearchFragment", "clicked at $position")
        val driveItem = recentSearchItems[position]
        openSearchItem(driveItem)
    }

    fun onIntegratedItemClick(position: Int) {
        AppLogger.error("SearchFragment", "clicked at $position")
        val driveItem = searchResults[position]
        openSearchItem(driveItem)
    }

    fun onGlobalItemClick(position: Int) {
        AppLogger.error("SearchFragment", "clicked at $position")
        val driveItem = instantSearchResults[position]
        openSearchItem(driveItem)
    }

    // Hides the keyboard, then branches on the item's type code. Folders are recorded as a recent
    // search and opened through observePathInfo; everything else goes to openDoc.
    fun openSearchItem(driveItem: DriveItem) {
        val activity = context as BaseActivity
        val editText = searchView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)

        val drive = driveItem.drive
        // A null drive fails the folder check and reaches the file branch, where the assertion
        // throws.
        if (drive?.objtSectCd.equals("FOLDER", false)) {
            val fileId = drive?.objtId!!
            val onpstId = drive.onpstId!!

            // Add item to the recent searches
            try {
                // The empty observer only subscribes to the returned LiveData. Any exception is
                // printed and ignored, so the folder still opens.
                viewModelSearchFragment.addRecentSearch(fileId, onpstId).observe(this) { }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Marks the fragment busy so onResume restores the keyboard when the user comes back
            // from the folder.
            isBusy = true
            observePathInfo(driveItem, null, viewModelSearchFragment, "frequent", true)
        } else {
            AppLogger.error("SearchFragment", "changing file to pdf started")
            val fileId = drive?.objtId!!
            val fileName = drive.objtNm!!
            val onpstId = drive.onpstId!!
            openDoc(fileId, fileName, onpstId, this)
        }
    }

    // Only a DashboardActivity host opens the copy/move destination; under any other host the call
    // does nothing.
    fun openInDashboard(drives: ArrayList<Drive>, tag: String) {
        if (context is DashboardActivity) {
            (context as DashboardActivity).openCopyMoveDestination(drives, tag)
        }
    }

    override fun refreshSearch() {
        // A refresh resets the sort preferences, then reloads page 1 with requestType "refresh".
        // Offline, the dialog's OK retries the search.
        showLoading()
        resetSortPreferences()
        val params = HashMap<String, String>()
        params["q"] = searchView.text.toString()
        params["size"] = "20"
        params["sortOrder"] = sortOrder
        requestType = "refresh"
        pageNumber = 1
        if (checkNetworkConnection(0)) {
            searchDriveItemsSearchFragment()
        } else {
            UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { searchDriveItemsSearchFragment() }, refreshRunnable)
        }
        reset.visibility = View.GONE
    }

    fun openSortDialog() {
        val sortBy = AppPreferences.getSortBy(requireContext())
        // A null stored sort key becomes an empty string, which findSortIndex maps to the first
        // option.
        openSortingDialog(findSortIndex(sortBy.orEmpty()), "Search")
    }

    fun toggleFrequentFolder(position: Int) {
        if (checkNetworkConnection(0)) {
            showLoading()
            val data = searchResults[position].drive!!
            val driveIds = ArrayList<String>()
            driveIds.add(data.objtId!!)
            val objtSectCd = data.objtSectCd!!
            // The label decides the request type. For a folder with preferred set, the label is
            // "remove from frequent" and the type is "remove"; without it, "add". A non-folder
            // gets the version-history label, which also yields "add".
            val action: String = if (objtSectCd == "FOLDER") {
                val personalization = searchResults[position].personalization!!
                if (personalization.preferred != null) getString(R.string.remove_from_frequent) else getString(R.string.add_as_frequent)
            } else {
                getString(R.string.version_history)
            }
            val type = if (action != getString(R.string.remove_from_frequent)) "add" else "remove"
            viewModelSearchFragment.addDeleteFrequentFolder(driveIds, type).observe(this) { response ->
                if (response.resultCode == 200) {
                    hideLoading()
                    if (type == "remove") {
                        searchResults[position].personalization?.preferred = null
                        ToastHelper.showToast(context, getString(R.string.remove_folder_from_frequent_folder_success))
                    } else {
                        // Any non-null value marks the folder as preferred for the check above on
                        // the next toggle.
                        searchResults[position].personalization?.preferred = "1234"
                        ToastHelper.showToast(context, getString(R.string.add_folder_to_frequent_folder_success))
                    }
                    searchItemAdapter?.notifyItemChanged(position)
                    // notifyItemChanged is followed by a full setItems call, which also passes the
                    // current query and total count.
                    searchItemAdapter?.setItems(searchResults, searchView.text.toString(), totalCount)
                } else {
                    ToastHelper.showToast(context, getString(R.string.something_went_wrong))
                }
                hideLoading()
            }
        } else {
            showNetworkError(true, { toggleFrequentFolder(position) }) {}
        }
    }

    // On success, the row is removed from searchResults and the adapter. If that empties the list,
    // page 1 is reloaded with loading still shown; otherwise loading is hidden.
    fun deleteItem(position: Int) {
        if (checkNetworkConnection(0)) {
            showLoading()
            val drive = searchResults[position].drive!!
            viewModelSearchFragment.deleteFolder(getDriveItemToDelete(drive)).observe(this) { response ->
                if (response.resultCode == 200) {
                    searchResults.removeAt(position)
                    // totalCount is held as text and must parse as an integer, so "5" becomes "4".
                    // Non-numeric text throws here.
                    totalCount = (totalCount.toInt() - 1).toString()
                    searchItemAdapter?.notifyItemRemoved(position)
                    searchItemAdapter?.setItems(searchResults, searchView.text.toString(), totalCount)
                    ToastHelper.showToast(context, getString(R.string.successfully_deleted))
                    if (searchResults.size == 0) {
                        requestType = "refresh"
                        pageNumber = 1
                        if (checkNetworkConnection(0)) {
                            searchDriveItemsSearchFragment()
                        } else {
                            UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { searchDriveItemsSearchFragment() }, refreshRunnable)
                        }
                    } else {
                        hideLoading()
                    }
                } else {
                    hideLoading()
                    // On failure, the server message is shown only when one is present.
                    response.message?.let { ToastHelper.showToast(context, it) }
                }
            }
        } else {
            // Offline, any running pull-to-refresh spinner is stopped before the retry dialog
            // appears.
            swipePullToRefresh.isRefreshing = false
            UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { deleteItem(position) }, refreshRunnable)
        }
    }

    fun renameItem(position: Int, newName: String) {
        if (checkNetworkConnection(0)) {
            showLoading()
            val activity = context as BaseActivity
            val drive = searchResults[position].drive!!
            val onpstId = drive.onpstId!!
            val objtId = searchResults[position].drive!!.objtId!!
            // The rename request's result is handled by RenameResponseCallback, which holds the
            // position of the edited row.
            activity.renameFolderRequest(onpstId, newName, objtId, viewModelSearchFragment, RenameResponseCallback(this, position))
            hideLoading()
        } else {
            UiUtils.showCustomDialog((context as BaseActivity), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, { renameItem(position, newName) }, refreshRunnable)
        }
    }

    // The keyboard is hidden only while isSearching is true. The method always returns false, so
    // the touch still reaches the list for scrolling and clicks.
    fun hideKeyboardOnTouch(view: View, event: MotionEvent): Boolean {
        if (isSearching) {
            val activity = context as BaseActivity
            val editText = searchView
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
        return false
    }

    // The same position is used later by performAction to index searchResults, and
    // "SearchFragment" is passed to openBottomSheet as the caller's name.
    fun openBottomSheetFor(position: Int) {
        hideKeyboard()
        openBottomSheet(position, searchResults[position], "SearchFragment")
    }

    companion object
}
