/*
 * Shows a department list that the user can drill into level by level or search by name, and
 * stores the chosen department in app-wide state before navigating up. The full list is fetched
 * once through DepartmentSearchViewModel and cached in BaseApplication.departmentItems, which
 * observeDepartmentList, resetDepartmentList and separateDepartmentChild all read. Drill-down
 * state lives in three places that must stay in step: the BreadcrumbLayout crumbs, the ordered
 * keys in breadCrumbBucketDept and the key-to-item map mapListDept. Tapping an expandable row
 * pushes a crumb and swaps the adapter to that department's children. Back, the cancel buttons and
 * crumb taps pop or clear those structures and rebuild the adapter list from the cache.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.app.RConst
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.network.model.NetworkResult
import app.download.ui.DriveItemActionsFragment
import app.ui.click.DebouncedClickListener
import app.auth.TokenHolder
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.device.identity.BreadcrumbLayoutListener
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.drive.viewmodel.DepartmentSearchViewModel

/**
 * Department picker. Rows drill down through breadcrumbs or search by name. The tick button stores
 * the chosen department in BaseApplication.selectedDeptId and BaseApplication.uploadPath, then
 * navigates up.
 */
class SearchDepFragment : DriveItemActionsFragment(), SearchDepartmentAdapter.OnSearchDepartmentSelect {

    /**
     * Set only when a row is tapped with isExpand false, and read by the tick button. The name is
     * stored as BaseApplication.uploadPath.
     */
    private var deptName: String? = null
    private var deptId: String? = null
    /**
     * While true, onBreadcrumbSelected skips navigation. It is set whenever a crumb is pushed, and
     * cleared 500 ms after any crumb selection or inside gotoSelectedFolderFolderDetail.
     */
    private var isSelectedBreadcrumb = false
    private var searchDepartmentAdapter: SearchDepartmentAdapter? = null
    private var breadcrumbLayoutDept: BreadcrumbLayout? = null
    /**
     * Gets one key per pushed crumb, in push order. The key is the tapped item's uprDeptId, not
     * its own deptId. A crumb's position is used as the index into this list.
     */
    val breadCrumbBucketDept: ArrayList<String> = ArrayList()
    /**
     * Keyed by the same uprDeptId as the bucket. Pushing a second row with the same parent
     * overwrites its entry, while the bucket gains a duplicate key, so the two sizes can differ.
     */
    private val mapListDept: HashMap<String, SearchDepartmentItem> = hashMapOf()
    private lateinit var mRootViewDept: View
    private var partnerViewModel: DepartmentSearchViewModel? = null

    /**
     * The view model is scoped to this fragment, so it lives until the fragment is destroyed
     * rather than just its view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DashboardActivity) context.setBottomViewVisible(false)
        partnerViewModel = ViewModelProvider(this)[DepartmentSearchViewModel::class.java]
        BaseApplication.offline = true
    }

    /**
     * With two or more crumbs, only the last crumb is removed. At root level, the toolbar title
     * decides the next step: the root title navigates up. Otherwise, exactly one crumb resets to
     * the root list and zero crumbs navigates up. For example, with crumbs [A, B], the crumb at
     * index 1 is removed and A stays.
     */
    fun onBackPress() {
        if (isAdded) {
            searchDepartmentAdapter?.let {
                it.updateSelectedRowPos()
            }
            disableTick()
            // The non-null assertions throw if this runs before onViewCreated has looked up the
            // breadcrumb view.
            if (breadcrumbLayoutDept!!.crumbCount > 1) {
                if (breadcrumbLayoutDept!!.animation != null) {
                    breadcrumbLayoutDept?.let {
                        it.clearAnimation()
                    }
                }
                breadcrumbLayoutDept!!.removeCrumbAt(breadcrumbLayoutDept!!.crumbCount - 1)
            } else {
                // The title becomes a department name while drilling in, so matching the root
                // title string means no department is open.
                if (view?.findViewById<TextView>(R.id.toolbar_title)?.text.toString() == getString(R.string.search_dept)) {
                    (context as DashboardActivity).navigateUp()
                } else {
                    if (breadcrumbLayoutDept!!.crumbCount == 1) {
                        clearBreadcrumb()
                        resetDepartmentList()
                        showRecycleView()
                    } else (context as DashboardActivity).navigateUp()
                }
            }
        }
    }

    /**
     * ADJUST_RESIZE makes the window shrink for the soft keyboard, so the search field and list
     * stay visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mFragment = this
        mRootViewDept = inflater.inflate(R.layout.fragment_search_dep, container, false)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return mRootViewDept
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        breadcrumbLayoutDept = view.findViewById(R.id.breadcrumb)
        // BOTTOM when pathArray holds zero or one entries, MIDDLE for two or more.
        RConst.pathViewStatus = if (BaseApplication.pathArray.size <= 1) RConst.PathViewStatus.BOTTOM else RConst.PathViewStatus.MIDDLE
        mRootViewDept.viewTreeObserver.addOnGlobalLayoutListener(
            BreadcrumbLayoutListener(breadcrumbLayoutDept, mRootViewDept)
        )

        // Set Layout Visible///
        requireView().findViewById<LinearLayout>(R.id.llPartnerButton)?.visibility = View.VISIBLE
        // If the title view is not found, the null fails the cast and this throws, so the layout
        // must contain toolbar_title inside a RelativeLayout.
        val layoutParam = requireView().findViewById<TextView>(R.id.toolbar_title)?.layoutParams as RelativeLayout.LayoutParams
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        layoutParam.addRule(RelativeLayout.START_OF, R.id.llPartnerButton)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.layoutParams = layoutParam
        // A non-empty cached list is bound directly. Otherwise it is fetched, cached, and then
        // bound by the success branch of getSearchDepartmentList.
        if (BaseApplication.departmentItems != null && BaseApplication.departmentItems!!.isNotEmpty()) observeDepartmentList() else getSearchDepartmentList()
        initHeaderDeptToolBar()
        showRecycleView()
        disableTick()
        initDeptListener()
    }

    private fun initHeaderDeptToolBar() {
        view?.findViewById<TextView>(R.id.tvDept)?.text = TokenHolder.token?.user?.coNm
        view?.findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.search_dept)
        view?.findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun getSearchDepartmentList() {
        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            showGenericProgress(false)
            // An empty search term asks for the whole department list, and a missing tenant id is
            // sent as an empty string. The fragment itself is the lifecycle owner, not
            // viewLifecycleOwner.
            partnerViewModel?.searchDepartments(AppPreferences.getTenantId() ?: "", "")?.observe(this) { response ->
                hideGenericProgress()
                response?.let {
                    when (NetworkResult.fromResultCode(it.resultCode.toString())) {
                        NetworkResult.SUCCESS -> {
                            // Caching the list globally lets later openings of this screen skip
                            // the request via the check in onViewCreated.
                            BaseApplication.departmentItems = it.data!! as List<SearchDepartmentItem>
                            observeDepartmentList()
                        }
                        // The retry action calls this method again, so a repeated failure shows
                        // the alert again.
                        NetworkResult.NETWORK_ERROR -> showNetworkErrorAlert({ getSearchDepartmentList() }, null)
                        else -> ApiErrorHandler.handleApiError(it.toString(), null)
                    }
                }
            }
        } else showNetworkErrorAlert({ getSearchDepartmentList() }, null)
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun observeDepartmentList() {
        // Builds a new adapter over the whole cached list on every call. An empty list leaves the
        // RecyclerView without a new adapter.
        BaseApplication.departmentItems?.let {
            if (it.size > 0) {
                searchDepartmentAdapter = SearchDepartmentAdapter(this, it)
                val llAdditionalInfo = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.rvDepList).layoutManager = llAdditionalInfo
                requireView().findViewById<RecyclerView>(R.id.rvDepList).adapter = searchDepartmentAdapter
            }
        }
    }

    // onclick for visible to save button
    override fun searchDepSelect(pos: Int, searchModel: SearchDepartmentItem, isExpand: Boolean) {
        // Expanding clears any pending pick, since disableTick runs, and pushes a level. Otherwise
        // the row becomes the pending pick and the tick is enabled.
        if (isExpand) {
            disableTick()
            hideSearchBar()
            enterDepartmentBreadCrumbPath(pos, searchModel)
            separateDepartmentChild(searchModel)
        } else {
            enableTick()
            deptId = searchModel.deptId
            deptName = searchModel.deptNm
        }
    }

    // Department enter breadcrumb
    private fun enterDepartmentBreadCrumbPath(pos: Int, searchModel: SearchDepartmentItem) {
        // The parent id, not the tapped id, becomes the crumb key. gotoSelectedFolderFolderDetail
        // relies on this when it resolves a crumb back to a department.
        val key = searchModel.uprDeptId
        mapListDept[key] = searchModel
        view?.findViewById<TextView>(R.id.toolbar_title)?.text = searchModel.deptNm
        // Set before addCrumb so that a selection callback during the push does not trigger
        // navigation.
        isSelectedBreadcrumb = true
        breadCrumbBucketDept.add(key)
        breadcrumbLayoutDept?.let {
            it.addCrumb(breadcrumbLayoutDept!!.newCrumb().setText(searchModel.deptNm), true, true)
        }
    }

    /**
     * The tick stays visible but dimmed to 0.4 alpha and ignores taps. enableTick restores full
     * alpha and clicks.
     */
    private fun disableTick() {
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.alpha = 0.4f
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.isEnabled = false
    }

    private fun enableTick() {
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.alpha = 1f
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.isEnabled = true
    }

    private fun eligibleCrossButtonVisibility() {
        // The department cancel button appears once at least one drill-down key is recorded.
        if (breadCrumbBucketDept.size >= 1) {
            view?.findViewById<ImageView>(R.id.ivCancelPartnerDept)?.visibility = View.VISIBLE
        } else view?.findViewById<ImageView>(R.id.ivCancelPartnerDept)?.visibility = View.GONE
    }

    /**
     * Resets the tick, the depth icon on the header, every crumb, the adapter's selected row and
     * both key stores, so no stale pick can be confirmed.
     */
    private fun clearBreadcrumb() {
        disableTick()
        view?.findViewById<TextView>(R.id.tvDept)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        breadcrumbLayoutDept?.let {
            if (it.animation != null) it.clearAnimation()
            it.removeAllCrumbs()
        }
        searchDepartmentAdapter?.updateSelectedRowPos()
        mapListDept.clear()
        breadCrumbBucketDept.clear()
    }

    private fun hideKeyboardSearch() {
        view?.findViewById<EditText>(R.id.etSearchDept)?.let {
            // Casting the field's context to BaseActivity means the host activity must extend
            // BaseActivity.
            val imm = (it.context as BaseActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Shows the clear-text button only while the search field holds at least one character.
     */
    inner class RegisterSearchWatcher(val editText: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (editText.text.toString().length > 0) view?.findViewById<ImageView>(R.id.ivCancelPartner)?.visibility = View.VISIBLE else view?.findViewById<ImageView>(R.id.ivCancelPartner)?.visibility = View.GONE
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    private fun initDeptListener() {
        view?.findViewById<EditText>(R.id.etSearchDept)?.addTextChangedListener(RegisterSearchWatcher(requireView().findViewById(R.id.etSearchDept)))
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                onBackPress()
            }
        })
        view?.findViewById<ImageView>(R.id.ivTickPartner)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // The tick is enabled only after a non-expanding row tap, which has already set
                // deptId and deptName.
                BaseApplication.selectedDeptId = deptId
                BaseApplication.uploadPath = deptName
                (context as DashboardActivity).navigateUp()
            }
        })
        // This button and ivCancelPartner run the same reset: keyboard hidden, list shown, root
        // header restored, root departments listed and crumbs cleared.
        view?.findViewById<ImageView>(R.id.ivCancelPartnerDept)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                hideKeyboardSearch()
                showRecycleView()
                initHeaderDeptToolBar()
                resetDepartmentList()
                clearBreadcrumb()
            }
        })
        view?.findViewById<ImageView>(R.id.ivSearchPartner)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                observerSearchDept()
            }
        })
        view?.findViewById<ImageView>(R.id.ivCancelPartner)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                hideKeyboardSearch()
                showRecycleView()
                initHeaderDeptToolBar()
                resetDepartmentList()
                clearBreadcrumb()
            }
        })
        // Both the IME Done action and a hardware Enter key start the search, and returning true
        // consumes the event.
        requireView().findViewById<EditText>(R.id.etSearchDept).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                observerSearchDept()
                true
            } else false
        }
        view?.findViewById<TextView>(R.id.tvDept)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val value = view?.findViewById<TextView>(R.id.tvDept)?.text?.toString()
                // After a search, the header reads the result title and tapping it does nothing.
                // Otherwise a tap returns to the root list.
                if (!value.equals(getString(R.string.search_dept_result_title))) {
                    resetDepartmentList()
                    clearBreadcrumb()
                }
            }
        })
        breadcrumbLayoutDept?.setOnBreadcrumbSelectedListener(object : BreadcrumbLayout.OnBreadcrumbSelectedListener {
            override fun onBreadcrumbSelected(oBreadcrumb: BreadcrumbLayout.Breadcrumb) {
                // Navigation runs only for user selections that are not part of a push and only
                // while no crumb animation is running.
                if (!isSelectedBreadcrumb) {
                    if (!breadcrumbLayoutDept!!.isBreadCrumAnimating) {
                        gotoSelectedFolderFolderDetail(oBreadcrumb.position)
                    }
                }
                AppLogger.debug("", "")
                // The flag is reset on the main thread 500 ms later whether or not navigation
                // happened.
                Handler(Looper.getMainLooper()).postDelayed({ isSelectedBreadcrumb = false }, 500)
            }

            override fun onBreadcrumbUnselected(oBreadcrumb: BreadcrumbLayout.Breadcrumb) {}
            override fun onBreadcrumbReselected(oBreadcrumb: BreadcrumbLayout.Breadcrumb) {}
        })
        breadcrumbLayoutDept?.setOnCrumbViewChangedListener(object : BreadcrumbLayout.OnCrumbViewChangedListener {
            override fun onCrumbViewEscapeRoot() {
                // Shows the depth icon on the header once the crumbs leave the root, and
                // onCrumbViewBackToRoot removes it again.
                view?.findViewById<TextView>(R.id.tvDept)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_depth, 0)
            }

            override fun onCrumbViewBackToRoot() {
                view?.findViewById<TextView>(R.id.tvDept)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        })
    }

    private fun resetDepartmentList() {
        view?.findViewById<EditText>(R.id.etSearchDept)?.setText("")
        view?.findViewById<ImageView>(R.id.ivCancelPartner)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.search_dept)
        searchDepartmentAdapter?.let {
            // Shows only root departments filtered from the cache. The casts succeed only if the
            // cached list is an ArrayList.
            it.updateListAsPerDept(it.filterRootDept(BaseApplication.departmentItems as ArrayList<SearchDepartmentItem>) as ArrayList<SearchDepartmentItem>)
        }
        view?.findViewById<ImageView>(R.id.ivCancelPartnerDept)?.visibility = View.GONE
        showSearchBar()
    }

    /**
     * The search term goes to the server with every space removed, so "sales team" is sent as
     * "salesteam". Blank input only shows an alert. Crumbs are cleared before the request is sent.
     */
    private fun observerSearchDept() {
        val searchLocation = requireView().findViewById<EditText>(R.id.etSearchDept).text.toString()
        if (ApiClientFactory.instance.isNetworkAvailable(0))
            if (searchLocation.trim().isNotEmpty()) {
                val searchWithoutSpace =
                    requireView().findViewById<EditText>(R.id.etSearchDept).text.toString().replace(" ", "")
                hideKeyboardSearch()
                clearBreadcrumb()
                showGenericProgress(false)
                partnerViewModel?.searchDepartments(AppPreferences.getTenantId() ?: "", searchWithoutSpace)
                    ?.observe(viewLifecycleOwner) { response ->
                        when (NetworkResult.fromResultCode(response.resultCode.toString())) {
                            // A non-empty result replaces the adapter list. An empty result hides
                            // the list and shows the no-result layout. Results appear only if an
                            // adapter was already created from the cached list.
                            NetworkResult.SUCCESS -> {
                                (response.data as ArrayList<SearchDepartmentItem>?)?.let {
                                    if (it.size > 0) {
                                        showRecycleView()
                                        searchDepartmentAdapter?.updateListAsPerDept(it)
                                    } else hideRecycleView()
                                }
                            }
                            NetworkResult.NETWORK_ERROR -> showNetworkErrorAlert({
                                observerSearchDept()
                            }, null)
                            else -> ApiErrorHandler.handleApiError(response.resultCode.toString(), null)
                        }
                        hideGenericProgress()
                        // Runs after every response, so the header then reads the result title and
                        // its tap handler stops resetting the list.
                        view?.findViewById<TextView>(R.id.tvDept)?.text = getString(R.string.search_dept_result_title)
                    }
            } else showAlertDialog(message = getString(R.string.search_dept_error_no_text))
        else showNetworkErrorAlert({ observerSearchDept() }, null)
    }

    /**
     * The children of a department are items whose uprDeptId equals its deptId, excluding
     * self-parented items whose deptId equals their uprDeptId. For example, with parent P, X with
     * upr P and Y with upr X, the list becomes [X] and X is marked isChild because Y points to it.
     */
    private fun separateDepartmentChild(searchModel: SearchDepartmentItem) {
        val childrenFolder: ArrayList<SearchDepartmentItem>? =
            BaseApplication.departmentItems?.filter {
                it.uprDeptId.equals(searchModel.deptId) && (it.deptId != it.uprDeptId)
            }?.let {
                ArrayList(it)
            }
        childrenFolder?.forEach { item ->
            val c = BaseApplication.departmentItems?.filter { item.deptId.equals(it.uprDeptId) }
            if (!c!!.isEmpty()) {
                // This changes the cached item itself, so the isChild flag persists across later
                // lists.
                item.isChild = true
            }
        }
        // A department without children leaves the adapter showing the current list.
        if (childrenFolder!!.isNotEmpty()) searchDepartmentAdapter?.updateListAsPerDept(childrenFolder)
        eligibleCrossButtonVisibility()
    }

    private fun showRecycleView() {
        view?.findViewById<RecyclerView>(R.id.rvDepList)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.GONE
    }

    private fun hideRecycleView() {
        view?.findViewById<RecyclerView>(R.id.rvDepList)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llNoSearch)?.visibility = View.VISIBLE
    }

    private fun hideSearchBar() {
        view?.findViewById<LinearLayout>(R.id.llSearchDepartmentHeader)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.llSearchDepartmentField)?.visibility = View.GONE
    }

    private fun showSearchBar() {
        view?.findViewById<LinearLayout>(R.id.llSearchDepartmentHeader)?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.llSearchDepartmentField)?.visibility = View.VISIBLE
    }

    // For getting already available breadcrumb items.
    private fun gotoSelectedFolderFolderDetail(selectedPosition: Int) {
        // Each crumb key is a parent id, so a crumb tap shows the level above that crumb's
        // department. With bucket [R, A], where A's crumb came from tapping A and B's from tapping
        // B, tapping position 1 resolves A, removes A and lists A's children with A as the title.
        if (mapListDept.size <= selectedPosition && isSelectedBreadcrumb) return
        var parentFolder: SearchDepartmentItem? = null
        isSelectedBreadcrumb = false
        val bucketId = breadCrumbBucketDept[selectedPosition]
        // At position 0, the key is removed from the bucket only. mapListDept keeps its entry
        // until clearBreadcrumb runs.
        if (selectedPosition == 0) {
            for (i in BaseApplication.departmentItems!!.indices) {
                if (BaseApplication.departmentItems!![i].deptId == bucketId) {
                    parentFolder = BaseApplication.departmentItems!![i]
                    breadCrumbBucketDept.remove(bucketId)
                    break
                }
            }
        } else {
            // Resolves the tapped crumb's key against the full list. Only that one key is removed
            // from the map and the bucket per call.
            loop@ for (key in listOf(bucketId)) {
                for (i in BaseApplication.departmentItems!!.indices) {
                    if (BaseApplication.departmentItems!![i].deptId == key) {
                        parentFolder = BaseApplication.departmentItems!![i]
                        break
                    }
                }
                if (parentFolder != null) {
                    mapListDept.remove(key)
                    breadCrumbBucketDept.remove(key)
                    break@loop
                }
            }
        }
        view?.findViewById<TextView>(R.id.toolbar_title)?.text = parentFolder?.deptNm
        parentFolder?.let { separateDepartmentChild(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
