/*
 * Lets the user pick a destination folder, either from the location tabs (all locations, shared,
 * workgroups, my files) or from folders listed in a RecyclerView, while a breadcrumb trail records
 * the path. onCreate copies intent extras into fields held by the parent activity, wires every
 * listener and builds the adapter. Depending on the "type" extra and the path string, it then
 * preselects the My files or Workgroups tab and calls retryAction to load items. Loaded lists come
 * from the DriveItemsViewModel's LiveData and are copied into driveItems by updateLocationList.
 * Tabs, row taps, crumbs and the root reset all overwrite the same selected-location fields
 * (selectedLocationName, selectedLocationId, onpstId, onpstFolderId).
 */
package com.lansabex.brity.drive.activity.request

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.drive.longclick.holder.SearchLocationAdapter
import app.request.search.SearchLocationBreadcrumbSelectListener
import app.request.search.SearchLocationCrumbViewListener
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.filelist.FileListListener
import app.drive.viewmodel.DriveApiViewModel
import app.ui.viewmodel.DriveItemsViewModel
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.common.InterceptTouchRelativeLayout
import com.lansabex.brity.drive.data.common.DriveItem
import kotlinx.android.synthetic.main.activity_search_location.*

class SearchLocationActivity : AbstractSearchLocationActivity(), View.OnClickListener, FileListListener,
    InterceptTouchRelativeLayout.SwipeListener {

    companion object

    // Location chosen before a row in the list was checked, used again once no row is checked.
    private var rowFallback: Array<String?> = arrayOf()

    // Enabled from the start, so system back always goes to navigateUpDefault, the same as a right
    // swipe; it is registered at the very end of onCreate.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigateUpDefault()
        }
    }

    // Assigns the reference, so breadcrumbIds becomes the very list passed in rather than a copy
    // of it.
    override fun onFileListChanged(list: ArrayList<String>) {
        breadcrumbIds = list
    }

    override fun onSwipeLeft() {
        // Left swipes are not handled on this screen.
    }

    override fun onSwipeRight() {
        navigateUpDefault()
    }

    // Builds a new adapter over driveItems and installs it on recentFilesRV, replacing any earlier
    // adapter; onCreate can call this twice. Because the adapter shares the driveItems list, the
    // clear and add in updateLocationList show up once it is notified. The listener handles only
    // "select" (toggle a row's checkbox) and "item_click" (open the folder); any other action
    // string is ignored.
    private fun setupAdapter() {
        adapter = SearchLocationAdapter(this, object : ActionListener {
            override fun performAction(action: String, position: Int) {
                // Read before selectedIndex is reassigned at the end, so idx is the previously
                // tapped row; it may be out of range (for example after the list was reloaded),
                // and the range checks below allow for that.
                val idx = selectedIndex
                if (action == "select") {
                    try {
                        // A stale position throws IndexOutOfBoundsException here, and the catch
                        // below swallows it before any state changes.
                        val item = driveItems[position]
                        // A snapshot is taken only when no row is checked yet. Example: with the
                        // "My files" tab chosen, tapping row 2 saves "My files"/"own"; tapping row
                        // 5 next takes no snapshot because row 2 is still checked; unchecking row
                        // 5 then restores "My files", not row 2.
                        if (idx !in driveItems.indices || !driveItems[idx].isSelected) {
                            rowFallback = arrayOf(selectedLocationName, selectedLocationId, onpstId, onpstFolderId)
                        }
                        // The flag is flipped on every tap. The location fields below follow this
                        // row while it is checked and return to the earlier choice once it is not.
                        item.isSelected = !item.isSelected
                        //If the index is same as the selected index.
                        if (idx == position) {
                            // The tapped row's flag was already flipped above, so re-tapping the
                            // same row just keeps that new value and redraws it. When a different
                            // row is tapped, only a previous row that is in range is unchecked, so
                            // this path leaves at most one row checked.
                            if (driveItems[idx].isSelected) {
                                driveItems[idx].isSelected = true
                                //Need to notify the adapter that the checkbox state is changed.
                                adapter?.notifyItemChanged(position)
                            } else {
                                driveItems[idx].isSelected = false
                                //Need to notify the adapter that the checkbox state is changed.
                                adapter?.notifyItemChanged(position)
                            }

                        } else if (idx > -1 && idx < driveItems.size) { //If the index is not same as the selected index.
                            //Maker the previous selected item as unselected.
                            driveItems[idx].isSelected = false
                            //Need to notify the adapter that the checkbox state is changed.
                            adapter?.notifyItemChanged(idx)
                        }
                        //Its used to notify the position which is under the adapter modifying.
                        if (recentFilesRV.isComputingLayout) {
                            // RecyclerView does not allow adapter notifications while it is
                            // computing a layout, so the refresh is posted to the main thread one
                            // second later; adapter is read when the post runs, so it reaches
                            // whichever adapter is installed at that time.
                            Handler(Looper.getMainLooper()).postDelayed({
                                adapter?.notifyItemChanged(position)
                            }, 1000)

                        } else {
                            adapter?.notifyItemChanged(position)
                        }
                        //Assign the new selected index to index global variable.
                        selectedIndex = position
                        // While checked, the row drives all four fields, and both
                        // selectedLocationId and onpstFolderId take the row's objtId. If the row's
                        // drive or name is null, the !! throws after the flag and selectedIndex
                        // have already changed, and the catch keeps those changes.
                        if (item.isSelected) {
                            selectedLocationName = item.drive?.objtNm!!
                            selectedLocationId = item.drive?.objtId!!
                            onpstId = item.drive?.onpstId
                            onpstFolderId = item.drive?.objtId
                        } else if (rowFallback.size == 4) {
                            selectedLocationName = rowFallback[0].orEmpty()
                            selectedLocationId = rowFallback[1].orEmpty()
                            onpstId = rowFallback[2]
                            onpstFolderId = rowFallback[3]
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else if (action == "item_click") {
                    // An ordinary row click descends into that folder instead of toggling its
                    // checkbox.
                    addLocationCrumb(position)
                }
            }

        }, driveItems, this)

        recentFilesRV.adapter = adapter
        // Vertical, not reversed, so rows appear in the order of driveItems.
        recentFilesRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recentFilesRV.isNestedScrollingEnabled = true
    }

    // Opens the clicked folder and appends it to the breadcrumb trail.
    private fun addLocationCrumb(position: Int) {
        // A null breadcrumb or a missing name throws inside this try, and nothing is reloaded in
        // that case.
        try {
            val item = driveItems[position]
            selectedLocationName = item.drive?.objtNm!!
            selectedLocationId = item.drive?.objtId!!
            // folderId, selectedLocationId and onpstFolderId all take the row's objtId before
            // retryAction runs, so the reload starts from the opened folder.
            folderId = selectedLocationId
            onpstId = item.drive?.onpstId
            onpstFolderId = selectedLocationId

            val crumb = breadcrumb!!.newCrumb()
            crumb.setText(selectedLocationName)
            // The crumb's tag is the DriveItem itself, whereas tab crumbs are tagged with a String
            // such as "own"; code that reads crumb tags gets both kinds.
            crumb.setTag(item)
            breadcrumb?.addCrumb(crumb, true, true)

            // Runs only after the fields and the crumb are updated, so the reload sees the new
            // folder.
            retryAction.run()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Shows the add and select icons depending on the breadcrumb depth.
    fun updateActionIcons(breadcrumb: BreadcrumbLayout.Breadcrumb) {
        // Any other type leaves both icons as they are.
        if (type == "WorkGroup" || type == "MyFiles") {
            // At the first crumb, WorkGroup shows only the select icon and MyFiles shows both;
            // deeper crumbs show both for either type. Example: WorkGroup at position 0 hides add
            // and shows the tick.
            if (breadcrumb.position < 1) {
                ivAdd.visibility = View.GONE
                ivTick.visibility = View.VISIBLE
                if (type == "MyFiles") {
                    ivAdd.visibility = View.VISIBLE
                    ivTick.visibility = View.VISIBLE
                }
            } else {
                ivAdd.visibility = View.VISIBLE
                ivTick.visibility = View.VISIBLE
            }
        }
    }

    // A null list is ignored completely, and the progress indicator is left as it is.
    private fun updateLocationList(items: List<DriveItem>?) {
        if (items != null) {
            driveItems.clear()
            if (type == "WorkGroup") {
                // With exactly one path entry, only the first item whose pathVal equals "/" plus
                // that entry is kept. Example: breadcrumbLabels ["Team"] keeps the first item with
                // pathVal "/Team" and stops; if none matches, the list ends up empty.
                if (breadcrumbLabels.size == 1) {
                    // Keep only the workgroup that matches the single path entry.
                    for (item in items) {
                        if (!item.drive?.pathVal.isNullOrEmpty()) {
                            if (item.drive?.pathVal == "/" + breadcrumbLabels[0]) {
                                driveItems.add(item)
                                break
                            }
                        }
                    }
                } else {
                    driveItems.addAll(items)
                }
            } else {
                driveItems.addAll(items)
            }
            // A full refresh is needed because the whole list was replaced.
            adapter?.notifyDataSetChanged()
            setProgressVisible(0)
        }
    }

    // Each tab highlights itself, resets the other three backgrounds, shows the tick and sets a
    // fixed location key ("shared", "workgroup", "own" or "All") with the tab's text as the name.
    // Unlike a tap on a tab's right-hand icon, it adds no crumb and triggers no reload.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSharedToMe -> {
                ivTick.visibility = View.VISIBLE
                tvSharedToMe.setBackgroundResource(R.drawable.more_item_click_fill)
                tvAllLocations.setBackgroundResource(R.drawable.more_item_click_background)
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_background)
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_background)
                selectedLocationId = "shared"
                selectedLocationName = tvSharedToMe.text.toString()
            }
            R.id.tvWorkgroups -> {
                ivTick.visibility = View.VISIBLE
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_fill)
                tvSharedToMe.setBackgroundResource(R.drawable.more_item_click_background)
                tvAllLocations.setBackgroundResource(R.drawable.more_item_click_background)
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_background)
                selectedLocationName = tvWorkgroups.text.toString()
                selectedLocationId = "workgroup"

            }
            R.id.tvMyFiles -> {
                ivTick.visibility = View.VISIBLE
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_fill)
                tvSharedToMe.setBackgroundResource(R.drawable.more_item_click_background)
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_background)
                tvAllLocations.setBackgroundResource(R.drawable.more_item_click_background)
                selectedLocationName = tvMyFiles.text.toString()
                selectedLocationId = "own"
            }
            R.id.tvAllLocations -> {
                ivTick.visibility = View.VISIBLE
                tvAllLocations.setBackgroundResource(R.drawable.more_item_click_fill)
                tvSharedToMe.setBackgroundResource(R.drawable.more_item_click_background)
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_background)
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_background)
                selectedLocationName = tvAllLocations.text.toString()
                selectedLocationId = "All"

            }
        }
    }

    // The suppression covers the touch listeners below, which consume taps without calling
    // performClick.
    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_location)

        containerSearchLocation?.let {
            it.swipeListener = this
        }
        // Initialize the view models
        viewModelSearchLocation = ViewModelProvider(this)[DriveItemsViewModel::class.java]
        driveViewModelSearchLocation = ViewModelProvider(this)[DriveApiViewModel::class.java]

        // Each extra overwrites its field only when the key is present, so absent keys leave the
        // parent's defaults. A key that is present with a null value makes the !! throw for type,
        // onPstId and objtId.
        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("type")) {
                    type = it.getString("type")!!
                }
            }
        }

        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("pathNVal")) {
                    // Split on "/" further down to build the breadcrumb segments.
                    locationFilter = it.getString("pathNVal").orEmpty()
                }
            }
        }
        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("pathName")) {
                    // Later tested with contains("My files") or contains("workgroup") to decide
                    // whether the screen opens on a top-level tab.
                    searchQuery = it.getString("pathName").orEmpty()
                }
            }
        }
        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("onPstId")) {
                    // The "onPstId" extra is kept in initialOnpstId and later copied into onpstId when
                    // the screen opens on a top-level tab.
                    initialOnpstId = it.getString("onPstId")!!
                }
            }
        }

        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("objtId")) {
                    objtId = it.getString("objtId")!!
                }
            }
        }

        intent?.let { it ->
            it.extras?.let {
                if (it.containsKey("FromCommonSearch")) {
                    // Bundle.getBoolean returns false when the stored value is not a boolean.
                    fromCommonSearch = it.getBoolean("FromCommonSearch")
                }
            }
        }

        //Observe the drive items
        viewModelSearchLocation.driveItems.observe(this) { items ->
            updateLocationList(items)
        }

        // Both crumb listeners are handed this activity.
        breadcrumb?.setOnBreadcrumbSelectedListener(
            SearchLocationBreadcrumbSelectListener(
                this
            )
        )
        breadcrumb?.setOnCrumbViewChangedListener(SearchLocationCrumbViewListener(this))

        //Set the click listeners of the location tabs.
        tvAllLocations.setOnClickListener(this)
        tvSharedToMe.setOnClickListener(this)
        tvWorkgroups.setOnClickListener(this)
        tvMyFiles.setOnClickListener(this)

        // A tap counts as a hit on the right-hand icon only when it ends at or past the start of
        // that drawable. For example, with width 400, paddingRight 16 and a 24 px drawable, the
        // tap's x within the view must be at least 360.
        tvMyFiles?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            var consumed = false
            // In a TextView's compound drawables, index 2 is the right-hand drawable.
            val compoundDrawables: Array<out Drawable>? = tvMyFiles?.compoundDrawables
            val drawableRight = 2
            // Only ACTION_UP is checked, so down and move events return false and the view's
            // normal touch handling goes on. Returning true on an icon hit stops that tap from
            // also reaching onClick.
            compoundDrawables?.let { drawable ->
                if (motionEvent?.action == MotionEvent.ACTION_UP) {
                    if (motionEvent.x >= (tvMyFiles.width - tvMyFiles.paddingRight
                            - drawable[drawableRight].bounds.width())
                    ) {
                        ivTick.visibility = View.VISIBLE
                        // Clears any folder context so the list reloads at the top of My files,
                        // under a crumb tagged "own".
                        searchParentId = "own"
                        folderId = ""
                        onpstId = null
                        onpstFolderId = null

                        val text = tvMyFiles?.text.toString()
                        val crumb = breadcrumb!!.newCrumb()
                        crumb.setTag(searchParentId)
                        crumb.setText(text)
                        breadcrumb?.addCrumb(crumb, true, true)

                        selectedLocationName = text
                        selectedLocationId = "own"

                        retryAction.run()
                        consumed = true
                        return@OnTouchListener consumed
                    }
                }
            }
            consumed
        })

        // Same icon-hit test and reset as for My files, using the key "shared".
        tvSharedToMe?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            var consumed = false
            val compoundDrawables: Array<out Drawable>? = tvSharedToMe?.compoundDrawables
            val drawableRight = 2
            compoundDrawables?.let { drawable ->
                if (motionEvent?.action == MotionEvent.ACTION_UP) {
                    if (motionEvent.x >= (tvSharedToMe.width - tvSharedToMe.paddingRight
                            - drawable[drawableRight].bounds.width())
                    ) {
                        ivTick.visibility = View.VISIBLE
                        searchParentId = "shared"
                        folderId = ""
                        onpstId = null
                        onpstFolderId = null

                        val text = tvSharedToMe?.text.toString()
                        val crumb = breadcrumb!!.newCrumb()
                        crumb.setTag(searchParentId)
                        crumb.setText(text)
                        breadcrumb?.addCrumb(crumb, true, true)

                        selectedLocationName = text
                        selectedLocationId = "shared"

                        retryAction.run()
                        consumed = true
                        return@OnTouchListener consumed
                    }
                }
            }
            consumed
        })

        // Same icon-hit test and reset as for My files, using the key "workgroup".
        tvWorkgroups?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            var consumed = false
            val compoundDrawables: Array<out Drawable>? = tvWorkgroups?.compoundDrawables
            val drawableRight = 2
            compoundDrawables?.let { drawable ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (motionEvent.x >= (tvWorkgroups.width - tvWorkgroups.paddingRight
                            - drawable[drawableRight].bounds.width())
                    ) {
                        ivTick.visibility = View.VISIBLE
                        searchParentId = "workgroup"
                        folderId = ""
                        onpstId = null
                        onpstFolderId = null

                        val text = tvWorkgroups?.text.toString()
                        val crumb = breadcrumb!!.newCrumb()
                        crumb.setTag(searchParentId)
                        crumb.setText(text)
                        breadcrumb?.addCrumb(crumb, true, true)

                        selectedLocationName = text
                        selectedLocationId = "workgroup"
                        // folderId was cleared just above, so the first branch is the one taken,
                        // hiding add and showing the tick.
                        if (type == "WorkGroup") {
                            if (folderId.isEmpty()) {
                                ivAdd.visibility = View.GONE
                                ivTick.visibility = View.VISIBLE
                            } else {
                                ivAdd.visibility = View.GONE
                                ivTick.visibility = View.VISIBLE
                            }
                        }

                        retryAction.run()
                        consumed = true
                        return@OnTouchListener consumed
                    }
                }
            }
            consumed
        })
        // A pull-to-refresh gesture hands off to onRefreshDefault.
        swipePullToRefresh.setOnRefreshListener {
            onRefreshDefault()
        }

        // Clears every selection field and all crumbs, hides both icons and removes tvRoot's
        // drawables, then shows the destination chooser. Any running breadcrumb animation is
        // cleared before the crumbs are removed.
        tvRoot?.setOnClickListener {
            // Resets the selection back to the root location.
            ivTick.visibility = View.GONE
            selectedLocationName = ""
            selectedLocationId = ""
            searchParentId = null
            folderId = ""
            onpstId = null
            onpstFolderId = null
            ivTick.visibility = View.GONE
            ivAdd.visibility = View.GONE
            tvRoot!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            if (breadcrumb.animation != null) {
                breadcrumb.clearAnimation()
            }
            breadcrumb.removeAllCrumbs()
            showSelectDestination()
        }

        // updateLocationList uses adapter?., so a list that arrives from the observer before this
        // call is stored without a notify.
        setupAdapter()

        // Default toolbar state; the type branches below may show the icons again.
        ivBack?.visibility = View.VISIBLE
        moreIv?.visibility = View.GONE
        ivAdd?.visibility = View.GONE
        ivTick?.visibility = View.GONE
        toolbar_title?.text = resources.getString(R.string.select_folder)

        ivBack?.setOnClickListener {
            onBackClick(it)
        }

        ivTick?.setOnClickListener {
            onSelectClick(it)
        }
        ivAdd?.setOnClickListener {
            onAddFolderClick(it)
        }

        swipePullToRefresh.isNestedScrollingEnabled = true

        if (type == "MyFiles") {
            // A query naming the My files tab itself opens on that tab alone, with no crumbs and
            // no reload here. The "isFromAlert" extra hides the tick, and onpstId takes the value
            // from the intent.
            if (searchQuery.contains("My files")) {
                tvAllLocations.visibility = View.GONE
                tvMyFiles.visibility = View.VISIBLE
                tvSharedToMe.visibility = View.GONE
                tvWorkgroups.visibility = View.GONE
                ivAdd.visibility = View.GONE
                if (intent.getBooleanExtra("isFromAlert", false)) {
                    ivTick.visibility = View.GONE
                } else {
                    ivTick.visibility = View.VISIBLE
                    tvMyFiles.setBackgroundResource(R.drawable.more_item_click_fill)
                }
                onpstId = initialOnpstId

            } else {
                // Example: locationFilter "/My files/Docs" splits into "", "My files" and "Docs";
                // the empty part is skipped, so breadcrumbIds becomes ["My files", "Docs"]. Size 2
                // shows both icons and adds a "My files" crumb; "/My files" alone gives size 1,
                // which shows only the tick. An empty path matches neither branch and adds no
                // crumb.
                val names = locationFilter.split("/")
                names.forEach {
                    if (it != "") breadcrumbIds.add(it)
                }
                // breadcrumbLabels and breadcrumbTypes both start as copies of the same path
                // segments.
                breadcrumbLabels.addAll(breadcrumbIds)
                breadcrumbTypes.addAll(breadcrumbIds)


                if (breadcrumbIds.size > 1) {
                    ivAdd.visibility = View.VISIBLE
                    ivTick.visibility = View.VISIBLE
                    searchParentId = "own"
                    folderId = ""
                    onpstId = null
                    onpstFolderId = null

                    val text = tvMyFiles?.text.toString()
                    val crumb = breadcrumb!!.newCrumb()
                    crumb.setTag(searchParentId)
                    crumb.setText(text)
                    breadcrumb?.addCrumb(crumb, true, true)

                    selectedLocationName = text
                    selectedLocationId = "own"
                } else if (breadcrumbIds.size == 1) {
                    ivTick.visibility = View.VISIBLE

                    searchParentId = "own"
                    folderId = ""
                    onpstId = null
                    onpstFolderId = null

                    val text = tvMyFiles?.text.toString()
                    val crumb = breadcrumb!!.newCrumb()
                    crumb.setTag(searchParentId)
                    crumb.setText(text)
                    breadcrumb?.addCrumb(crumb, true, true)

                    selectedLocationName = text
                    selectedLocationId = "own"
                }
                // The adapter is rebuilt, and the breadcrumbIds list itself is passed as
                // selectedIds before the reload from the "own" root starts.
                setupAdapter()
                adapter?.selectedIds = breadcrumbIds
                tvAllLocations.visibility = View.GONE
                tvMyFiles.visibility = View.VISIBLE
                tvSharedToMe.visibility = View.GONE
                tvWorkgroups.visibility = View.GONE
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_fill)
                searchParentId = "own"
                retryAction.run()
            }
        } else if (type == "WorkGroup") {

            // The check is case-sensitive. Otherwise the path goes only into breadcrumbLabels here
            // (breadcrumbTypes is left as it is), and updateLocationList uses it. Example: "/Team"
            // gives one entry, hides both icons and makes the loaded list keep only the item whose
            // pathVal is "/Team".
            if (searchQuery.contains("workgroup")) {
                tvAllLocations.visibility = View.GONE
                tvMyFiles.visibility = View.GONE
                tvSharedToMe.visibility = View.GONE
                tvWorkgroups.visibility = View.VISIBLE
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_fill)
                ivAdd.visibility = View.GONE
                ivTick.visibility = View.VISIBLE

                onpstId = initialOnpstId

            } else {
                val names = locationFilter.split("/")
                names.forEach {
                    if (it != "") breadcrumbIds.add(it)
                }
                tvMyFiles.setBackgroundResource(R.drawable.more_item_click_fill)
                breadcrumbLabels.addAll(breadcrumbIds)
                if (breadcrumbIds.size > 1) {

                    ivTick.visibility = View.VISIBLE
                    ivAdd.visibility = View.VISIBLE
                    searchParentId = "workgroup"
                    folderId = ""
                    onpstId = null
                    onpstFolderId = null

                    val text = tvWorkgroups?.text.toString()
                    val crumb = breadcrumb!!.newCrumb()
                    crumb.setTag(searchParentId)
                    crumb.setText(text)
                    breadcrumb?.addCrumb(crumb, true, true)

                    selectedLocationName = text
                    selectedLocationId = "workgroup"
                    tvMyFiles.setBackgroundResource(R.drawable.more_item_click_fill)

                } else if (breadcrumbIds.size == 1) {
                    ivTick.visibility = View.GONE
                    ivAdd.visibility = View.GONE
                    searchParentId = "workgroup"
                    folderId = ""
                    onpstId = null
                    onpstFolderId = null

                    val text = tvWorkgroups?.text.toString()
                    val crumb = breadcrumb!!.newCrumb()
                    crumb.setTag(searchParentId)
                    crumb.setText(text)
                    breadcrumb?.addCrumb(crumb, true, true)

                    selectedLocationName = text
                    selectedLocationId = "workgroup"
                }

                // As in the My files branch, the adapter is rebuilt with breadcrumbIds as its
                // selection before loading from the "workgroup" root.
                setupAdapter()
                adapter?.selectedIds = breadcrumbIds
                tvAllLocations.visibility = View.GONE
                tvMyFiles.visibility = View.GONE
                tvSharedToMe.visibility = View.GONE
                tvWorkgroups.visibility = View.VISIBLE
                tvWorkgroups.setBackgroundResource(R.drawable.more_item_click_fill)
                searchParentId = "workgroup"
                retryAction.run()
            }

        }
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

}
