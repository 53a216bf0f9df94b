/*
 * Shows the contents of one drive folder: a sortable list with pull to refresh, breadcrumbs,
 * toolbar buttons and the item menu actions. onAttach copies the fragment arguments into inherited
 * fields, and onCreateView inflates the root view only once. onViewCreated then binds view models,
 * listeners and breadcrumbs, guarded so this happens only once even though the view is reused.
 * performAction is the hub for menu actions: it resolves the target from a row position or one of
 * two sentinel positions, then dispatches on the action string. Deletes run through confirmDelete,
 * deleteItems and handleDeleteResponse. State shared beyond this fragment lives in BaseApplication
 * fields (pathArray and several flags), the activity-scoped DriveOperationViewModel and the
 * companion field needsRefresh.
 */
package com.lansabex.brity.drive.fragment.base

import android.content.Context
import com.lansabex.brity.drive.data.upload.UploadFileModel
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.AbstractBaseActivity
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.share.DrivePair
import com.lansabex.brity.drive.db.UploadDataBase
import app.drive.list.adapter.MyFilesAdapter
import app.crash.Constants
import app.drive.folderdetail.FolderDetailFragment2
import app.drive.folderdetail.ItemActionListener
import app.drive.folderdetail.RecyclerScrollListener
import app.drive.folderdetail.MoreOptionsClickListener
import app.drive.folderdetail.BreadcrumbSelectListener
import app.drive.folderdetail.CrumbViewChangeListener
import app.drive.folderdetail.ProgressClickListener
import app.drive.folderdetail.FolderDetailAccessClick
import app.drive.folderdetail.FolderDetailPermissionClick
import app.drive.folderdetail.FolderMoreClickListener
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.callback.TextListener
import e.g.a.a.g.player.PlayerPositionListener
import app.ui.toast.ToastHelper
import app.device.identity.BreadcrumbLayoutListener
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.upload.progress.showActionSnackbar
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.ProfileViewModel
import java.util.Locale

/**
 * Receives item menu actions through ActionListener.performAction and add-menu picks through
 * PlayerPositionListener.onPosition. Most of the state it reads and writes is inherited from
 * FolderDetailFragment2, including driveItems, adapter, the sort fields and the folder ids.
 */
class FolderDetailFragment : FolderDetailFragment2(), ActionListener, PlayerPositionListener {
    /**
     * Kept after onDestroyView, so each later onCreateView returns this same view instead of
     * inflating a new one.
     */
    private var rootView: View? = null
    /**
     * Set to true only at the end of the first binding pass in onViewCreated and never cleared in
     * this class, so that pass runs once per fragment instance.
     */
    private var isViewBound = false

    companion object {
        @JvmField
        var needsRefresh = 0
    }

    /**
     * Handles "itemsSorting" first and returns early. Every other action resolves its target item
     * and then branches on selectPosition: 987654321 means the selected rows, 1212121212 means the
     * opened folder, and any other value is an index into driveItems.
     */
    override fun performAction(action: String, selectPosition: Int) {
        val sb = StringBuilder()
        if ("itemsSorting" == action) {
            // Marks a refresh and restarts paging at page 1 before the reload, so the list is
            // fetched again from the first page in the new order.
            refreshing = true
            pageNo = 1
            // sortIndex holds the chosen sort index, not a column count. The adapter reads it back
            // as sortIndex.
            sortIndex = selectPosition
            // The sort list is always built for "own", whatever tabType is, so selectPosition must
            // be a valid index into that list. The chosen label is then looked up again to get the
            // icon and the sort order and field.
            val sortItems = DriveListHelper.getSortItems(requireContext(), "own")
            val sortItem = DriveHelper.getSortItem(requireContext(), sortItems[selectPosition].labelText, false)
            requireView().findViewById<ImageView>(R.id.modified_image)
                .setImageDrawable(sortItem.drawable)
            requireView().findViewById<TextView>(R.id.modify_text).setText(sortItem.labelText)
            // sortOrder and sortField come from the chosen sort item and go straight into
            // loadFolderItems. They are also reused later by onRetryNetwork.
            sortOrder = sortItem.iShortBy
            sortField = sortItem.iSortField
            sortValues = "refresh"
            (activity as AbstractBaseActivity).showDriveShimmer(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            loadFolderItems(sortValues, sortOrder, sortField)
            // The adapter gets the new sortIndex after the load has started, so the rows redraw
            // with it. Both paths return, so the generic handling below never runs for sorting.
            if (adapter != null) {
                adapter!!.sortIndex = sortIndex
                adapter!!.notifyDataSetChanged()
                return
            }
            return
        }

        // 987654321 stands for the selected items, 1212121212 for the opened folder itself
        val itemDrive: Drive?
        if (selectPosition != 987654321) {
            if (selectPosition != 1212121212) {
                itemDrive = driveItems[selectPosition].drive!!
            } else {
                itemDrive = selectedItem?.drive!!
            }
        } else {
            itemDrive = null
        }

        when (action) {
            "create_public_link" -> {
                // With several rows selected, only the first selected item gets a public link. If
                // nothing is selected, checkedItems[0] throws.
                if (selectPosition == 987654321) {
                    val checkedItems = ArrayList<DriveItem>()
                    for (item in driveItems) {
                        if (item.isSelected) {
                            checkedItems.add(item)
                        }
                    }
                    createPublicLink(checkedItems[0])
                } else if (selectPosition == 1212121212) {
                    createPublicLink(selectedItem!!)
                } else {
                    createPublicLink(driveItems[selectPosition])
                }
            }
            "copy" -> if (selectPosition == 987654321) {
                // Only selected rows that have a non-null drive are collected, and the list is
                // passed to the copy/move destination picker with the "copy" tag.
                val driveArrayList = ArrayList<Drive>()
                for (i in driveItems.indices) {
                    val drive = driveItems[i].drive
                    if (drive != null && driveItems[i].isSelected) {
                        sb.append(',').append(getDriveName(drive))
                        driveArrayList.add(drive)
                    }
                }
                openCopyMoveDestination(driveArrayList, "copy")

            } else {
                // Both a single row and the opened folder go through itemDrive as a one-element
                // list.
                openCopyMoveDestination(arrayListOf(itemDrive!!), "copy")
            }

            "delete" -> if (selectPosition == 987654321) {
                // Position -1 is passed for the multi and current-folder cases because
                // confirmDelete reads the position only when the type is "single".
                confirmDelete(-1, "multiple")
            } else if (selectPosition == 1212121212) {
                confirmDelete(-1, "freq")
            } else {
                confirmDelete(selectPosition, "single")
            }

            "download" -> if (selectPosition == 987654321) {
                // The multi-download runs only if the transfer-network check passes, but
                // exitMultiSelectMode runs either way.
                if (checkTransferNetwork(actionListener)) {
                    val downloadItems = ArrayList<DriveItem>()
                    for (item in driveItems) {
                        if (item.isSelected) {
                            downloadItems.add(item)
                        }
                    }
                    // The sizes are summed and compared strictly against the free external space.
                    // For example, files of 10, 20 and 30 MB need more than 60 MB free. Any
                    // selected item without a version or fileSize throws on the !!.
                    var totalBytes: Long = 0
                    for (i in downloadItems.indices) {
                        totalBytes += downloadItems[i].version?.fileSize!!
                    }
                    val availableBytes = UiUtils.availableExternalMemorySize()

                    if (availableBytes > totalBytes) {
                        for (i in downloadItems.indices) {
                            // Each file starts its own download with callback null, unlike the
                            // single-file path in fileActionDownload, which passes actionListener.
                            val baseActivity = context as BaseActivity
                            val driveName = getDriveName(downloadItems[i].drive!!)
                            val objtId = downloadItems[i].drive!!.objtId!!
                            val onpstId = downloadItems[i].drive!!.onpstId!!
                            baseActivity.saveAndDownloadSingleFile(
                                driveName,
                                objtId,
                                onpstId,
                                "download",
                                callback = null
                            )
                        }
                    } else {
                        (context as BaseActivity).showNotEnoughSpaceDialog()
                    }
                }
                exitMultiSelectMode()
            } else {
                // The name comes from itemDrive, but fileActionDownload re-reads the file size and
                // ids from driveItems at selectPosition.
                val name = getDriveName(itemDrive!!)
                fileActionDownload(name, selectPosition)
                exitMultiSelectMode()
            }

            "info_history" -> {
                // Derives the role string passed to the info page from tabType: "own" gives
                // "EXPIRATION", "workgroup" gives "WORKGROUP_RETENTION_DATE", any other value is
                // passed through unchanged, and a null tabType leaves it empty.
                var collaboratorRole = ""
                if (tabType != null) {
                    collaboratorRole =
                        if (tabType == "own")
                            "EXPIRATION"
                        else if (tabType == "workgroup")
                            "WORKGROUP_RETENTION_DATE"
                        else
                            tabType!!
                }
                // Multi-select opens the info page for the first selected item only. Every branch
                // needs favDriveItem, onpstSectCd and maxAuthCd to be non-null or it throws.
                if (selectPosition == 987654321) {
                    val folderItems = ArrayList<DriveItem>()
                    for (driveItem in driveItems) {
                        if (driveItem.isSelected) {
                            folderItems.add(driveItem)
                        }
                    }
                    openDriveInfoPage(
                        folderItems[0],
                        favDriveItem!!,
                        screenType,
                        tabType,
                        folderIdGeneric,
                        currentFolderName,
                        sourceTab,
                        onpstId,
                        onpstSectCd!!,
                        maxAuthCd!!,
                        false,
                        driveItems,
                        collaboratorRole,
                        selectPosition
                    )
                } else if (selectPosition == 1212121212) {
                    // For the opened folder the sibling list is empty, while the row branches pass
                    // the whole driveItems list.
                    openDriveInfoPage(
                        selectedItem!!,
                        favDriveItem!!,
                        screenType,
                        tabType,
                        folderIdGeneric,
                        currentFolderName,
                        sourceTab,
                        onpstId,
                        onpstSectCd!!,
                        maxAuthCd!!,
                        false,
                        ArrayList(),
                        collaboratorRole,
                        selectPosition
                    )
                } else {
                    openDriveInfoPage(
                        driveItems[selectPosition],
                        favDriveItem!!,
                        screenType,
                        tabType,
                        folderIdGeneric,
                        currentFolderName,
                        sourceTab,
                        onpstId,
                        onpstSectCd!!,
                        maxAuthCd!!,
                        false,
                        driveItems,
                        collaboratorRole,
                        selectPosition
                    )
                }
            }

            "move" -> if (selectPosition == 987654321) {
                // Same collection as "copy", written with a while loop: selected rows with a
                // non-null drive, sent with the "move" tag.
                val driveArrayList = ArrayList<Drive>()
                var index = 0
                val size = driveItems.size
                while (index < size) {
                    val drive = driveItems[index].drive
                    if (drive != null && driveItems[index].isSelected) {
                        sb.append(',').append(getDriveName(drive))
                        driveArrayList.add(drive)
                    }
                    index++
                }
                openCopyMoveDestination(driveArrayList, "move")

            } else {
                openCopyMoveDestination(arrayListOf(itemDrive!!), "move")
            }

            "rename" -> if (selectPosition == 987654321) {
                // Rename works on one item only: the first selected row opens the dialog with its
                // own index and type "single". If no row is selected, the loop ends and nothing
                // happens.
                var index = 0
                val size = driveItems.size
                while (true) {
                    if (index >= size) {
                        break
                    }
                    if (driveItems[index].isSelected) {
                        val driveName = getDriveName(driveItems[index].drive!!)
                        showRenameItemDialog(index, driveName, "single", driveItems[index].drive?.objtSectCd!!)
                        break
                    }
                    index++
                }
            } else if (selectPosition == 1212121212) {
                // Position 0 is passed but not used, because the dialog callback maps type "freq"
                // to renameItem(-2).
                val driveName = getDriveName(selectedItem?.drive!!)
                val objtSectionCode = selectedItem?.drive!!.objtSectCd!!
                showRenameItemDialog(0, driveName, "freq", objtSectionCode)
            } else {
                val rename = getDriveName(driveItems[selectPosition].drive!!)
                val objtSectionCode = driveItems[selectPosition].drive?.objtSectCd
                showRenameItemDialog(selectPosition, rename, "single", objtSectionCode!!)
            }

            "share" -> if (selectPosition == 987654321) {
                // For the selection, the share screen is chosen from placeholderItem's policy
                // rather than from the selected items' own policies.
                val checkedItems = ArrayList<DriveItem>()
                for (item in driveItems) {
                    if (item.isSelected) {
                        checkedItems.add(item)
                    }
                }
                if (placeholderItem!!.actionPolicy!!.manageShare) {
                    openShareToPeopleActivity(checkedItems)
                } else {
                    openShareWithActivity(checkedItems)
                }
            } else if (selectPosition == 1212121212) {
                // The opened folder always goes to the share-with screen, without checking its
                // policy.
                openShareWithActivity(
                    listOf(selectedItem!!)
                )
            } else if (driveItems[selectPosition].actionPolicy!!.manageShare) {
                openShareToPeopleActivity(
                    arrayListOf(
                        driveItems
                            .get(selectPosition)
                    )
                )
            } else if (driveItems[selectPosition].actionPolicy!!.viewShareList) {
                openShareWithActivity(
                    arrayListOf(
                        driveItems
                            .get(selectPosition)
                    )
                )
            }

            "copy_link" -> {
                // Builds one request per selected row from its objtId and onpstId. Both paths cast
                // the host to DashboardActivity, through activity or through context, so any other
                // host throws here.
                if (selectPosition == 987654321) {
                    val copyLinkRequestModels = ArrayList<CopyLinkRequestModel>()
                    var index = 0
                    val size = driveItems.size
                    while (index < size) {
                        val drive = driveItems[index].drive
                        if (drive != null && driveItems[index].isSelected) {
                            copyLinkRequestModels.add(
                                CopyLinkRequestModel(
                                    drive.objtId,
                                    drive.onpstId
                                )
                            )
                        }
                        index++
                    }
                    (activity as DashboardActivity).requestCopyLinks(
                        copyLinkRequestModels
                    )

                } else {
                    (context as DashboardActivity).requestCopyLinkForItem(
                        itemDrive!!.objtId!!,
                        itemDrive.onpstId!!
                    )
                }
                exitMultiSelectMode()
            }

            "share_externally" -> if (checkNetworkConnection()) {
                if (selectPosition == 987654321) {
                    val checkedItems = ArrayList<DriveItem>()
                    for (item in driveItems) {
                        if (item.isSelected) {
                            checkedItems.add(item)
                        }
                    }
                    val drives = ArrayList<Drive?>(checkedItems.size)
                    for (item in checkedItems) {
                        drives.add(item.drive)
                    }
                    showInfoDialog(drives)
                } else if (selectPosition == 1212121212) {
                    showInfoDialog(arrayListOf(selectedItem?.drive))
                } else if (requireView().findViewById<TextView>(R.id.selectedItemCount).text.toString() == "0") {
                    showInfoDialog(arrayListOf(driveItems.get(selectPosition).drive))
                } else {
                    val checkedItems = ArrayList<DriveItem>()
                    for (item in driveItems) {
                        if (item.isSelected) {
                            checkedItems.add(item)
                        }
                    }
                    val drives = ArrayList<Drive?>(checkedItems.size)
                    for (item in checkedItems) {
                        drives.add(item.drive)
                    }
                    showInfoDialog(drives)
                }
                exitMultiSelectMode()

            } else {
                showNetworkErrorAlert()
            }

            "version_history" -> if (selectPosition == 987654321) {
                handleSelectedItemAction()
            } else if (selectPosition == 1212121212) {
                val folderIds = ArrayList<String?>()
                folderIds.add(folderIdGeneric)
                // A null personalization.preferred means the folder is not marked yet, so it is
                // added; any non-null value removes it. The third argument, true, is passed only
                // for the opened folder.
                if (selectedItem?.personalization?.preferred == null) {
                    addRemoveFrequentFolderDetail(folderIds, "add", true)
                } else {
                    addRemoveFrequentFolderDetail(folderIds, "remove", true)
                }
            } else {
                // The label is worked out first and then compared back to remove_from_frequent to
                // choose the operation. For example, a folder row whose preferred is non-null gets
                // the remove label, so isRemove stays true and "remove" is sent.
                val versionText: String
                if (itemDrive?.objtSectCd == "FOLDER") {
                    if (driveItems[selectPosition].personalization?.preferred != null) {
                        versionText = getString(R.string.remove_from_frequent)
                    } else {
                        versionText = getString(R.string.add_as_frequent)
                    }
                } else {
                    versionText = getString(R.string.version_history)
                }
                if (driveItems[selectPosition].drive?.objtSectCd.equals("FOLDER")) {
                    var isRemove = true
                    if (versionText != getString(R.string.remove_from_frequent)) {
                        isRemove = false
                    }
                    val folderIds = arrayListOf<String?>(driveItems[selectPosition].drive?.objtId!!)
                    addRemoveFrequentFolderDetail(folderIds, if (isRemove) "remove" else "add")
                    exitMultiSelectMode()
                } else {
                    // File rows open the version history with the row's versionup policy, which
                    // must be non-null.
                    openItemVersionHistory(
                        driveItems[selectPosition].drive?.objtId,
                        driveItems[selectPosition].actionPolicy!!.versionup,
                        driveItems[selectPosition].drive?.onpstId
                    )
                }
            }
        }
    }

    /**
     * Resets breadcrumbs on every attach and hides the dashboard's bottom bar when that activity
     * is the host. After that it only copies arguments into fields, and a missing key leaves the
     * field's current value in place.
     */
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        breadcrumbs = ArrayList<String>()
        if (context is DashboardActivity) {
            context.setBottomViewVisible(false)
        }

        val arguments = arguments
        if (arguments != null) {
            if (arguments.containsKey("from")) {
                screenType = arguments.getString("from")
            }
            if (arguments.containsKey("isSubFolder")) {
                arguments.getBoolean("isSubFolder", false)
            }
            if (arguments.containsKey("pageName")) {
                tabType = arguments.getString("pageName")
            }

            if (arguments.containsKey("folderId")) {
                // A present key with a null value falls back to "", so folderIdGeneric is never
                // null after this.
                folderIdGeneric = arguments.getString("folderId") ?: ""
            }
            // folderId and parentFolderId receive path strings here, not single ids. onViewCreated
            // splits folderId on "/" and parentFolderId on backslashes to build the crumbs.
            if (arguments.containsKey("onpstFolderPathVal")) {
                folderId = arguments.getString("onpstFolderPathVal")
            }
            if (arguments.containsKey("isFlcmPage")) {
                arguments.getBoolean("isFlcmPage")
            }
            if (arguments.containsKey("onpstFolderPathName")) {
                parentFolderId = arguments.getString("onpstFolderPathName")
            }
            if (arguments.containsKey("name")) {
                currentFolderName = arguments.getString("name")
            }
            if (arguments.containsKey("frequent")) {
                arguments.getBoolean("frequent", false)
            }
            if (arguments.containsKey("parent")) {
                sourceTab = arguments.getString("parent")
            }
            // The serializable is read twice, once for the null check and once for the cast. It
            // must be a DriveItem or the cast throws.
            if ((arguments.containsKey("driveItem"))
                && (arguments.getSerializable("driveItem") != null)
            ) {
                selectedItem =
                    arguments.getSerializable("driveItem") as DriveItem
            }
            if (arguments.containsKey("rootPathName")) {
                rootPathName = arguments.getString("rootPathName")
            }
            if ((arguments.containsKey("driveDataModel"))
                && (arguments.getSerializable("driveDataModel") != null)
            ) {
                favDriveItem =
                    arguments.getSerializable("driveDataModel") as DriveItem
            }
            // Outside "fileInfo", objid is read even when the key is absent, so onpstId and
            // ownerId may become null. In "fileInfo", filePath also sets the app-wide
            // Constants.currentFolderPath, with "" used for a null value.
            if (screenType != "fileInfo") {
                onpstId = arguments.getString("objid")
                ownerId = onpstId
                if (arguments.containsKey("createfolder")) {
                    arguments.getBoolean("createfolder", false)
                }
                if (arguments.containsKey("onpstSectCd")) {
                    onpstSectCd = arguments.getString("onpstSectCd")
                }
                if (arguments.containsKey("maxAuthCd")) {
                    maxAuthCd = arguments.getString("maxAuthCd")
                }
            } else {
                if (arguments.containsKey("filePath")) {
                    val filePath = arguments.getString("filePath")
                    breadcrumbPath = filePath
                    Constants.currentFolderPath = if (filePath != null) filePath else ""
                }
            }
        }
    }

    /**
     * Sets mFragment on every call. It inflates and registers the breadcrumb global-layout
     * listener only when no cached view exists, so the listener is not stacked when the view is
     * reused.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this@FolderDetailFragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_folder_detail, null)
            rootView?.getViewTreeObserver()
                ?.addOnGlobalLayoutListener(BreadcrumbLayoutListener(breadcrumbLayout, rootView!!))
        }

        return rootView
    }

    /**
     * Reloads only when the fragment is attached and visible. reloadOnResume (set, for example, when
     * the new-folder snackbar opens a folder) or a finished sync triggers it once, since both
     * flags are cleared.
     */
    override fun onResume() {
        super.onResume()
        val context = context
        // Reads as: continue only when a context exists and the fragment is both added and
        // visible.
        if (!(context == null || !isAdded || !isVisible)) {
            if (reloadOnResume || BaseApplication.syncing) {
                reloadOnResume = false
                (activity as AbstractBaseActivity).showDriveShimmer(
                    requireView().findViewById<View>(R.id.commonDriveShimmer),
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )
                refreshSwipeFolderDetail()

                BaseApplication.syncing = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is reused, so binding runs only once. This keeps listeners, crumbs and
        // pathArray entries from being added twice.
        if (!isViewBound) {
            breadcrumbLayout = view.findViewById(R.id.breadcrumb)
            this.imageView = view.findViewById<ImageView>(R.id.folderInfo)
            titleView = view.findViewById<TextView>(R.id.tvRoot)
            // Keeps the upload database singleton in uploadDataBaseFolderDetail for later use by
            // this fragment.
            uploadDataBaseFolderDetail = UploadDataBase.Companion.getInstance(
                requireContext()
            )
            uploadDataBaseFolderDetail?.getUploadDao()
            requireView().findViewById<ImageView>(R.id.ivSend).visibility =
                View.GONE
            // The API view model is scoped to this fragment. The operation view model is scoped to
            // the activity, so its intentResult is shared with other screens; handleDeleteResponse
            // posts into it. The operation view model is null when there is no activity.
            this.viewModelFolderDetail =
                ViewModelProvider(this)[DriveApiViewModel::class.java]
            this.activityViewModel =
                if (activity != null) ViewModelProvider(
                    activity!!
                )[DriveOperationViewModel::class.java] else null
            this.profileViewModel =
                ViewModelProvider(this)[ProfileViewModel::class.java]
            // Retry action handed to the no-internet views. Running it calls onRetryNetwork, which
            // reloads the folder list.
            actionLoginRunnableFolderDetail = Runnable {
                this.onRetryNetwork()
            }
            updateEmptyState()
            loadFolderData()
            val intentResult = activityViewModel?.intentResult
            if (intentResult != null) {
                // Observed with the fragment lifecycle, so refresh intents arrive for as long as
                // this fragment lives.
                intentResult.observe(
                    this
                ) { intent: Intent? ->
                    this.onRefreshIntentReceived(
                        intent
                    )
                }
            }
            // Folder list results arrive through trashItems and are handled in onDataLoaded. The
            // observer uses the fragment as lifecycle owner and is registered only in this
            // once-only pass.
            viewModelFolderDetail.trashItems
                .observe(this) { result -> this.onDataLoaded(result) }

            // Recycler setup runs once. The adapter is built with an ItemActionListener on this
            // fragment, and the current sortIndex is copied into it so the active sort shows from
            // the first draw.
            layoutManager = LinearLayoutManager(getContext())
            requireView().findViewById<RecyclerView>(R.id.recentFilesRV).setLayoutManager(layoutManager)

            requireView().findViewById<RecyclerView>(R.id.recentFilesRV).isNestedScrollingEnabled =
                true
            val recyclerView = requireView().findViewById<RecyclerView?>(R.id.recentFilesRV)

            recyclerView?.setHasFixedSize(true)

            val context = getContext()
            val actionListener = ItemActionListener(this)
            adapter = MyFilesAdapter(context, actionListener, "")
            requireView().findViewById<RecyclerView>(R.id.recentFilesRV).adapter = adapter
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
                .isNestedScrollingEnabled = true
            if (adapter != null) {
                adapter!!.sortIndex = sortIndex
                adapter!!.notifyDataSetChanged()
            }
            // Crumb taps and crumb view changes are forwarded to the fragment through small
            // listener objects.
            if (breadcrumbLayout != null) {
                breadcrumbLayout!!.setOnBreadcrumbSelectedListener(BreadcrumbSelectListener(this))
            }
            if (breadcrumbLayout != null) {
                breadcrumbLayout!!.setOnCrumbViewChangedListener(CrumbViewChangeListener(this))
            }

            if (this.imageView != null) {
                this.imageView!!.setOnClickListener { v: View ->
                    this.onFavClick(
                        v
                    )
                }
            }
            if (titleView != null) {
                titleView!!.setOnClickListener { v: View ->
                    this.onTitleClick(
                        v
                    )
                }
            }
            // The back arrow's click goes to ProgressClickListener. Later, this pass only makes
            // the arrow visible and keeps this listener.
            requireView().findViewById<ImageView>(R.id.ivBack)
                .setOnClickListener(ProgressClickListener(this))
            requireView().findViewById<RelativeLayout>(R.id.uploading)
                .setOnClickListener { v: View ->
                    this.onUploadClick(
                        v
                    )
                }
            requireView().findViewById<ImageView>(R.id.clearAll)
                .setOnClickListener { v: View ->
                    this.onRefreshClick(
                        v
                    )
                }
            requireView().findViewById<ImageView>(R.id.selectAll)
                .setOnClickListener { v: View ->
                    this.onSelectAllClick(
                        v
                    )
                }
            requireView().findViewById<AppCompatImageView>(R.id.fabTopFiles)
                .setOnClickListener { v: View ->
                    this.onFabTopClick(
                        v
                    )
                }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
                .setOnRefreshListener { this.onRefreshSwipe() }
            // This search listener is replaced further down by onSearchClicked, because a view
            // keeps only the last click listener set on it. ivAdd works the same way:
            // MoreOptionsClickListener set here is replaced by FolderMoreClickListener.
            val searchIcon = requireView().findViewById<ImageView?>(R.id.search)
            if (searchIcon != null) {
                searchIcon.setOnClickListener { v: View ->
                    this.onSearchClick(
                        v
                    )
                }
            }
            val moreOption = requireView().findViewById<ImageView?>(R.id.moreIvQuick)
            if (moreOption != null) {
                moreOption.setOnClickListener { v: View ->
                    this.onMoreClick(
                        v
                    )
                }
            }
            val addOption = requireView().findViewById<ImageView?>(R.id.ivAdd)
            if (addOption != null) {
                addOption.setOnClickListener(MoreOptionsClickListener(this))
            }

            requireView().findViewById<RecyclerView>(R.id.recentFilesRV)
                .addOnScrollListener(RecyclerScrollListener(this))
            // The leading character is dropped, the rest is split on backslashes, and the first
            // part is removed. For example, "\a\b\c" becomes ["b","c"]. parentFolderId itself
            // keeps the shortened value.
            var pathNames: ArrayList<String> = ArrayList<String>()
            if (pathCrumbsPending) {
                if (parentFolderId != null) {
                    parentFolderId =
                        parentFolderId!!.substring(1, parentFolderId!!.length)
                    pathNames = ArrayList<String>(parentFolderId!!.split("\\"))
                    pathNames.removeAt(0)
                }
            }

            // The id path is treated the same way: "/r/x/y" becomes ["r","x","y"]. When r equals
            // one of the three root ids below, the title is set and r is removed, leaving
            // ["x","y"] to pair with the names.
            if (pathCrumbsPending && folderId != null) {
                folderId = folderId!!.substring(1, folderId!!.length)
                val pathIds: ArrayList<String> = ArrayList<String>(folderId!!.split("/"))

                // The first path part tells which root the folder belongs to
                if (pathIds[0] == "111300000000000000") {
                    this.titleView?.setText(getString(R.string.shared_to_me))
                    pathIds.remove("111300000000000000")
                } else if (pathIds[0] == "111200000000000000") {
                    this.titleView?.setText(getString(R.string.Workgroups))
                    pathIds.remove("111200000000000000")
                } else if (pathIds[0] == "111100000000000000") {
                    this.titleView?.setText(getString(R.string.my_files))
                    pathIds.remove("111100000000000000")
                }

                // Crumbs are built only when ids and names line up one to one. If the first id is
                // not one of the three roots, it stays in the list, the counts differ and no
                // crumbs are added.
                if (pathIds.size == pathNames.size) {
                    for (index in pathIds.indices) {
                        val crumb = breadcrumbLayout?.newCrumb()
                        if (crumb != null) {
                            breadcrumbLayout?.addCrumb(
                                crumb.setText(pathNames.get(index)), true, false
                            )
                        }
                        // pathArray lives on the application object, so these entries
                        // outlive this fragment. The id and name lists skip values they already
                        // hold.
                        BaseApplication.Companion.pathArray.add(
                            DrivePair(
                                DriveItem(
                                    "",
                                    Drive(
                                        pathIds.get(index),
                                        pathNames[index]
                                    )
                                ), pathNames.get(index)
                            )
                        )

                        if (!folderIdList.contains(pathIds.get(index))) {
                            folderIdList.add(pathIds.get(index))
                        }
                        // Names are added only while the name list is shorter than the id list,
                        // which keeps the two lists aligned. For example, an id already present
                        // skips both adds, while a new id adds one id and one name.
                        if (folderNameList.size < folderIdList.size) {
                            folderNameList.add(pathNames[index])
                        }
                    }
                }
                // Cleared even when the counts did not match, so this path parsing runs at most
                // once per fragment.
                pathCrumbsPending = false
            }
            // When no path crumbs were built, the screen is not Home and the root has not been
            // checked, the current folder becomes the single crumb and the first pathArray entry.
            // favDriveItem and currentFolderName must be non-null here.
            if (screenType != "Home" && !BaseApplication.Companion.rootChecked && BaseApplication.Companion.pathArray.size <= 0) {
                val layout = breadcrumbLayout
                if (layout != null) {
                    layout.addCrumb(
                        layout.newCrumb()
                            .setText(currentFolderName), true, true
                    )
                }
                BaseApplication.Companion.pathArray.add(
                    DrivePair(
                        favDriveItem!!, currentFolderName!!
                    )
                )
            }
            isViewBound = true
            val search = requireView().findViewById<ImageView?>(R.id.search)
            if (search != null) {
                search.setOnClickListener { view: View -> this.onSearchClicked(view) }
            }
            val add = requireView().findViewById<ImageView?>(R.id.ivAdd)
            if (add != null) {
                add.setOnClickListener(FolderMoreClickListener(this))
            }
            val ivAddCopyMove: ImageView? = requireView().findViewById<ImageView?>(R.id.ivAddCopyMove)
            if (ivAddCopyMove != null) {
                ivAddCopyMove.setOnClickListener(FolderDetailAccessClick(this))
            }
            val ivBack = requireView().findViewById<ImageView?>(R.id.ivBack)
            if (ivBack != null) {
                ivBack.setVisibility(View.VISIBLE)
            }
            // In picking mode, when the permission flag is set and a folder is open, the tick and
            // the copy-move add button are shown according to the folder's upload and create
            // policies, and search, add and the bottom bar are hidden. Every other case resets the
            // toolbar.
            if (BaseApplication.Companion.permissionsGranted) {
                if (selectedItem != null) {
                    possibleVisibleAdd(
                        selectedItem!!.actionPolicy?.upload == true,
                        selectedItem!!.actionPolicy?.create == true,
                        requireView().findViewById<ImageView?>(R.id.ivAddCopyMove)
                    )
                    val search2 = requireView().findViewById<ImageView?>(R.id.search)
                    if (search2 != null) {
                        search2.setVisibility(View.GONE)
                    }
                    val ivTick = requireView().findViewById<ImageView?>(R.id.ivTick)
                    if (ivTick != null) {
                        ivTick.setVisibility(View.VISIBLE)
                    }
                    val ivAdd = requireView().findViewById<ImageView?>(R.id.ivAdd)
                    if (ivAdd != null) {
                        ivAdd.setVisibility(View.GONE)
                    }
                    (getContext() as DashboardActivity).setBottomViewVisible(false)
                    val ivTick2 = requireView().findViewById<ImageView?>(R.id.ivTick)
                    if (ivTick2 != null) {
                        ivTick2.setOnClickListener(FolderDetailPermissionClick(this))
                    }
                } else {
                    resetToolbar()
                }
            } else {
                resetToolbar()
            }
        }
        // Registered outside the once-only block and tied to viewLifecycleOwner, so it is added
        // again each time the view is created and removed when the view is destroyed.
        val uploads = profileViewModel?.repository?.uploads
        if (uploads != null) {
            uploads.observe(
                viewLifecycleOwner
            ) { items: List<UploadFileModel>? -> this.onUploadListChanged(items as MutableList<UploadFileModel>?) }
        }
    }

    /**
     * With a connection it shows the shimmer and reloads with the current sort values. Without one
     * it shows the no-internet view, whose retry runs this method again through
     * actionLoginRunnableFolderDetail.
     */
    private fun onRetryNetwork() {
        if (checkNetworkConnection(0)) {
            showShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            loadFolderItems(sortValues, sortOrder, sortField)
        } else {
            (activity as CommonBaseActivity).showNoInternetView(
                false, actionLoginRunnableFolderDetail, { doNothingOnError() },
                requireView().findViewById<LinearLayout>(R.id.clData),
                requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
            )
        }
    }

    /**
     * The icon is disabled only while the navigateToSearch call runs and is enabled again right
     * after.
     */
    private fun onSearchClicked(view: View) {
        view.isEnabled = false
        (context as DashboardActivity).navigateToSearch("Search")
        view.isEnabled = true
    }

    /**
     * The type chooses the target: "single" deletes the row at position, "freq" deletes the opened
     * folder, and any other type deletes the selected rows. Dialog events other than 1001 are
     * ignored.
     */
    fun confirmDelete(position: Int, type: String) {
        showAlertDialog(
            getString(R.string.delete),
            getString(R.string.you_want_to_delete),
            negativeText = getString(R.string.cancel),
            actionHandler = object : ActionHandler {
                override fun performAction(event: Int) {
                    // 1001: the dialog was confirmed
                    if (event == 1001) {
                        if (type == "single") {
                            deleteItemAt(position)
                        } else if (type == "freq") {
                            deleteCurrentFolder()
                        } else {
                            deleteSelectedItems()
                        }
                    }
                }
            }
        )
    }

    /**
     * A null result leaves the shimmer as it is. On success the list is refreshed, and the
     * snackbar's Open sets reloadOnResume so the list reloads on return.
     */
    fun createFolder() {
        val resultCallback = object : ResultCallback {
            override fun onResponse(obj: Any?) {
                // The cast allows null; a null response skips all handling, including hiding the
                // progress bar.
                val fileFolderInfo = obj as FileFolderInfo?
                if (fileFolderInfo != null) {
                    view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
                    removeShimmerEffectAnimation(
                        view?.findViewById<View>(R.id.commonDriveShimmer),
                        view?.findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                    )
                    refreshSwipeFolderDetail()
                    showActionSnackbar(
                        requireView().findViewById<ConstraintLayout>(R.id.toplayout),
                        getString(R.string.created_successfully), getString(R.string.open)
                            .uppercase(Locale.getDefault())
                    ) {
                        // Open wraps the new folder's returned fields in a DriveItem and opens it.
                        // It then sets reloadOnResume, so this list reloads when the user comes
                        // back.
                        openFolder(
                            DriveItem(
                                fileFolderInfo.authCd,
                                Drive(
                                    fileFolderInfo.objtId,
                                    fileFolderInfo.objtNm,
                                    null,
                                    fileFolderInfo.objtSectCd,
                                    fileFolderInfo.onpstFolderId,
                                    null,
                                    null,
                                    fileFolderInfo.onpstId,
                                    fileFolderInfo.onpstSectCd,
                                    fileFolderInfo.onpstFolderPathVal,
                                    fileFolderInfo.pathValNm
                                ),
                                null,
                                null,
                                null,
                                0,
                                fileFolderInfo.sharePolicy
                            )
                        )
                        reloadOnResume = true
                    }
                }
            }

            // Failure clears all three loading indicators: the shimmer, the generic progress and
            // the circular bar.
            override fun onFailure(t: Throwable) {
                removeShimmerEffectAnimation(
                    view?.findViewById<View>(R.id.commonDriveShimmer),
                    view?.findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
                )
                hideGenericProgress()
                view?.findViewById<RelativeLayout>(R.id.circularProgressBar)?.visibility = View.GONE
            }
        }

        // Passes the target folder id, this fragment, the view model, a show callback and the
        // result callback. The show callback hides the circular bar for 0 and shows it for any
        // other value.
        createAppFolder(
            folderIdGeneric,
            this,
            viewModelFolderDetail,
            { show: Int ->
                if (show == 0) {
                    requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE
                }
            },
            resultCallback
        )
    }

    /**
     * The cached rootView is not released here, which is what lets onCreateView hand back the same
     * view next time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 1015 creates a folder only when folderCreateAllowed is set. 1016, 1017 and 1018 first need the
     * transfer network check and then folderUploadAllowed. Other ids are ignored.
     */
    override fun onPosition(itemPosition: Int) {
        // itemPosition must be a valid index into moreItems. For the upload actions, the network
        // check comes before the permission flag, so a failed check shows nothing further from
        // here.
        when (moreItems[itemPosition].actionId) {
            1015 -> {
                if (BaseApplication.Companion.folderCreateAllowed) createFolder()
                else showAlertDialog(null, getString(R.string.menu_restriction_msg))

            }
            1016 -> {
                val containsValue = checkTransferNetwork(this.actionListener)
                if (containsValue) {
                    if (BaseApplication.Companion.folderUploadAllowed)
                        (getContext() as DashboardActivity).openFilePicker(true)
                    else showAlertDialog(null, getString(R.string.menu_restriction_msg))
                }
            }
            1017 -> {
                val containsValue = checkTransferNetwork(this.actionListener)
                if (containsValue) {
                    if (BaseApplication.Companion.folderUploadAllowed) ImageFileHelper.openImagePicker(
                        requireActivity() as BaseActivity,
                        true,
                        0
                    )
                    else showAlertDialog(null, getString(R.string.menu_restriction_msg))
                }
            }
            1018 -> {
                val containsValue = checkTransferNetwork(this.actionListener)
                if (containsValue) {
                    if (BaseApplication.Companion.folderUploadAllowed) takePhotoFromCamera()
                    else showAlertDialog(null, getString(R.string.menu_restriction_msg))
                }
            }
        }
    }

    /**
     * General connectivity is checked first, then the transfer-network rules. Offline, the alert's
     * retry calls this method again. On success the dashboard handles the pending intent for this
     * folder, and the toolbar is reset.
     */
    fun uploadToFolder() {
        if (checkNetworkConnection(0)) {
            if (checkNetworkConnectionForFileTransfer(this.actionListener)) {
                (getActivity() as DashboardActivity).handleIncomingIntent(folderIdGeneric)
                resetToolbar()
            }
        } else {
            showNetworkErrorAlert(Runnable { this.uploadToFolder() }, { doNothingOnDismiss() })
        }
    }

    /**
     * Builds the delete list for the single row's drive. isCurrent is false, so success updates
     * the list instead of closing the screen.
     */
    private fun deleteItemAt(position: Int) {
        val drive = driveItems[position].drive!!
        this.deleteItems(this.getDriveItemToDelete(drive), false)
    }

    /**
     * Passes the whole driveItems list to getItemsToDelete, which builds the request list.
     */
    private fun deleteSelectedItems() {
        this.deleteItems(this.getItemsToDelete(driveItems), false)
    }

    /**
     * Acts only when a folder is open. It clears the app-wide permissionsGranted and pendingIntent
     * and restores the normal toolbar: tick and copy-move hidden, search and partner buttons
     * shown. The title is placed start of the partner buttons, and the add button is shown by the
     * folder's policies.
     */
    fun resetToolbar() {
        if (selectedItem != null) {
            val uploadPermission = selectedItem!!.actionPolicy?.upload == true
            val createPermission = selectedItem!!.actionPolicy?.create == true
            BaseApplication.Companion.permissionsGranted = false
            BaseApplication.Companion.pendingIntent = null
            val ivAddCopyMove = requireView().findViewById<ImageView?>(R.id.ivAddCopyMove)
            if (ivAddCopyMove != null) {
                ivAddCopyMove.setVisibility(View.GONE)
            }
            val ivTick = requireView().findViewById<ImageView?>(R.id.ivTick)
            if (ivTick != null) {
                ivTick.setVisibility(View.GONE)
            }
            val search = requireView().findViewById<ImageView?>(R.id.search)
            if (search != null) {
                search.setVisibility(View.VISIBLE)
            }
            val llPartnerButton = requireView().findViewById<LinearLayout?>(R.id.llPartnerButton)
            if (llPartnerButton != null) {
                llPartnerButton.visibility = View.VISIBLE
            }
            val toolbarTitle = requireView().findViewById<TextView?>(R.id.toolbar_title)
            var titleLayoutParams: ViewGroup.LayoutParams? = null
            if (toolbarTitle != null) {
                titleLayoutParams = toolbarTitle.getLayoutParams()
            }
            // toolbar_title must exist and be laid out in a RelativeLayout, because this cast is
            // to a non-null RelativeLayout.LayoutParams.
            val params = titleLayoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params.addRule(RelativeLayout.START_OF, R.id.llPartnerButton)
            val toolbarTitle1 = requireView().findViewById<TextView?>(R.id.toolbar_title)
            if (toolbarTitle1 != null) {
                toolbarTitle1.setLayoutParams(params)
            }
            possibleVisibleAdd(
                uploadPermission, createPermission, requireView().findViewById<ImageView?>(
                    R.id.ivAdd
                )
            )
        }
    }

    /**
     * The destination picker lives in the dashboard, so the host must be a DashboardActivity.
     */
    private fun openCopyMoveDestination(list: ArrayList<Drive>, tag: String) {
        (getContext() as DashboardActivity).openCopyMoveDestination(
            list,
            tag
        )
    }

    /**
     * isCurrent is true, so a successful delete posts a result and closes this screen.
     */
    private fun deleteCurrentFolder() {
        val item = selectedItem?.drive!!
        val driveItem = getDriveItemToDelete(item)
        this.deleteItems(driveItem, true)
    }

    /**
     * The free space must be strictly greater than the row's fileSize, and a missing version or
     * size throws. Unlike the multi-download path, this one passes actionListener as the download
     * callback.
     */
    private fun fileActionDownload(titleName: String, position: Int) {
        val availableBytes = UiUtils.availableExternalMemorySize()
        if (availableBytes > driveItems[position].version?.fileSize!!) {
            val baseActivity = getContext() as BaseActivity
            val objtId = driveItems[position].drive!!.objtId!!
            val onpstId = driveItems[position].drive!!.onpstId!!
            baseActivity.saveAndDownloadSingleFile(
                titleName,
                objtId,
                onpstId,
                "download",
                callback = this.actionListener
            )
        } else {
            (getContext() as BaseActivity).showNotEnoughSpaceDialog()
        }
    }

    /**
     * Delegates to the host, which must be a BaseActivity.
     */
    fun checkTransferNetwork(actionHandler: ActionHandler): Boolean {
        return (getContext() as BaseActivity).checkTransferNetwork(actionHandler)
    }

    fun showRenameItemDialog(
        position: Int,
        defaultName: String,
        type: String,
        objSectType: String
    ) {
        (getContext() as BaseActivity).showRenameDialog(defaultName, objSectType,
            object : TextListener {
                // Maps the dialog type to the position renameItem receives: "single" keeps the row
                // index, "freq" sends -2 for the opened folder, and any other type sends -1.
                override fun onText(driveUpdatedName: String) {
                    if (type == "single") renameItem(position, driveUpdatedName) else {
                        if (type == "freq") renameItem(-2, driveUpdatedName) else renameItem(-1, driveUpdatedName)
                    }
                }
            })
    }

    /**
     * Offline, it shows the no-internet view, whose retry reloads the folder list rather than
     * repeating the delete. Online, it leaves multi-select mode, shows the shimmer and observes
     * the delete call with the fragment as lifecycle owner.
     */
    fun deleteItems(deleteDrive: ArrayList<DeleteDrive>, isCurrent: Boolean) {

        if (!checkNetworkConnection(0)) {
            (getActivity() as CommonBaseActivity).showNoInternetView(
                false, actionLoginRunnableFolderDetail, { doNothingOnRetry() },
                requireView().findViewById<LinearLayout>(R.id.clData),
                requireView().findViewById<LinearLayout>(R.id.no_internet_ll),
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipePullToRefresh)
            )
        } else {
            exitMultiSelectMode()
            showShimmerEffectAnimation(
                requireView().findViewById<View>(R.id.commonDriveShimmer),
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
            )
            viewModelFolderDetail.deleteFolder(deleteDrive)
                .observe(this) { response: ApiResponse<*>
                    -> this.handleDeleteResponse(isCurrent, deleteDrive, response) }
        }

    }

    /**
     * Always removes the shimmer first. A resultCode of 200 counts as success; anything else shows
     * the response message as a toast when one is present.
     */
    private fun handleDeleteResponse(
        isCurrent: Boolean,
        deleteDrive: ArrayList<DeleteDrive>,
        response: ApiResponse<*>
    ) {
        removeShimmerEffectAnimation(
            view?.findViewById<View>(R.id.commonDriveShimmer),
            view?.findViewById<ShimmerFrameLayout>(R.id.sflDriveFile)
        )
        if (response.resultCode == 200) {
            // Deleting the opened folder posts an Intent carrying "driveId" and action "delete" to
            // the shared activity view model, then finishes: the fragment's own finish when the
            // host is DashboardActivity, otherwise the host activity.
            if (isCurrent) {
                val result = Intent()
                result.putExtra("driveId", selectedItem?.drive?.objtId)
                result.putExtra("action", "delete")
                activityViewModel?.intentResult?.postValue(result)
                if (context is DashboardActivity) {
                    finish()
                } else {
                    (context as BaseActivity).finish()
                }
            } else {
                ToastHelper.showToast(
                    context,
                    getString(R.string.successfully_deleted)
                )
                // The removed items are dropped from the local list and the adapter, and
                // needsRefresh is set to 1 before the quiet refresh. Any exception in this block
                // is logged and not rethrown.
                try {
                    driveItems = removeLocalDeletedItems(deleteDrive, driveItems)
                    adapter?.replaceItems(driveItems)
                    needsRefresh = 1
                    refreshSwipeFolderDetail(false)
                } catch (e: Exception) {
                    AppLogger.error("", "${e.message}")
                }
            }
        } else {
            val message = response.message
            if (message != null) {
                ToastHelper.showToast(context, message)
            }
        }
    }

    /**
     * This and the next two methods are empty callbacks, passed where dialogs and no-internet
     * views require a dismiss, error or retry action.
     */
    private fun doNothingOnDismiss() {
        //do nothing on dismiss
    }

    private fun doNothingOnError() {
        //do nothing on error
    }

    private fun doNothingOnRetry() {
        //do nothing on retry
    }
}
