/*
 * Lets the user browse folders and pick one as the destination for copying or moving drive items,
 * then sends the copy or move request to that folder. onAttach reads the items and the starting
 * folder from the arguments, and onViewCreated adds the root breadcrumb and the view models before
 * calling setupViews, which wires the toolbar, registers the list observer and starts the first
 * load. loadItems fetches 20 entries at a time and posts each successful response into
 * apiViewModel.trashItems. The observer on trashItems keeps only folders, disables the items being
 * moved, and either replaces or extends driveItems depending on pageNumber. onFolderSelected
 * enters a folder by pushing it onto the breadcrumb and BaseApplication.pathArray, replacing
 * folderId and objectId, and running setupViews again, while executeCopyMove submits the request
 * for whichever folder is current.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import com.lansabex.brity.drive.data.copymove.MoveDrive
import com.lansabex.brity.drive.data.drive.DestFolder
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.data.share.DrivePair
import app.download.ui.DriveItemActionsFragment
import app.drive.listeners.noop.CopyMoveSubfolderActionListener
import app.drive.listeners.noop.CopyMoveSubfolderCallback
import app.drive.listeners.noop.CopyMoveSubfolderFetchCallback
import app.drive.listeners.noop.CopyMoveSubfolderIndexHandler
import app.drive.listeners.noop.CopyMoveSubfolderInfoClickListener
import app.drive.listeners.noop.CopyMoveSubfolderNewFolderClickListener
import app.drive.listeners.noop.CopyMoveSubfolderRefreshClickListener
import app.drive.listeners.noop.CopyMoveSubfolderTickClickListener
import app.drive.listeners.noop.SubfolderBreadcrumbListener
import app.drive.listeners.noop.SubfolderCrumbViewListener
import app.drive.listeners.noop.SubfolderScrollListener
import app.drive.list.adapter.MyFilesAdapter
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import app.network.api.ApiErrorHandler
import app.network.api.RetrofitManager
import app.device.identity.BreadcrumbLayoutListener
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.ui.toast.ToastHelper
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.CopyMoveRequestCallback

class CopyMoveSubfolderFragment : DriveItemActionsFragment(), ActionListener, PlayerPositionListener {
    /**
     * Index into the list from DriveListHelper.getSortItems for the current dashboardType; it is
     * copied into adapter.sortIndex whenever the adapter is refreshed.
     */
    var sortPosition = 0
    var fileFolderInfo: FileFolderInfo? = null
    /**
     * Folders shown in the list, in display order; onFolderSelected reads the tapped folder from
     * this list by position, and loadItems takes the paging cursor from its last entry.
     */
    var driveItems = ArrayList<DriveItem>()
    /**
     * Items being copied or moved, read from the "copyitemname" argument; the list observer and
     * executeCopyMove both read it, so it must be set in onAttach before either runs.
     */
    lateinit var copyItems: ArrayList<Drive>
    /**
     * onPosition looks up the chosen action here by index.
     */
    val moreItems = ArrayList<MoreItem>()
    var layoutManager: LinearLayoutManager? = null
    var adapter: MyFilesAdapter? = null
    var actionPolicy: ActionPolicy? = null
    /**
     * sortOrder and sortField are passed to every loadItems call; performAction replaces both from
     * the chosen sort item.
     */
    var sortOrder = "ASC"
    /**
     * An empty value means a normal or next-page load, and "refresh" restarts at page 1; loadItems
     * branches on this value.
     */
    var loadType = ""
    var sortField = "objtNm"
    /**
     * "copy" sends the request through apiViewModel.copyFolder, and any other value sends a move
     * request.
     */
    var operationType = ""
    var folderName: String? = null
    /**
     * setupViews uses this to choose the header title and dashboardType.
     */
    var fetchType = ""
    /**
     * Passed to getFolderDetails as the source; onFolderSelected sets it to "subfolder" once the
     * user goes below the starting folder.
     */
    var fromSource = ""
    var iconName = ""
    var isReady = true
    lateinit var apiViewModel: DriveApiViewModel
    var activityViewModel: DriveOperationViewModel? = null
    private lateinit var rootView: View
    /**
     * folderId and objectId identify the folder currently shown; they go to getFolderDetails and
     * into DestFolder, and onFolderSelected replaces them.
     */
    var folderId = ""
    var objectId = ""
    var dashboardType: String? = null
    var selectedItem: DriveItem? = null
    /**
     * Retry action handed to the no-internet view; it shows the shimmer and reloads with the
     * current loadType and sort. It is created in setupViews, so any path that uses it needs
     * setupViews to have run first.
     */
    lateinit var loginRunnable: Runnable
    var titleView: TextView? = null
    var folderInfoView: ImageView? = null
    var breadcrumbLayout: BreadcrumbLayout? = null
    /**
     * Set to true when a folder is entered and set back to false once the observer has handled a
     * page.
     */
    var isInitialLoad = true
    lateinit var breadcrumbNames: ArrayList<String>
    var uploadAllowed = false
    var createAllowed = false
    /**
     * Set to true when a filtered page holds fewer than 20 folders.
     */
    var endReached = false
    var isOwner = false
    /**
     * When this is true at onResume, the list reloads once; the flag is cleared first so later
     * resumes do not reload again.
     */
    var needsRefresh = false
    /**
     * When true, the tick button is shown so the current folder can be confirmed; onFolderSelected
     * takes it from the folder's actionPolicy.upload.
     */
    var copyFolder = false
    var createFolder = false
    var hasAuth = false
    /**
     * Page 1 makes the observer replace the list; any higher page appends to it and makes
     * loadItems send the last item's sortValues as a cursor.
     */
    var pageNumber = 1
    var itemOffset = 0
    var itemLimit = 0


    /**
     * Sets up the screen for the current folder: toolbar, empty state, buttons, header title, list
     * observer and adapter, then starts loading. It runs from onViewCreated and again from
     * onFolderSelected, so every step here has to hold up under repeated calls.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun setupViews() {
        requireView().findViewById<ImageView>(R.id.folderInfo).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvDescNoData).text =
            getString(R.string.no_folder_found)
        // The empty-state picture depends on whether the user owns the items being browsed.
        if (isOwner) {
            requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(
                UiUtils.getNoDataIconResId(requireActivity(), "my_files")
            )
        } else {
            requireView().findViewById<ImageView>(R.id.ivNoData).setImageResource(
                UiUtils.getNoDataIconResId(requireActivity(), "no_data_share_to_me")
            )
        }
        (requireView().findViewById<TextView>(R.id.toolbar_title).layoutParams as RelativeLayout.LayoutParams).apply {
            // Centres the title but keeps it to the start of the add button, so a long folder name
            // ends before that button.
            addRule(RelativeLayout.CENTER_IN_PARENT)
            addRule(RelativeLayout.START_OF, R.id.ivAddCopyMove)
        }.also { requireView().findViewById<TextView>(R.id.toolbar_title).layoutParams = it }
        requireView().findViewById<TextView>(R.id.toolbar_title).text = folderName
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE

        // Both flags hide the more menu, but only copyFolder shows the tick. Confirming a
        // destination therefore depends on the upload permission that onFolderSelected copies into
        // copyFolder.
        if (createFolder) {
            requireView().findViewById<ImageView>(R.id.moreIv)?.visibility = View.INVISIBLE

        }
        if (copyFolder) {
            requireView().findViewById<ImageView>(R.id.moreIv)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivTick)?.visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.ivAddCopyMove)
            .setOnClickListener(CopyMoveSubfolderNewFolderClickListener(this))
        requireView().findViewById<ImageView>(R.id.ivTick)
            .setOnClickListener(CopyMoveSubfolderTickClickListener(this))
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(CopyMoveSubfolderRefreshClickListener(this))

        // "sharing" shows the shared-by-me title but sets dashboardType to "shared", so it gets
        // the same sort options as shared files. Any other value leaves both the title and
        // dashboardType unchanged.
        when (fetchType) {
            "shared" -> {
                titleView?.text = getString(R.string.shared_files)
                dashboardType = "shared"
            }

            "own" -> {
                titleView?.text = getString(R.string.my_files)
                dashboardType = "own"
            }

            "workgroup" -> {
                titleView?.text = getString(R.string.Workgroups)
                dashboardType = "workgroup"
            }

            "sharing" -> {
                titleView?.text = getString(R.string.txt_shared_by_me)
                dashboardType = "shared"
            }
        }
        // Stored so the no-internet view can repeat the load with the same parameters once the
        // connection returns.
        loginRunnable = Runnable {
            showShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            loadItems(loadType, sortOrder, sortField)
        }
        // Resets loadType to a first-page load and sortField to the name field, so each folder
        // entered starts sorted by name. sortOrder is not reset, so a previously chosen direction
        // carries over.
        if (checkNetworkConnection(0)) {
            loadType = ""
            sortField = "objtNm"
            requireView().findViewById<LinearLayout>(R.id.modify_layout).visibility = View.GONE
            showShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            loadItems(loadType, sortOrder, sortField)
        } else {
            removeShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            (activity as CommonBaseActivity).showNoInternetView(
                false,
                loginRunnable,
                {
                },
                requireView().findViewById<LinearLayout>(R.id.modify_layout),
                requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                null
            )
        }
        // Registered only while trashItems has no observers, so repeated setupViews calls do not
        // stack observers that would each process the same page. The fragment itself is the
        // lifecycle owner here, which is what the SuppressLint covers.
        if (!apiViewModel.trashItems.hasObservers()) apiViewModel.trashItems.observe(this) {
            it?.let {
                // Only folders can be a copy/move destination
                val filesList = it.filter {
                    // The !! means an entry with no drive or no section code throws instead of
                    // being filtered out.
                    it.drive?.objtSectCd!! == "FOLDER"
                }
                // The 20 matches the page size that loadItems requests, but it is compared after
                // files are filtered out. For example, a full page of 20 entries that includes 5
                // files leaves 15 folders, which sets endReached to true.
                endReached = filesList.size < 20

                for (i in filesList.indices) {
                    filesList[i].type = "copyMove"
                    // The items being copied or moved cannot be picked as their own destination
                    for (j in copyItems.indices) {
                        // Compares objtId case-sensitively against every item being copied or
                        // moved; a matching folder stays in the list but is disabled, so it cannot
                        // be chosen as its own destination.
                        if (filesList[i].drive!!.objtId.equals(copyItems[j].objtId, ignoreCase = false)) {
                            filesList[i].isEnabled = false
                        }
                    }
                }
                // For example, on page 1 a response with 12 folders replaces driveItems with those
                // 12; on page 2 another 12 are appended, making 24.
                if (pageNumber == 1) {
                    driveItems.clear()
                    driveItems.addAll(filesList)
                    adapter?.replaceItems(filesList)
                } else {
                    driveItems.addAll(filesList)
                    adapter?.appendItems(filesList)
                }

                removeShimmerEffectAnimation(
                    requireView().findViewById<View>(R.id.commonDriveShimmer),
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )

                // With items to show, the list appears and the no-data and no-internet views are
                // hidden. With none, the no-internet view is shown if offline and the no-folder
                // message otherwise.
                if (driveItems.size > 0) {
                    requireView().findViewById<LinearLayout>(R.id.clData).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recentFilesRV).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.no_internet_ll).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.modify_layout).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.clData).visibility =
                        View.GONE
                    if (!checkNetworkConnection(0)) {
                        (activity as CommonBaseActivity).showNoInternetView(false, loginRunnable,
                            {},
                            requireView().findViewById<LinearLayout>(R.id.modify_layout),
                            requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                            null
                        )
                    } else
                        requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility =
                            View.VISIBLE
                }
                // Marks the folder's first page as handled.
                isInitialLoad = false
            }
        }

        // A fresh layout manager and adapter are created on every call, so a newly entered folder
        // starts with an empty adapter until the observer fills it.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).setNestedScrollingEnabled(true)
        adapter = MyFilesAdapter(
            context,
            CopyMoveSubfolderActionListener(this),
            "copyMoveSub"
        )
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).adapter = adapter
        // The adapter gets the current sort index right away, so its sort header matches
        // sortPosition before any data arrives.
        adapter?.apply {
            sortIndex = sortPosition
            notifyDataSetChanged()
        }
        // Existing scroll listeners are cleared first, so only one SubfolderScrollListener stays
        // attached however many times setupViews runs.
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recentFilesRV)
            .addOnScrollListener(SubfolderScrollListener(this))
    }

    /**
     * With more than one crumb, removes the last crumb, after clearing any running animation on
     * the layout. At the root crumb, when hosted by DashboardActivity, it clears the shared path
     * and finishes.
     */
    fun goBack() {
        val layout = breadcrumbLayout
        if (layout != null && layout.crumbCount > 1) {
            val animation = layout.animation
            if (animation != null) {
                layout.clearAnimation()
            }
            layout.removeCrumbAt(layout.crumbCount - 1)
            AppLogger.debug("", "")
        } else if (activity is DashboardActivity) {
            BaseApplication.pathArray.clear()
            finish()
        }
    }

    /**
     * Reloads page 1 of the current folder with the current sort; when offline, it shows the
     * no-internet view with loginRunnable as the retry.
     */
    fun refresh() {
        loadType = "refresh"
        if (checkNetworkConnection(0)) {
            loadItems(loadType, sortOrder, sortField)
        } else {
            (activity as CommonBaseActivity).showNoInternetView(false, loginRunnable,
                {
                },
                requireView().findViewById<LinearLayout>(R.id.modify_layout),
                requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                null
            )
        }
    }

    // Hides the loading shimmer for state 0 and shows it otherwise
    fun updateShimmerState(state: Int) {
        if (state == 0) {
            removeShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
        } else {
            showShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
        }
    }

    /**
     * Clears the shared path so the breadcrumb trail starts at this fragment's folder, and hides
     * the host's bottom view. The cast requires a DashboardActivity host. Every argument read with
     * !! or a plain cast has to be present, or attaching throws. hasAuth defaults to true when
     * absent.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseApplication.pathArray.clear()
        (context as DashboardActivity).setBottomViewVisible(false)
        arguments?.let { args ->
            copyItems = args.getSerializable("copyitemname") as ArrayList<Drive>
            operationType = args.getString("type")!!
            folderId = args.getString("folderId")!!
            objectId = args.getString("objid")!!
            fetchType = args.getString("fetchDataCopyMoveType")!!
            folderName = args.getString("name")!!
            copyFolder = args.getBoolean("copyfolder", false)
            if (args.containsKey("isOwner")) isOwner =
                args.getBoolean("isOwner", false)

            if (args.containsKey("createfolder")) createFolder =
                args.getBoolean("createfolder", false)
            if (args.containsKey("from")) fromSource = args.getString("from", "")!!
            actionPolicy = args.getSerializable("actionPolicy") as ActionPolicy
            hasAuth = args.getBoolean("hasAuth", true)
            iconName = args.getString("icon", "")!!
        }
    }

    /**
     * The root view is inflated only once and returned again on later calls, so the same view
     * comes back when the fragment is shown again.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mFragment = this@CopyMoveSubfolderFragment
        if (!::rootView.isInitialized) {
            rootView =
                inflater.inflate(R.layout.fragment_copy_move_subfolder, container, false)
        }
        return rootView
    }

    /**
     * Reloads at most once per needsRefresh request, and only when online; if offline, the flag is
     * already cleared and no reload follows.
     */
    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            needsRefresh = false
            if (checkNetworkConnection(0)) {
                loadType = "refresh"
                showShimmerEffectAnimation(
                    requireView().findViewById<View>(R.id.commonDriveShimmer),
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )
                loadItems(loadType, sortOrder, sortField)
            }
        }
    }

    /**
     * Finds the breadcrumb, info and title views, wires listeners, creates the view models and
     * adds the root crumb before calling setupViews. That order is needed because setupViews reads
     * apiViewModel and the title view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        breadcrumbNames = ArrayList()
        breadcrumbLayout = view.findViewById(R.id.breadcrumb)
        folderInfoView = view.findViewById(R.id.folderInfo)
        titleView = view.findViewById(R.id.tvRoot)
        val inflater = layoutInflater
        val fragmentView = view

        fragmentView.viewTreeObserver.addOnGlobalLayoutListener(BreadcrumbLayoutListener(
            breadcrumbLayout, fragmentView
        ))

        // The add button's visibility starts from the policy passed in the arguments;
        // onFolderSelected recomputes it for each folder entered.
        possibleVisibleAdd(
            actionPolicy?.upload == true,
            actionPolicy?.create == true,
            requireView().findViewById<ImageView>(R.id.ivAddCopyMove)
        )
        // apiViewModel is scoped to this fragment, while activityViewModel is scoped to the
        // activity, so the moveFlag posted after a successful copy or move reaches observers
        // outside this fragment.
        apiViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        activityViewModel = activity?.let { ViewModelProvider(it).get(DriveOperationViewModel::class.java) }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
            .setOnRefreshListener {
                refresh()
            }
        breadcrumbLayout?.onBreadcrumbSelectedListener = SubfolderBreadcrumbListener(this)
        breadcrumbLayout?.onCrumbViewChangedListener = SubfolderCrumbViewListener(this)

        // The root entry is a Drive built from folderId and objectId. It is pushed onto both
        // BaseApplication.pathArray and the breadcrumb only when folderName is set and the
        // breadcrumb view exists.
        folderName?.let {
            if (breadcrumbLayout != null) {
                val drive = Drive(
                    folderId, it, null, null, folderId, null, null, objectId,
                    null, null
                )
                val item = DriveItem(drive = drive, actionPolicy = actionPolicy)
                BaseApplication.pathArray.add(DrivePair(item, it))
                breadcrumbNames.add(it)
                breadcrumbLayout!!.addCrumb(
                    breadcrumbLayout!!.newCrumb().setText(it), true, true
                )
            }
        }
        setupViews()

        folderInfoView?.setOnClickListener(CopyMoveSubfolderInfoClickListener(this))
        // The title text decides where to go: My Files moves to page 1, Shared Files to page 2
        // with the shared-by-me session key, and Workgroups to page 4, each clearing the shared
        // path. Any other title, including shared-by-me, navigates up instead.
        titleView?.setOnClickListener({
            val clickedText = titleView?.text.toString()
            if (clickedText == getString(R.string.my_files)) {
                BaseApplication.sessionKey = getString(R.string.my_files)
                (activity as DashboardActivity).moveToPage(1)
                BaseApplication.pathArray.clear()
            } else if (clickedText == getString(R.string.shared_files)) {
                BaseApplication.sessionKey = getString(R.string.shared_by_me)
                (activity as DashboardActivity).moveToPage(2)
                BaseApplication.pathArray.clear()
            } else if (clickedText == getString(R.string.Workgroups)) {
                BaseApplication.sessionKey = getString(R.string.Workgroups)

                (activity as DashboardActivity).moveToPage(4)
                BaseApplication.pathArray.clear()
            } else {
                (context as DashboardActivity).navigateUp()
            }
        })
    }

    /**
     * Only "itemsSorting" is handled. It empties the list, returns to page 1, applies the sort
     * item at the given position and reloads.
     */
    override fun performAction(action: String, position: Int) {
        if (action == "itemsSorting") {
            driveItems.clear()
            requireView().findViewById<RecyclerView>(R.id.recentFilesRV).visibility = View.GONE
            pageNumber = 1
            sortPosition = position
            loadType = "refresh"
            // The position must index the sort list built for dashboardType; an out-of-range
            // position throws here. A null dashboardType is looked up as an empty type.
            val sortItems = DriveListHelper.getSortItems(requireContext(), dashboardType ?: "")
            val sortItem = DriveHelper.getSortItem(requireContext(), sortItems[sortPosition].labelText, false)
            sortField = sortItem.iSortField
            sortOrder = sortItem.iShortBy
            requireView().findViewById<ImageView>(R.id.modified_image)
                .setImageDrawable(sortItem.drawable)
            requireView().findViewById<TextView>(R.id.modify_text).text = sortItem.labelText
            adapter?.apply {
                sortIndex = sortPosition
                notifyDataSetChanged()
            }
            if (checkNetworkConnection(0)) {
                showShimmerEffectAnimation(
                    requireView().findViewById<View>(R.id.commonDriveShimmer),
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )

                loadItems(loadType, sortOrder, sortField)
            } else {
                (activity as CommonBaseActivity).showNoInternetView(false, loginRunnable,
                    {
                    },
                    requireView().findViewById<LinearLayout>(R.id.modify_layout),
                    requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                    null
                )
            }
        }
    }

    /**
     * Disables back navigation and the tapped view so the request cannot be sent twice while it is
     * pending; both are re-enabled on every failure outcome. When offline, the alert's retry calls
     * this method again with the same view.
     */
    fun executeCopyMove(view: View) {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<ImageView>(R.id.ivBack).isClickable = false
            view.isEnabled = false
            showGenericProgress(false)
            val destFolder = DestFolder(
                actionPolicy, hasAuth, iconName, folderId, folderName, objectId, true
            )
            // A copy uses the view model, while a move calls the Retrofit API directly and relays
            // the result into its own MutableLiveData through CopyMoveRequestCallback; either way
            // one LiveData is observed below.
            val responseLiveData = if (operationType == "copy") {
                apiViewModel.copyFolder(copyItems, destFolder)
            } else {
                val liveData = MutableLiveData<ApiResponse<CopyMoveData>>()
                val moveRequest = MoveDrive(destFolder, copyItems)
                val apiInterface = RetrofitManager.createApi()
                apiInterface.moveFolder(moveRequest)
                    .enqueue(CopyMoveRequestCallback(liveData))
                liveData
            }
            responseLiveData.observe(this) {
                hideGenericProgress()
                // The response is handled 500 ms later on the main thread, and dropped if the
                // fragment's view no longer exists by then.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (this@CopyMoveSubfolderFragment.view == null) return@postDelayed
                    requireView().findViewById<ImageView>(R.id.ivBack).isClickable = true
                    // A 403 shows a no-access message and any other non-200 code a generic error,
                    // in both cases only if the response carries a message. A 200 counts as
                    // success only when data is present with a non-zero success value; a 200
                    // without that re-enables the view and shows the generic error.
                    if (it.resultCode == 403) {
                        view.isEnabled = true
                        if (it.message != null) ToastHelper.showToast(
                            context, getString(R.string.no_access_to_this_folder)
                        )
                    } else if (it.resultCode != 200) {
                        view.isEnabled = true
                        if (it.message != null) ToastHelper.showToast(
                            context, getString(R.string.something_went_wrong)
                        )
                    } else if (it.data != null && it.data!!.success != 0) {
                        if (operationType == "copy") ToastHelper.showToast(
                            context, getString(R.string.copy_drive_item_success)
                        )
                        else if (operationType == "move") ToastHelper.showToast(
                            context,
                            getString(R.string.move_drive_item_success)
                        )
                        // On success, sets the sync flag, tells CopyMoveFragment to finish as
                        // well, closes this screen and posts moveFlag on the shared activity view
                        // model.
                        BaseApplication.syncing = true
                        CopyMoveFragment.shouldFinish = true
                        finish()
                        activityViewModel?.moveFlag?.postValue(true)
                    } else {
                        view.isEnabled = true
                        ToastHelper.showToast(
                            context, getString(R.string.something_went_wrong)
                        )
                    }
                }, 500L)
            }
        } else {
            showNetworkErrorAlert(
                { this.executeCopyMove(view) },
                {

                },
            )
        }
    }

    /**
     * Requests 20 entries of folderId, sorted as given, and posts a successful response into
     * trashItems, where the observer set up in setupViews builds the list.
     */
    fun loadItems(
        type: String, sortby: String, sortField: String
    ) {
        var value = ""
        if (type == "") {
            if (pageNumber == 1) {
                showShimmerEffectAnimation(
                    requireView().findViewById<View>(R.id.commonDriveShimmer),
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )
            }
            // Cursor paging: a page above 1 sends the sortValues of the last loaded item. For
            // example, after 20 items on page 1, page 2 sends driveItems[19].extra.sortValues. An
            // empty driveItems or a null extra throws here.
            if (pageNumber > 1) {
                // Next page continues after the sort values of the last loaded item
                val driveItem = driveItems[driveItems.size - 1]
                value = driveItem.extra!!.sortValues!!
            }
        } else if (type == "refresh") {
            // A refresh only resets the page to 1 and sends no cursor; callers show the shimmer
            // themselves.
            pageNumber = 1
        }
        // Each call observes a new LiveData with this fragment as owner.
        apiViewModel.getFolderDetails(
            folderId, "20", sortby, sortField, objectId, value, fromSource
        ).observe(this) {

            // The pull-to-refresh spinner stops on every response, whether it succeeded or failed.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)?.isRefreshing = false

            if (it.resultCode == 200) {
                apiViewModel.postTrashItems(it)
                endReached = false
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            } else {
                val errorCode = it.resultCode
                val errorMessage = it.message
                // When online, the error code goes to ApiErrorHandler with a callback holding this
                // request's type, sort and message, so the same load can be repeated; when
                // offline, the no-internet view is shown.
                if (checkNetworkConnection(0)) {
                    ApiErrorHandler.handleApiError(
                        errorCode.toString(),
                        CopyMoveSubfolderFetchCallback(this, type, sortby, sortField, errorMessage)
                    )
                } else {
                    (activity as CommonBaseActivity).showNoInternetView(
                        false,
                        loginRunnable,
                        {

                        },
                        requireView().findViewById<LinearLayout>(R.id.modify_layout),
                        requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                        null
                    )
                }
            }

        }
    }

    /**
     * Only actionId 1015 is handled, and it creates a folder inside folderId; any other action
     * does nothing.
     */
    override fun onPosition(positiong: Int) {

        val action = moreItems[positiong]
        if (action.actionId == 1015) {
            createAppFolder(
                folderId,
                this@CopyMoveSubfolderFragment,
                apiViewModel,
                CopyMoveSubfolderIndexHandler(this),
                CopyMoveSubfolderCallback(this)
            )
        }
    }

    /**
     * Enters the tapped folder. It first records the folder in the shared path and the breadcrumb,
     * then replaces folderId, objectId, the name and the permissions from driveItems[position],
     * and calls setupViews to reload from page 1. The position must index driveItems.
     */
    fun onFolderSelected(position: Int, driveItem: DriveItem) {
        isInitialLoad = true
        selectedItem = driveItem
        folderInfoView?.visibility = View.VISIBLE
        BaseApplication.rootChecked = false
        BaseApplication.pathArray.add(DrivePair(driveItem, driveItem.drive?.objtNm!!))
        breadcrumbNames.add(driveItem.drive?.objtNm!!)
        val layout = breadcrumbLayout
        layout?.addCrumb(
            layout.newCrumb().setText(driveItem.drive?.objtNm!!),
            true, true
        )
        folderId = driveItems[position].drive?.objtId!!
        objectId = driveItems[position].drive?.onpstId!!
        folderName = getDriveName(driveItems[position].drive!!)
        copyFolder = driveItems[position].actionPolicy?.upload!!
        uploadAllowed = driveItems[position].actionPolicy?.upload == true
        createAllowed = driveItems[position].actionPolicy?.create == true
        possibleVisibleAdd(
            uploadAllowed,
            createAllowed,
            requireView().findViewById<ImageView>(R.id.ivAddCopyMove)
        )
        createFolder = driveItems[position].actionPolicy?.create!!
        fromSource = "subfolder"
        // Reset before setupViews so the observer replaces the list with the new folder's contents
        // instead of appending to the old ones.
        pageNumber = 1
        setupViews()
    }

    /**
     * Only calls super; rootView is kept, so the next onCreateView returns the same view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
