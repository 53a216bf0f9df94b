/*
 * Lets the user pick a destination folder for items being copied or moved, then submits the copy
 * or move. onAttach reads the selected drives, the action and the destination label from the
 * arguments. Tapping a source tab sets dataSource and runs resetAndLoad, which calls fetchData;
 * the response is posted to the view model's frequentItems, and onDriveItemsLoaded filters it into
 * driveItems and the adapter. Paging, sorting and refresh share pageNumber, fetchType, sortField,
 * sortOrder, loadedCount and hasNoMoreData, so every reload path must reset them together.
 * submitCopyMove sends a copy through the view model or a move through the API client, and
 * onCopyMoveResult reports the outcome.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import com.lansabex.brity.drive.data.copymove.MoveDrive
import com.lansabex.brity.drive.data.drive.DestFolder
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.policy.ActionPolicy
import app.download.ui.DriveItemActionsFragment
import app.drive.listeners.noop.CopyMoveBackClickListener
import app.drive.listeners.noop.CopyMoveConfirmClickListener
import app.drive.listeners.noop.CopyMoveFetchCallback
import app.drive.listeners.noop.CopyMoveRetryClickListener
import app.drive.listeners.noop.CopyMoveScrollListener
import app.drive.list.adapter.MyFilesAdapter
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.CopyMoveStatusCallback
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.UiUtils
import app.upload.progress.showActionSnackbar
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.ui.toast.ToastHelper
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.player.PlayerPositionListener
import java.util.ArrayList
import java.util.Locale

/**
 * A fragment that serves three roles. It is the click listener for the four source tabs, the
 * ActionListener that receives sort choices through performAction, and the PlayerPositionListener
 * whose onPosition handles the more-menu entries.
 */
class CopyMoveFragment : DriveItemActionsFragment(), View.OnClickListener, ActionListener,
    PlayerPositionListener {

    /**
     * Inflated once and kept across onCreateView calls, so returning to this fragment reuses the
     * same view tree; isViewInitialized stops onViewCreated from wiring it a second time.
     */
    lateinit var copyMoveView: View
    /**
     * Fragment-scoped and created in onViewCreated; fetching, copying, folder creation and
     * single-item lookup all go through it, so none of those may run before onViewCreated.
     */
    lateinit var copyMoveViewModel: DriveApiViewModel
    /**
     * Activity-scoped, so other screens in the same activity can see moveFlag, which is posted
     * after a successful copy or move.
     */
    var activityViewModel: DriveOperationViewModel? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: MyFilesAdapter? = null

    /**
     * Sort order and field sent with each list request; resetAndLoad puts them back to name,
     * ascending, and performAction replaces them from the chosen sort entry.
     */
    var sortOrder = "ASC"
    /**
     * An empty string asks fetchData for a paged load that may pass a cursor; "refresh" restarts
     * at page 1 with no cursor and no shimmer.
     */
    var fetchType = ""
    lateinit var folderDetails: FileFolderInfo
    var sortField = "objtNm"
    /**
     * Which list is loaded. onClick sets it to "own", "shared", "workgroup" or "sharing"; it also
     * picks the toolbar title, the empty-state icon and the isOwner flag passed to subfolders.
     */
    var dataSource = "own"
    /**
     * The drives being copied or moved, taken from the "name" argument; listed folders with the
     * same objtId are shown disabled, and the list is sent as the payload of the copy or move.
     */
    val selectedDrives: ArrayList<Drive> = arrayListOf()
    /**
     * Set from the "type" argument; the code tests it for "copy", "move" and "share_out_app".
     */
    var copyMoveAction = ""
    /**
     * Size of driveItems after the last load; if a later load leaves the size unchanged,
     * onDriveItemsLoaded sets hasNoMoreData.
     */
    var loadedCount = 0
    var pendingCount = 0
    /**
     * Set after opening a newly created folder, so onResume reloads the list once the user comes
     * back here.
     */
    var needsRefresh = false
    var isViewInitialized = false

    /**
     * Defaults to true when the argument is absent; only the copy branch of submitCopyMove passes
     * it into DestFolder.
     */
    var hasAuth = true

    /**
     * Default retry action for showConnectionErrorDialog. It is assigned in onViewCreated, so
     * calling that dialog with default arguments earlier would hit an uninitialised lateinit.
     */
    lateinit var actionLoginRunnable: Runnable

    /**
     * 1 marks the first page. fetchData sends a cursor only when this is above 1, and
     * onDriveItemsLoaded clears driveItems and replaces the adapter contents only when it is 1.
     */
    var pageNumber = 1
    var scrollOffset = 0
    /**
     * Entries handled by onPosition, which reads the actionId at the given index, so the index
     * must lie within this list.
     */
    val moreItems: ArrayList<MoreItem> = ArrayList()
    /**
     * Label and icon for the destination, taken from the "nameitem" and "icon" arguments and
     * placed into the DestFolder built by submitCopyMove.
     */
    var destinationName: String = ""
    var destinationIcon: String = ""

    /**
     * Both are set from the size of the last page in onDriveItemsLoaded; isListComplete is also
     * cleared by onFetchResponse on every successful fetch.
     */
    var hasNoMoreData = false
    var sortPosition = 0
    var isListComplete = false

    /**
     * Accumulated folders backing the list; the adapter's item_click reads from it by position,
     * and submitCopyMove and createNewFolder take the parent id from its first entry.
     */
    var driveItems = arrayListOf<DriveItem>()

    /**
     * The host must be a DashboardActivity, since the cast fails otherwise; the bottom view is
     * hidden while this picker is open.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)

        val bundle = arguments
        if (bundle != null) {
            // Cleared first so that attaching again does not duplicate the selection.
            selectedDrives.clear()
            if (bundle.containsKey("type")) {
                // When a key is present, its value must be non-null; the !! throws otherwise.
                // Absent keys keep the field defaults.
                copyMoveAction = bundle.getString("type")!!
            }
            if (bundle.containsKey("name")) {
                // The "name" argument must hold an ArrayList of Drive, or the cast fails here.
                @Suppress("UNCHECKED_CAST")
                selectedDrives.addAll(bundle.getSerializable("name") as ArrayList<Drive>)
            }
            if (bundle.containsKey("nameitem")) {
                destinationName = bundle.getString("nameitem")!!
            }
            if (bundle.containsKey("icon")) {
                destinationIcon = bundle.getString("icon")!!
            }
            if (bundle.containsKey("hasAuth")){
                hasAuth = bundle.getBoolean("hasAuth",true)
            }
        }

    }

    /**
     * Back has two levels. While the folder list is showing (the source picker is gone), back
     * returns to the picker and hides the list, the no-internet view, and the add and tick
     * buttons. From the picker, back finishes the screen and clears BaseApplication.pendingIntent.
     */
    fun onBackPress() {
        if (requireView().findViewById<LinearLayout>(R.id.select_destination).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.select_destination).visibility =
                View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivAddCopyMove).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivTick).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.toolbar_title).text =
                resources.getString(R.string.select_destination)
        } else {
            finish()
            BaseApplication.pendingIntent = null
        }
    }

    /**
     * Handles the source tabs. The list and adapter are emptied before any permission check, so a
     * denied tab still leaves an empty list behind. For "own" and "sharing", loading is stopped
     * with an alert unless both folderUploadAllowed and folderCreateAllowed are true. For example,
     * with upload allowed but create denied, "own" shows the alert and returns before
     * resetAndLoad.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.tvMyFiles -> {
                    dataSource = "own"
                }

                R.id.tvSharedToMe -> {
                    dataSource = "shared"
                }

                R.id.tvWorkgroups -> {
                    dataSource = "workgroup"
                }

                R.id.tvSharedByMe -> {
                    dataSource = "sharing"
                }
            }
            driveItems.clear()
            // Replaces the adapter, so any rows from the previous source disappear before the new
            // source loads.
            setupRecyclerView()
            adapter?.appendItems(driveItems)
            if(v.id == R.id.tvMyFiles || v.id == R.id.tvSharedByMe ) {
                if (!BaseApplication.folderUploadAllowed) {
                    showAlertDialog(null,
                        getString(R.string.no_access_to_this_folder),
                        getString(R.string.Ok),null)
                    return
                }
                if (!BaseApplication.folderCreateAllowed) {
                    showAlertDialog(null,
                        getString(R.string.no_access_to_this_folder),
                        getString(R.string.Ok),null)
                    return
                }
            }
            resetAndLoad()
        }
    }

    companion object{
        /**
         * Shared by every instance through the companion object. If it is set when the cached view
         * is reused, onCreateView finishes the screen instead of showing it again.
         */
        var shouldFinish = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragment = this

        // The first call inflates the view; later calls return the kept view unchanged, apart from
        // the shouldFinish check.
        if (!::copyMoveView.isInitialized) {

            copyMoveView = inflater.inflate(R.layout.fragment_copy_move, container, false)
        } else {
            if (shouldFinish) {
                finish()
            }
        }

        return copyMoveView
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before fetching, so a single return triggers only one reload, shown
        // as a shimmer followed by a refresh fetch.
        if (needsRefresh) {
            needsRefresh = false
            fetchType = "refresh"
            showLoadingShimmer()
            fetchData(fetchType, sortOrder, sortField)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the view is reused, this guard keeps listeners, observers and the file policy
        // request to one registration per fragment instance.
        if (!isViewInitialized) {
            isViewInitialized = true
            requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.moreIv)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.toolbar_title)?.text =
                resources.getString(R.string.select_destination)
            requireView().findViewById<ImageView>(R.id.ivBack)
                .setOnClickListener(CopyMoveBackClickListener(this))
            requireView().findViewById<ImageView>(R.id.ivAddCopyMove)
                .setOnClickListener(CopyMoveRetryClickListener(this))
            requireView().findViewById<ImageView>(R.id.ivTick)
                .setOnClickListener(CopyMoveConfirmClickListener(this))

            copyMoveViewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]
            activityViewModel = activity?.let { ViewModelProvider(it)[DriveOperationViewModel::class.java] }

            // onFetchResponse posts successful lists to frequentItems, so every page of results
            // arrives here and goes on to onDriveItemsLoaded.
            copyMoveViewModel.frequentItems.observe(this, Observer { onDriveItemsLoaded(it) })
            actionLoginRunnable = Runnable { loadOrShowError() }

            setupRecyclerView()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
                .isNestedScrollingEnabled = true

            // Requests the file policy for the same fixed folder id that the folder-less fallbacks
            // below use, through the fragment's view model.
            if (::copyMoveViewModel.isInitialized) {
                (activity as BaseActivity).requestFilePolicy(
                    "111100000000000000",
                    copyMoveViewModel, null
                )
            }

            requireView().findViewById<TextView>(R.id.tvMyFiles).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvSharedToMe).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvWorkgroups).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvSharedByMe).setOnClickListener(this)

            // Set up a listener for when the user pulls to refresh
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
                .setOnRefreshListener {
                    // Pull to refresh resets the growth counter and the end flag, so paging can
                    // continue after the refreshed first page.
                    loadedCount = 0
                    hasNoMoreData = false
                    refreshList()

                }

            // For "share_out_app", the source picker is skipped and "own" loads at once, with the
            // same steps a tap on My Files takes but without its permission checks.
            if (copyMoveAction == "share_out_app") {
                dataSource = "own"
                driveItems.clear()
                setupRecyclerView()
                adapter?.appendItems(driveItems)
                resetAndLoad()
            }
        }
    }


    /**
     * Builds a new layout manager and adapter on every call, so callers that want rows must append
     * them afterwards. On item_click, the tapped folder is opened as a subfolder. Its source is
     * "sharebyme" when the folder's policy allows create, and the current dataSource otherwise;
     * for example, a create-allowed folder under "shared" still passes "sharebyme". The tapped
     * item's actionPolicy and drive ids must be non-null, or the !! calls throw.
     */
    fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this@CopyMoveFragment.context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).isNestedScrollingEnabled =
            true

        adapter = MyFilesAdapter(this@CopyMoveFragment.context,object : ActionListener{
            override fun performAction(action: String, position: Int) {
                if (action == "sort") {
                    openSortingDialog(sortPosition, dataSource)
                } else if (action == "item_click"){
                    val policy = driveItems[position].actionPolicy!!
                    val lastSource = if (driveItems[position].actionPolicy!!.create){
                        "sharebyme"
                    } else {
                        dataSource
                    }

                    val objtId = driveItems[position].drive?.objtId!!
                    val onpstId = driveItems[position].drive?.onpstId!!
                    val objtName = driveItems[position].drive?.objtNm!!
                    val createPolicy = driveItems[position].actionPolicy!!.create

                    openCopyMoveSubfolder(
                        objtId,
                        onpstId,
                        objtName,
                        lastSource,
                        createPolicy,
                        true,
                        selectedDrives,
                        copyMoveAction,
                        dataSource == "own",
                        policy,
                        dataSource
                    )
                }
            }
        }, "copyMove")
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).adapter = adapter

        // Keeps the adapter's sort indicator in step with the last chosen sort after the adapter
        // is rebuilt.
        adapter?.sortIndex = sortPosition
        adapter?.notifyDataSetChanged()

        // Earlier scroll listeners are removed first, since this method runs again on each tab
        // change and would otherwise stack up paging listeners.
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV)
            .addOnScrollListener(CopyMoveScrollListener(this))
    }

    //--------------------- Network connection ---------------------

    fun showLoadingShimmer() {
        // The shimmer and the list are shown in turn: the list is hidden while the placeholder
        // animates, and hideLoadingShimmer reverses both.
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).visibility = View.GONE
        requireView().findViewById<View>(R.id.commonDriveShimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile).startShimmer()
    }

    fun hideLoadingShimmer() {
        requireView().findViewById<View>(R.id.commonDriveShimmer).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile).stopShimmer()
    }

    /**
     * Starts a fresh load of the current source: page 1, no growth count, paging reopened, and a
     * title chosen by dataSource. For example, "workgroup" falls to the else branch and gets the
     * Workgroups title. Only "own" also shows the add button.
     */
    fun resetAndLoad() {
        pageNumber = 1
        loadedCount = 0
        hasNoMoreData = false
        // Set toolbar title according to the data source
        requireView().findViewById<TextView>(R.id.toolbar_title).text = when (dataSource) {
            "own" -> {
                requireView().findViewById<ImageView>(R.id.ivAddCopyMove)?.visibility =
                    View.VISIBLE
                getString(R.string.my_files)
            }

            "shared" -> getString(R.string.shared_files)
            "sharing" -> getString(R.string.txt_shared_by_me)
            else -> getString(R.string.Workgroups)
        }

        // Switching source discards the sort chosen earlier and goes back to name order,
        // ascending, at the first sort entry.
        fetchType = ""
        sortField = "objtNm"
        sortOrder = "ASC"
        sortPosition = 0

        // Hiding the source picker is the state that onBackPress tests to decide between returning
        // to the picker and finishing.
        requireView().findViewById<LinearLayout>(R.id.select_destination).visibility = View.GONE

        if (checkNetworkConnection(0)) {
            requireView().findViewById<ImageView>(R.id.ivTick).visibility = View.VISIBLE
            showContent()
            fetchData(fetchType, sortOrder, sortField)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility = View.VISIBLE
            hideLoadingShimmer()

            // Each offline call replaces the retry listener, so only the most recent one is
            // active; a retry runs the whole reset again.
            requireView().findViewById<TextView>(R.id.retry_tv).setOnClickListener {
                // Retry loading after network returns
                if (checkNetworkConnection(0)) {
                    showContent()
                    resetAndLoad()
                }
            }
        }


    }

    /**
     * Loads again with the current fetchType and sort, without resetting paging. It is the default
     * retry action and the step that applies a new sort, and offline it shows the no-internet view
     * with a retry that calls it again.
     */
    fun loadOrShowError() {
        if (checkNetworkConnection(0)) {
            showContent()
            fetchData(fetchType, sortOrder, sortField)
        } else {
            requireView().findViewById<LinearLayout>(R.id.no_internet_ll)?.visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.visibility =
                View.GONE
            hideLoadingShimmer()

            requireView().findViewById<TextView>(R.id.retry_tv).setOnClickListener {
                // Retry loading after network returns
                if (checkNetworkConnection(0)) {
                    showContent()
                    loadOrShowError()
                }
            }
        }
    }


    /**
     * Both load paths call this before fetchData, so the no-internet view never overlaps the
     * shimmer while a request is pending.
     */
    fun showContent() {
        // Hide no-internet view and show swipe-refresh container
        requireView().findViewById<LinearLayout>(R.id.no_internet_ll)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.visibility = View.VISIBLE

        // Show shimmer placeholder while loading
        showLoadingShimmer()
    }

    /**
     * A refresh sets fetchType to "refresh" and shows no shimmer, because the pull-to-refresh
     * spinner is already visible; onFetchResponse stops that spinner. Offline, the dialog's
     * default retry is actionLoginRunnable.
     */
    fun refreshList() {
        if (checkNetworkConnection(0)) {
            fetchType = "refresh"
            fetchData(fetchType, sortOrder, sortField)
        } else {
            showConnectionErrorDialog()

        }
    }

    /**
     * Opens the copy/move picker one folder down: folderId and objid name the folder, the other
     * arguments carry the items and the action on to CopyMoveSubfolderFragment.
     */
    fun openCopyMoveSubfolder(
        objtId: String,
        onpstId: String,
        name: String,
        from: String,
        createFolder: Boolean,
        copyFolder: Boolean,
        copyItems: ArrayList<Drive>,
        type: String,
        isOwner: Boolean,
        actionPolicy: ActionPolicy?,
        fetchType: String
    ) {
        // The keys below are the argument names read by the subfolder screen. The current
        // selection and the action go with them, so the copy or move can be completed one level
        // down.
        val bundle = Bundle()
        bundle.putString("folderId", objtId)
        bundle.putString("objid", onpstId)
        bundle.putString("name", name)
        bundle.putString("from", from)
        bundle.putBoolean("createfolder", createFolder)
        bundle.putBoolean("copyfolder", copyFolder)
        bundle.putSerializable("copyitemname", copyItems)
        bundle.putString("type", type)
        bundle.putBoolean("isOwner", isOwner)
        bundle.putSerializable("actionPolicy", actionPolicy)
        bundle.putString("fetchDataCopyMoveType", fetchType)
        (context as DashboardActivity).navigateTo(R.id.destCopyMoveSubfolder, bundle)
    }

    /**
     * By default, the positive button runs loadOrShowError and cancel finishes the screen; callers
     * may replace either action.
     */
    fun showConnectionErrorDialog(
        retryAction: Runnable = actionLoginRunnable,
        cancelAction: Runnable? = Runnable { finish() }
    ) {
        UiUtils.showCustomDialog(
            activity, R.string.notice, R.string.network_connect_error,
            R.string.Ok, R.string.cancel, retryAction, cancelAction
        )
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result code of 121 with extras finishes this screen.
        if (resultCode == 121 && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val intent = Intent().apply {
                    putExtra("folderId", bundle.getString("folderId"))
                    putExtra("objid", bundle.getString("objid"))
                    putExtra("isSubFolder", bundle.getBoolean("isSubFolder"))
                }
                finish()
            }
        }
    }


    /**
     * Handles a sort choice. The position indexes the sort list built for "own" whatever the
     * current dataSource is. Its label is turned back into a field and an order, driveItems is
     * emptied, and the list refetches from page 1 as a refresh.
     */
    override fun performAction(action: String, position: Int) {
        if (action == "itemsSorting") {
            driveItems.clear()
            pageNumber = 1
            fetchType = "refresh"
            sortPosition = position

            // For example, position 2 reads the third "own" sort label, and getSortItem supplies
            // the matching iSortField and iShortBy.
            val sortType = DriveListHelper.getSortItems(requireContext(), "own")[position].labelText
            val sortItem = DriveHelper.getSortItem(requireContext(), sortType, false)
            sortField = sortItem.iSortField
            sortOrder = sortItem.iShortBy
            loadOrShowError()

            adapter?.sortIndex = sortPosition
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Sends the copy or move to the folder that is currently listed. The destination's onpst id is
     * taken from the first listed item's onpstFolderId, and the fixed id is used when nothing is
     * listed. Copy goes through the view model; move builds its own LiveData and enqueues the move
     * call with a callback that is given that LiveData. Both results go to onCopyMoveResult.
     */
    fun submitCopyMove() {
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            // Fall back to the default folder id when the list is empty
            val onpstFolderId = if (driveItems.size > 0) {
                driveItems[0].drive?.onpstFolderId!!
            } else {
                "111100000000000000"
            }

            // A copy destination carries hasAuth, an empty objtId and selected set to false; a
            // move destination carries an ActionPolicy with delete set instead.
            val destFolder = if(copyMoveAction == "copy")
                DestFolder(
                    actionPolicy = null, hasAuth = hasAuth, icon = destinationIcon,
                    onpstId = onpstFolderId, objtNm = destinationName,
                    objtId = "", selected = false
                )
            else
                DestFolder(
                    actionPolicy = ActionPolicy(delete = true), icon = destinationIcon,
                    onpstId = onpstFolderId, objtNm = destinationName
                )

            val copyMoveData = if (copyMoveAction == "copy")
                copyMoveViewModel
                    .copyFolder(selectedDrives, destFolder)
            else
                MutableLiveData<ApiResponse<CopyMoveData>>().apply {
                    val movingDrives = MoveDrive(destFolder, selectedDrives)
                    ApiClientFactory.createApi()
                        .moveFolder(movingDrives).enqueue(CopyMoveStatusCallback(this))
                }

            copyMoveData.observe(this, Observer { onCopyMoveResult(it) })
        } else {
            // Offline, the alert can run submitCopyMove again, and cancelling leaves the screen as
            // it is.
            showNetworkErrorAlert({ submitCopyMove() }, { doNothing() })
        }
    }

    /**
     * Hides the progress indicator and makes back clickable again in every case. A 403 or any
     * other non-200 re-enables the tick and shows a toast, but only when the response has a
     * message. A 200 with non-null data and a success value other than 0 shows the toast for copy
     * or move, marks items changed, posts moveFlag and finishes. A 200 with null data or a success
     * of 0 does nothing beyond the first two steps.
     */
    fun onCopyMoveResult(response: ApiResponse<CopyMoveData>) {
        hideGenericProgress()
        requireView().findViewById<ImageView>(R.id.ivBack).isClickable = true
        if (response.resultCode == 403) {
            requireView().findViewById<ImageView>(R.id.ivTick).isEnabled = true
            if (response.message != null) {
                ToastHelper.showToast(context, getString(R.string.no_access_to_this_folder))
            }
        } else if (response.resultCode != 200) {
            requireView().findViewById<ImageView>(R.id.ivTick).isEnabled = true
            if (response.message != null) {
                ToastHelper.showToast(context, getString(R.string.something_went_wrong))
            }
        } else if (response.data != null && response.data!!.success != 0) {
            if (copyMoveAction == "copy") {
                ToastHelper.showToast(context, getString(R.string.copy_drive_item_success))
            } else if (copyMoveAction == "move") {
                ToastHelper.showToast(context, getString(R.string.move_drive_item_success))
            }
            BaseApplication.itemsChanged = true
            activityViewModel?.moveFlag?.postValue(true)
            finish()
        }
    }

    /**
     * Used as the cancel action of the offline alert in submitCopyMove.
     */
    fun doNothing() {
    }

    override fun onPosition(position: Int) {
        // Only actionId 1015 is handled, and it starts folder creation; other ids are ignored.
        when (moreItems[position].actionId) {
            1015 -> createNewFolder()
        }

    }

    /**
     * Creates a folder inside the listed folder, whose parent id comes from the first item, or
     * from the fixed id when the list is empty. A progress state of 0 hides the shimmer and any
     * other value shows it. On success, the list is refreshed, the new folder is stored, and a
     * snackbar offers to open it.
     */
    fun createNewFolder() {
        val onpstFolderId = if (driveItems.isEmpty()) {
            "111100000000000000"
        } else {
            driveItems[0].drive!!.onpstFolderId!!
        }
        createAppFolder(onpstFolderId, this, copyMoveViewModel,
            { state: Int ->
                if (state == 0) {
                    hideLoadingShimmer()
                } else {
                    showLoadingShimmer()
                }
            },
            object : ResultCallback{
                override fun onResponse(result: Any?) {
                    // The result must be a non-null FileFolderInfo, since folderDetails is
                    // assigned with !! a few lines on.
                    val item = result as FileFolderInfo?
                    refreshList()
                    fetchType = "refresh"
                    pageNumber = 1
                    folderDetails = item!!
                    showActionSnackbar(
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh),
                        getString(R.string.created_successfully), getString(R.string.open).uppercase(
                            Locale.getDefault()
                        )
                    ) { openCreatedFolder() }
                    hideLoadingShimmer()
                }

                override fun onFailure(throwable: Throwable) {
                    hideLoadingShimmer()
                }
            })
    }

    /**
     * Depends on folderDetails, which only a successful createNewFolder sets, so this must not run
     * before a folder has been created.
     */
    fun openCreatedFolder() {
        if (checkNetworkConnection(0)) {
            showLoadingShimmer()
            copyMoveViewModel.getSingleItem(folderDetails.objtId!!, folderDetails.onpstId)
                .observe(this, Observer { onCreatedFolderLoaded(it) })
        } else {
            ToastHelper.showToast(context, getString(R.string.network_connect_error))
        }
    }

    /**
     * On 200, the response list must be non-null. The folder's policy comes from its first entry,
     * or a default ActionPolicy when the list is empty. The folder opens with the source
     * "subfolder", and needsRefresh makes onResume reload this list on return. Any other code
     * shows the message, if there is one.
     */
    fun onCreatedFolderLoaded(response: ApiResponse<DriveItems>) {
        hideLoadingShimmer()
        if (response.resultCode == 200) {
            val list = response.data?.list!!
            val policy = if (list.isNotEmpty()) {
                list[0].actionPolicy
            } else {
                ActionPolicy()
            }
            openCopyMoveSubfolder(
                folderDetails.objtId!!,
                folderDetails.onpstId!!,
                folderDetails.objtNm!!,
                "subfolder",
                true,
                true,
                selectedDrives,
                copyMoveAction,
                dataSource == "own",
                policy,
                dataSource
            )
            needsRefresh = true
        } else {
            response.message?.let { ToastHelper.showToast(context, it) }
        }
    }

    /**
     * For type "", page 1 shows the shimmer and sends no cursor, while later pages send the last
     * item's sortValues as the cursor. For example, with pageNumber 2 and 20 folders held, the
     * cursor is the extra.sortValues of driveItems[19], which must be non-null. For "refresh",
     * pageNumber returns to 1 and no cursor is sent. The sortField parameter shadows the field of
     * the same name.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun fetchData(type: String, sortby: String, sortField: String) {
        var lastobjtId: String? = null

        if(type ==""){
            if (pageNumber == 1) {
                showLoadingShimmer()
            }
            lastobjtId = if (pageNumber > 1) {
                driveItems[driveItems.size - 1].extra!!.sortValues!!
            } else {
                null
            }
        }else if( type == "refresh"){
            pageNumber = 1
        }

        copyMoveViewModel.getDriveItemsList(
            sortby,
            sortField,
            lastobjtId,
            dataSource
        ).observe(this, Observer { onFetchResponse(type, sortby, sortField, it) })
    }

    /**
     * Runs for each fetch and stops the pull-to-refresh spinner whether the view still exists or
     * not. A 200 posts the list, which reaches onDriveItemsLoaded through the observer set in
     * onViewCreated. Any other code goes to ApiErrorHandler when online, with a callback that
     * carries this request's parameters, or to the connection dialog when offline.
     */
    fun onFetchResponse(
        type: String,
        sortby: String,
        sortField: String,
        response: ApiResponse<DriveItems>
    ) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isRefreshing = false
        if (response.resultCode == 200) {
            copyMoveViewModel.frequentItems.postValue(response.data?.list)
            isListComplete = false
            hideLoadingShimmer()
        } else {
            val resultCode = response.resultCode
            val message = response.message
            if (checkNetworkConnection(0)) {
                ApiErrorHandler.handleApiError(
                    resultCode.toString(),
                    CopyMoveFetchCallback(this, type, sortby, sortField, message)
                )
            } else {
                showConnectionErrorDialog()
            }
        }
    }

    /**
     * Keeps only the FOLDER entries, and every entry must have a drive, since the !! throws
     * otherwise. Each kept folder is marked for this screen, and any folder whose objtId matches a
     * selected drive is disabled, so the selection cannot be moved into itself. A null list is
     * ignored.
     */
    fun onDriveItemsLoaded(list: List<DriveItem>?) {
        if (list != null) {
            val folders = ArrayList<DriveItem>()
            for (item in list) {
                if (item.drive?.objtSectCd!! == "FOLDER") {
                    folders.add(item)
                }
            }
            for (i in 0 until folders.size) {
                folders[i].type = "copyMove"
                for (j in 0 until selectedDrives.size) {
                    // Disable the folders that are themselves being copied or moved
                    if (folders[i].drive!!.objtId == selectedDrives[j].objtId) {
                        folders[i].isEnabled = false
                    }
                }
            }
            // A page with fewer than 20 items is the last one
            if (list.size < 20) {
                isListComplete = true
                hasNoMoreData = true
            } else {
                isListComplete = false
                hasNoMoreData = false
            }
            // Page 1 replaces the held list; later pages add to it.
            if (pageNumber == 1) {
                driveItems.clear()
            }
            driveItems.addAll(folders)
            hideLoadingShimmer()
            if (driveItems.size > 0) {
                // For example, if loadedCount is 20 and the next page adds no folders, the size
                // stays at 20, so the equal branch sets hasNoMoreData.
                if (loadedCount < driveItems.size) {
                    loadedCount = driveItems.size
                } else if (loadedCount == driveItems.size) {
                    hasNoMoreData = true
                }
                requireView().findViewById<ConstraintLayout>(R.id.clData).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
                if (pageNumber == 1) {
                    adapter?.replaceItems(folders)
                    return
                }
                adapter?.appendItems(folders)
                return
            }
            // An empty list while online shows the no-folder view, with the "my_files" icon for
            // "own" and the share icon for every other source. An empty list while offline shows
            // the connection dialog instead.
            if (checkNetworkConnection(0)) {
                requireView().findViewById<TextView>(R.id.tvDescNoData)?.text =
                    getString(R.string.no_folder_found)
                if (dataSource == "own") {
                    requireView().findViewById<ImageView>(R.id.ivNoData)
                        .setImageResource(UiUtils.getNoDataIconResId(requireActivity(), "my_files"))
                } else {
                    requireView().findViewById<ImageView>(R.id.ivNoData)
                        .setImageResource(UiUtils.getNoDataIconResId(requireActivity(), "no_data_share_to_me"))
                }
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.clData).visibility = View.GONE
                return
            }
            showConnectionErrorDialog()
        }
    }
}
