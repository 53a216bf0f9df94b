/*
 * Shows who an item is shared with and lets the user change or remove those permissions and the
 * item's link access. On first view creation it reads the bundle arguments, creates the two view
 * models and calls loadSharedWithData, whose response bindSharedWithData merges into shareTargets,
 * with the owner first, then direct targets, then inherited targets, before the adapter is
 * refreshed. A row click in onShareItemClick stores that row's icon, progress bar, layout,
 * sharedCount and selectedIndex, which onPosition, onOptionSelected and updateSharePermission read
 * later, so the row click must come first. Permission changes are written to the local ShareTarget
 * before the request and undone if the reply message is not IOFFICE_SUCCESS. The load, permission,
 * folder and link actions check connectivity first and offer a retry that reruns the same call.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.common.SharedWithData
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import com.lansabex.brity.drive.util.CustomEllipsizedTextView
import app.share.ui.ShareBaseFragment
import app.share.adapter.SharedWithAdapter2
import e.g.a.a.g.manage.ManageLinkListener
import e.g.a.a.g.player.PlayerPositionListener
import app.sheet.ManageLinkDialog
import app.ui.sort.ItemListDialogFragment
import app.auth.TokenHolder
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.data.repository.DriveSearchApiCaller

class ShareWithFragment : ShareBaseFragment(), ManageLinkListener, ItemListDialogFragment.Listener, PlayerPositionListener,
    ManageLinkDialog.ManageLinkCallback {

    /**
     * Kept across onCreateView calls so the fragment hands back the same inflated view. Together
     * with isSetUp, this means the one-time setup in onViewCreated is not repeated against a fresh
     * layout.
     */
    var rootView: View? = null
    lateinit var sharedWithUserAdapter: SharedWithAdapter2

    /**
     * Registers this instance as mFragment before anything else, then inflates the layout only
     * when no view is cached yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this
        if (rootView == null) rootView =
            inflater.inflate(R.layout.fragment_share_with, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The isSetUp guard runs argument parsing, view model creation, the first load and click
        // wiring once per instance. The toolbar and RecyclerView setup below it runs on every
        // onViewCreated.
        if (!isSetUp) {
            isSetUp = true

            arguments?.run {
                if (containsKey("from_info"))
                    isFromInfo = getBoolean("from_info", false)
                if (containsKey("OBJT_NAME"))
                    // Each string argument uses !!, so a key that is present but maps to null
                    // throws instead of keeping the previous value. Keys that are absent leave the
                    // field untouched.
                    objectName = getString("OBJT_NAME")!!
                if (containsKey("MAX_AUTH_CD"))
                    shareMessage = getString("MAX_AUTH_CD")!!
                if (containsKey("FILE_EXPIRATION_DATE"))
                    // The expiration and compliance arrays are copied into mutable lists. The file
                    // branch below reads index 0 of complianceDeleteDates.
                    fileExpirationDates = getStringArray("FILE_EXPIRATION_DATE")!!.toMutableList()
                if (containsKey("COMPILANCE_DELETE_DATE"))
                    complianceDeleteDates = getStringArray("COMPILANCE_DELETE_DATE")!!.toMutableList()
                if (containsKey("OBJT_ID"))
                    objectId = getString("OBJT_ID")!!
                if (containsKey("manage_link_hide"))
                    isLinkShareEnabled = getBoolean("manage_link_hide", false)
                if (containsKey("sharePermYn"))
                    sharePermission = getString("sharePermYn")!!
                if (containsKey("is_file"))
                    isFileTarget = getBoolean("is_file", false)
                if (containsKey("maxAuthCd"))
                    maxAuthCd = getString("maxAuthCd")!!
                if (containsKey("U70SHARE"))
                    isPublicShare = getBoolean("U70SHARE")
            }

            // Both view models are scoped to this fragment. itemViewModel must exist before
            // loadSharedWithData on the next line, because that method calls getSharedWith on it.
            itemViewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
            resultViewModel2 = ViewModelProvider(this).get(DriveOperationViewModel::class.java)
            loadSharedWithData()

            view.findViewById<ImageView?>(R.id.ivInfoRecipient)?.visibility = View.VISIBLE
            updateSharedListVisibility()

            view.findViewById<CustomEllipsizedTextView>(R.id.selected_item_share)?.text = objectName

            // Show compliance warning if file is expired or non-compliant
            if (isFileTarget) {
                // For a file, complianceDeleteDates must hold at least one entry or complianceDeleteDates[0]
                // throws.
                expiryDates = fileExpirationDates
                complianceDeleteDate = complianceDeleteDates[0]

                // The expiry check runs first, so an expired file shows only the expiry message
                // even if it is also non-compliant. A compliance date that starts with "null"
                // counts as compliant and shows nothing.
                if (isExpired(expiryDates!!)) {
                    showMessageDialog(getString(R.string.expire_file_for_single), true)
                } else if (!complianceDeleteDate!!.startsWith("null")) {
                    showMessageDialog(getString(R.string.noncompilence_single), false)
                }
            }

            // Click listeners
            view.findViewById<TextView>(R.id.copy_link_share)?.setOnClickListener { onOpenSettingsClick(it) }
            view.findViewById<TextView>(R.id.copy_link_folder_share)?.setOnClickListener { onOpenPermissionClick(it) }
            view.findViewById<ImageView>(R.id.ivInfoRecipient)?.setOnClickListener{ onAuthorityInfoClick(it)}
            view.findViewById<ImageView>(R.id.ivInfoforbatchshare)?.setOnClickListener{ onInternalLinkInfoClick(it)}
            view.findViewById<RelativeLayout>(R.id.manage_link_share_new)?.setOnClickListener {onManageLinkShareClick(it)}

        }


        view.findViewById<TextView>(R.id.toolbar_title_Recipient)?.text = getString(R.string.internal_sharing_title)
        view.findViewById<ImageView>(R.id.ivBackRecipient)?.visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.ivBackRecipient)?.setOnClickListener{ onBackClick(it)}

        (view.findViewById<RecyclerView>(R.id.rvShareWithUser)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // Set up RecyclerView and adapter
        sharedWithUserAdapter = SharedWithAdapter2(requireContext(), shareTargets, this, isFromInfo, isLinkShareEnabled, objectId)
        val layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView?>(R.id.rvShareWithUser)?.layoutManager = layoutManager
        view.findViewById<RecyclerView?>(R.id.rvShareWithUser)?.adapter = sharedWithUserAdapter
    }


    /**
     * Entry point for a row's permission control. It saves the row's views and level for later
     * callbacks, then picks one of three paths: a remove-access sheet for the current user, the
     * full permission dialog when isPublicShare is set, or nothing.
     */
    override fun onShareItemClick(
        v: View,
        position: Int,
        shareWithIcon: ImageView,
        shareWithProgressbar: ProgressBar,
        permissionType: LinearLayout
    ) {
        statusIcon = shareWithIcon
        progressBar = shareWithProgressbar
        contentLayout = permissionType

        // Permission level of the selected target
        sharedCount = when (shareTargets[position]?.authCd) {
            "U20VIEW" -> 0 // Viewer
            "U40COPY" -> 1 // Duplicator
            "U80OWN", "U60EDIT" -> 2 // Modifier
            "U70SHARE" -> 3 // Can Share
            else -> 0
        }

        val item = shareTargets[position]!!

        // The current user's own row, unless it is U60EDIT, always gets only the remove-access
        // option, whatever isPublicShare is. isProcessing and selectedIndex arm onPosition for
        // that removal.
        if (item.objtShareTgtId == TokenHolder.token!!.user.userId &&
            item.authCd != "U60EDIT") {

            isProcessing = true
            selectedIndex = position

            val removeItem = arrayOf(
                MoreItem(
                    1005,
                    getString(R.string.shared_remove_access),
                    R.drawable.ic_h_20_remove_permission,
                    1001,
                    false
                )
            )

            // The name, company name, user id and photo path fields are force-unwrapped, so a
            // target missing any of them throws before the sheet opens.
            openMoreOptionsDialogMyAccess(
                arrayList = arrayListOf(*removeItem),
                name = item.objtShareTgtNm!!,
                designation = item.objtShareTgtCopNm!!,
                userId = item.objtShareTgtId!!,
                imageUrl = item.objtShareTgtPhotoFilePathVal!!,
                deptName = item.objtShareTgtDeptNm,
                isTeam = item.objtShareTgtSectCd?.equals("DEPARTMENT", true)
            )
        } else if(isPublicShare){
            val dialog = ItemListDialogFragment.newInstance(
                position, item.objtShareTgtNm, item.objtShareTgtCopNm,
                item.objtShareTgtId, item.objtShareTgtPhotoFilePathVal, item.email, sharedCount, isFileTarget,
                item.objtShareTgtSectCd?.equals("DEPARTMENT", true), item.objtShareTgtDeptNm,
                item.authCd
            )
            // Request code 101 is tied to the child manager's primary navigation fragment before
            // the dialog is shown on childFragmentManager.
            dialog.setTargetFragment(childFragmentManager.primaryNavigationFragment, 101)

            dialog.show(childFragmentManager, dialog.tag)
        } else {
            // Without public share, only the current user's own row, which at this point must be
            // U60EDIT, opens the remove sheet. Clicks on other users' rows do nothing.
            if (item.objtShareTgtId == TokenHolder.token!!.user.userId) {

                isProcessing = true
                selectedIndex = position

                val removeItem = arrayOf(
                    MoreItem(
                        1005,
                        getString(R.string.shared_remove_access),
                        R.drawable.ic_h_20_remove_permission,
                        1001,
                        false
                    )
                )

                openMoreOptionsDialogMyAccess(
                    arrayList = arrayListOf(*removeItem),
                    name = item.objtShareTgtNm!!,
                    designation = item.objtShareTgtCopNm!!,
                    userId = item.objtShareTgtId!!,
                    imageUrl = item.objtShareTgtPhotoFilePathVal!!,
                    deptName = item.objtShareTgtDeptNm,
                    isTeam = item.objtShareTgtSectCd?.equals("DEPARTMENT", true)
                )
            }
        }
    }

    /**
     * The dialog's selected index becomes the link permission index and is forwarded with the row
     * position.
     */
    override fun onSelected(v: View?, index: Int, position: Int) {
        updateManageLinkSubtitle(index, position)
    }

    /**
     * Acts only when option 0, the single remove-access item built in onShareItemClick, is chosen
     * while a selection is pending. Other positions, or a call without a prior row click, are
     * ignored.
     */
    override fun onPosition(position: Int) {
        if (position == 0 && isProcessing && selectedIndex > -1) {
            // Determine the correct icon based on the sharedCount value
            val icon = when (sharedCount) {
                2 -> R.drawable.ic_bottom_sheet_rename_icon // Modifier
                1 -> R.drawable.ic_bottom_sheet_copy_icon // Duplicator
                else -> R.drawable.ic_bottom_sheet_eye_view_icon // View Default case
            }

            // Throws if there is no signed-in token, since the id is force-unwrapped.
            val loginUser = TokenHolder.token?.user?.userId!!

            // Check whether another user can still manage the share
            val canRemoveOwnAccess = when {
                // Case 1: No owner and only one target → no other user with "share" permission
                sharedWithData.owner == null && sharedWithData.shareTargets.size <= 1 -> false

                // Case 2: No owner and multiple targets, filter other users with "U70SHARE" authCd
                sharedWithData.owner == null -> {
                    val users = sharedWithData.shareTargets
                        .filter { it.authCd == "U70SHARE" && it.objtShareTgtId != loginUser }
                    users.isNotEmpty()
                }

                // Case 3: Has owner
                else -> true
            }

            // Another user can still manage the share, so access may be removed
            if (canRemoveOwnAccess) {
                val title = getString(R.string.share_remove_confirm_msg)
                showRemoveDialog(title, TokenHolder.token!!.user.userId!!, selectedIndex, icon)
                // The selection and level are cleared only on this path. The last-member path
                // below leaves them set.
                selectedIndex = -1
                sharedCount = 0
            }
            // The current user is the last member who can manage the share
            else {
                val title = getString(R.string.sharing_last_member)
                // Builds a cancellable=false bottom sheet that has only an OK button. The negative
                // button is hidden, so only the positive button can close it through
                // onDismissDialogClick.
                bottomSheetDialog = BottomSheetDialog(requireContext(), 0)
                bottomSheetDialog?.window?.setGravity(Gravity.BOTTOM)
                bottomSheetDialog?.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                bottomSheetDialog?.setCancelable(false)

                bottomSheetDialog?.setContentView(R.layout.view_bottom_sheet_custom_dialog)

                // Width is forced to MATCH_PARENT again through the window attributes after the
                // content is set, and the sheet starts expanded.
                bottomSheetDialog?.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT

                val bottomSheetBehavior =
                    bottomSheetDialog?.behavior
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetDialog?.findViewById<TextView?>(R.id.dialogTextview)?.visibility = View.VISIBLE
                bottomSheetDialog?.findViewById<TextView?>(R.id.dialogTextview)?.text = title
                bottomSheetDialog?.findViewById<TextView?>(R.id.dialogTitle)?.visibility = View.GONE
                bottomSheetDialog?.findViewById<Button?>(R.id.dialogNegativeButton)?.visibility =
                    View.GONE
                bottomSheetDialog?.findViewById<Button?>(R.id.dialogPositiveButton)?.text =
                    resources.getString(R.string.Ok)
                bottomSheetDialog?.findViewById<Button?>(R.id.dialogNegativeButton)
                    ?.setOnClickListener { onCancelDialogClick(it) }
                bottomSheetDialog?.findViewById<Button?>(R.id.dialogPositiveButton)
                    ?.setOnClickListener { onDismissDialogClick(it) }
                // Shown only if it is not already visible, the fragment is attached, and the host
                // is not finishing. The cast throws if the context is not a DashboardActivity.
                if (!bottomSheetDialog!!.isShowing && isAdded && !(context as DashboardActivity).isFinishing) {
                    bottomSheetDialog?.show()
                }
            }
        }
    }


    /**
     * Hides the list when shareTargets is empty and shows it otherwise. It is called once on setup
     * and again after each bind.
     */
    fun updateSharedListVisibility(){
        if(shareTargets.size >0){
            view?.findViewById<RecyclerView?>(R.id.rvShareWithUser)?.visibility = View.VISIBLE
            AppLogger.error("ShareWithFragment","already shared recyclerview is VISIBLE")
        }
        else{
            AppLogger.error( "ShareWithFragment","already shared recyclerview is GONE")
            view?.findViewById<RecyclerView?>(R.id.rvShareWithUser)?.visibility = View.GONE
        }
    }

    /**
     * Sends the link permission for the target at position. Index 1 maps to view, 2 to download,
     * and anything else to unauth. On IOFFICE_SUCCESS it stores the index and sets the subtitle
     * from the three-entry title array. Example: index 2 sends "download" and shows the third
     * string. An index above 2 would fail the title lookup on success.
     */
    fun updateManageLinkSubtitle(permissionIndex: Int, position: Int) {
        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            val title = arrayOf(
                getString(R.string.user_who_have_access),
                getString(R.string.everyone_views_latest_versions),
                getString(R.string.everyone_view_download_latest_version)
            )
            val operateType = when (permissionIndex) {
                1 -> "view"
                2 -> "download"
                else -> "unauth"
            }


            // The index and subtitle are updated once the server accepts the change.

                val activity = view?.findViewById<TextView?>(R.id.tvManageLinkSubtitleshare)?.context as BaseActivity
                updateManageLinkData(
                    shareTargets[position]?.objtShareTgtId ?: "",
                    objectId,
                    operateType
                )
                    .observe(activity, Observer {
                        if (it.message == "IOFFICE_SUCCESS") {
                            this.linkPermissionType = permissionIndex
                            view?.findViewById<TextView?>(R.id.tvManageLinkSubtitleshare)?.text = title[this.linkPermissionType]
                        } else {
                            toastApiErrorMessage()
                        }
                    })

        } else {
            // When offline, the positive button retries with the same index and position, and the
            // negative action does nothing.
            UiUtils.showCustomDialog(
                context as BaseActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                {
                    updateManageLinkSubtitle(permissionIndex, position)
                },
                {

                }
            )
        }
    }

    /**
     * Routes a permission dialog choice. Share sends SHAREADD and the other levels send SHAREMOD,
     * each with its auth code and the icon to show on success. Remove reuses the index as the
     * dialog's fourth argument, and info only restores the row views.
     */
    override fun onOptionSelected(v: View, position: Int, index: Int, userId: String) {
        var requestType = ""
        when (v.id) {
            R.id.llShare -> {
                requestType = "SHAREADD"
                updateSharePermission(position, requestType, R.drawable.ic_bottom_sheet_share, index, "U70SHARE", userId)
            }
            R.id.llViewer -> {
                updateSharePermission(position, "SHAREMOD", R.drawable.ic_bottom_sheet_eye_view_icon, index, "U20VIEW", userId)
            }
            R.id.llDuplicator -> {
                updateSharePermission(
                    position, "SHAREMOD", R.drawable.ic_bottom_sheet_copy_icon, index, "U40COPY", userId
                )
            }
            R.id.llEditor -> {
                updateSharePermission(position, "SHAREMOD", R.drawable.ic_bottom_sheet_rename_icon, index, "U60EDIT", userId)
            }
            R.id.llRemove -> {
                showRemoveDialog(getString(R.string.share_remove_confirm_msg), userId, position, index)
            }
            R.id.tvPermissionInfo, R.id.llinfo ->{
                showInfoDialog()
                // The info option does no request, so the row's layout and spinner are set back to
                // their idle state here.
                contentLayout?.visibility = View.VISIBLE
                progressBar?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onLinkUpdate(link: String?, permission: String?) {
        // Throws if link is null, because it is force-unwrapped.
        openUserProfilePage(link!!, permission)
    }

    override fun onLinkAction(v: View, path: String, folderId: String) {
        // The parent id is the text before the first slash. For example, "abc/def" gives "abc",
        // and a path with no slash gives the whole string.
        val parentId = folderId.split("/").first()
        if (checkNetworkConnection(0)) {
            confirmMove(folderId, parentId)
        } else {
            showNetworkErrorAlert({ retryOpenFolder(folderId, parentId) }, { doNothingOnFolderFailure() })
        }
    }

    private fun doNothingOnFolderFailure() {
        // No-op: user cancelled the retry dialog
    }

    private fun retryOpenFolder(folderId: String, folder: String) {
        // User retries folder opening
        confirmMove(folderId, folder)
    }


    /**
     * Needs contentLayout and progressBar from a prior onShareItemClick, and a non-null target at
     * position, because all three are force-unwrapped. The row shows a spinner until the reply
     * arrives.
     */
    fun updateSharePermission(position: Int, eventType: String, highlight: Int, permissionIndex: Int, authCd: String, receiverUserId: String) {
        if (checkNetworkConnection(0)) {
            contentLayout!!.visibility = View.INVISIBLE
            progressBar!!.visibility = View.VISIBLE

            val item = shareTargets[position]
            AppLogger.info("ShareWithFragment", item?.objtShareTgtNm + "  permission changed")

            // Update local object's permission and event state
            val previousAuthCd = item?.authCd
            if (!TextUtils.isEmpty(authCd) && item != null) item.authCd = authCd
            item?.evtSectCd = eventType

            // The request carries this one object id and only the edited target, with its updated
            // authCd and evtSectCd.
            val ids = arrayListOf(objectId)
            val targets = arrayListOf(item!!)

            val shareData = ShareData()
            shareData.objtIds = ids
            shareData.shareTargets = targets

            val liveData = MutableLiveData<ApiResponse<Any>>()
            DriveSearchApiCaller.instance.enqueue(ApiClientFactory.instance.createApi().sendShareWithData(shareData), liveData)

            liveData.observe(
                this,
                Observer<ApiResponse<Any>> {
                    // Only the auth code is rolled back here. onSharePermissionUpdated clears
                    // evtSectCd on the same failure.
                    if (it.message != "IOFFICE_SUCCESS") item.authCd = previousAuthCd
                    onSharePermissionUpdated(highlight, authCd, receiverUserId, permissionIndex, item, it)
                }
            )
        } else {
            showNetworkErrorAlert({ retryUpdateSharePermission(position, eventType, highlight, permissionIndex, authCd, receiverUserId) }, { doNothingOnPermissionFailure() })
        }
    }

    private fun doNothingOnPermissionFailure() {
        // No-op: user cancelled the retry dialog
    }

    private fun retryUpdateSharePermission(position: Int, eventType: String, highlight: Int, permissionIndex: Int, authCd: String, receiverUserId: String) {
        updateSharePermission(position, eventType, highlight, permissionIndex, authCd, receiverUserId)
    }

    /**
     * Restores the row views, then on success swaps in the new icon and shows a toast. On any
     * other message it resets the icon from permissionIndex, clears the target's event code and
     * shows the API error toast.
     */
    private fun onSharePermissionUpdated(successIcon: Int, authCd: String, receiverUserId: String, permissionIndex: Int, item: ShareTarget?, apiResponse: ApiResponse<Any>) {
        progressBar?.visibility = View.INVISIBLE
        contentLayout?.visibility = View.VISIBLE
        if (apiResponse.message == "IOFFICE_SUCCESS") {
            statusIcon?.setImageResource(successIcon)
            ToastHelper.showToast(requireContext(),getString(R.string.successfully_changed_sharing_permission))
            // If the user lowers their own access to view or copy, the list becomes read-only and
            // resultRequested is set.
            if (authCd.equals("U20VIEW", true) || authCd.equals("U40COPY", true)) {
                // User ids are compared case-insensitively. A null signed-in user never matches,
                // so readOnly stays unchanged.
                if (receiverUserId.equals(TokenHolder.user?.userId, true)) {
                    sharedWithUserAdapter.readOnly = true
                    sharedWithUserAdapter.notifyDataSetChanged()
                    resultRequested = true
                }
            }
        } else {
            statusIcon?.setImageResource(permissionIndex)
            item!!.evtSectCd = ""
            toastApiErrorMessage()
        }
    }


    override fun onShareTargetAction(v: View, model: ShareTarget, position: Int) {
    }

    /**
     * Opens the team card for departments, otherwise the user profile.
     */
    override fun onShareTargetSelect(v: View, model: ShareTarget) {
        // The section code is compared case-insensitively, and a null code goes to the user
        // profile. That path force-unwraps objtShareTgtId.
        if (model.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
            openTeamMemberCardFragment(model)
        } else {
            openUserProfilePage(model.objtShareTgtId!!, model.objtShareTgtNm)
        }
    }

    /**
     * Opens the team card for departments, otherwise the user profile.
     */
    override fun onShareTargetClick(v: View, position: Int, userModel: ShareTarget) {
        if (userModel.objtShareTgtSectCd.equals("DEPARTMENT", true)) {
            openTeamMemberCardFragment(userModel)
        } else {
            openUserProfilePage(userModel.objtShareTgtId!!, userModel.objtShareTgtNm)
        }
    }

    /**
     * Returns a LiveData with the current manage link status.
     */
    override fun getCurrentManageLink(ownerId: String, objId: String): LiveData<ApiResponse<ManageLinkModel>> {
        // Both link calls delegate to itemViewModel and return its LiveData unchanged, so they
        // need onViewCreated to have run first.
        return itemViewModel.getCurrentManageLink(ownerId, objId)
    }

    /**
     * Sends a manage link update.
     */
    override fun updateManageLinkData(ownerId: String, objId: String, permission: String): LiveData<ApiResponse<Any>> {
        return itemViewModel.updateManageLink(ownerId, objId, permission)
    }

    /**
     * Load the shared users list for the current object.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadSharedWithData() {
        // Each online call adds another fragment-scoped observer to the LiveData that
        // getSharedWith returns. The generic progress shown here is hidden at the end of
        // bindSharedWithData.
        if (checkNetworkConnection(0)) {
            showGenericProgress(true)
            itemViewModel.getSharedWith(objectId).observe(this) { response ->
                bindSharedWithData(response)
            }
        } else {
            showNetworkErrorAlert( { retryLoadSharedWithData() }, { doNothingOnSharedLoadFailure() })
        }
    }

    /**
     * Retry loading shared with data (user triggered).
     */
    private fun retryLoadSharedWithData() {
        loadSharedWithData()
    }

    /**
     * No-op if user cancels retry for shared data.
     */
    private fun doNothingOnSharedLoadFailure() {
        // No-op: Called if user cancels retry dialog for loading shared users
    }

    /**
     * Parses and binds shared data to UI.
     */
     fun bindSharedWithData(response: ApiResponse<SharedWithData>) {
        // When the data is null, the list, labels and adapter are left as they were. Only the
        // layout reveal and progress hide at the end still run.
        if (response.data != null) {
            sharedWithData = response.data!!
            // Toggle "Who has access" label visibility
            if (sharedWithData.shareTargets.isNotEmpty()) {
                requireView().findViewById<TextView?>(R.id.tv_shared_with)!!.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView?>(R.id.tv_shared_with)!!.visibility = View.GONE
            }
            // The list is rebuilt from scratch and tagged with userType. Example: 2 direct
            // targets, 1 inherited target and an owner give [owner, direct1, direct2, inherited1].
            shareTargets.clear()

            //check if shareTargets are present then add them to shareTargets list
            if (response.data!!.shareTargets.isNotEmpty()) {
                val users = response.data!!.shareTargets
                users.indices.forEach { i -> users[i].userType = "user" }
                shareTargets.addAll(users)
            }
            //check if inherited share targets are present then add them to shareTargets list
            if (response.data!!.inheritedShareTargets.isNotEmpty()) {
                val inheritedUsers = response.data!!.inheritedShareTargets
                inheritedUsers.indices.forEach { i ->
                    inheritedUsers[i].userType = "parent"
                }
                shareTargets.addAll(inheritedUsers)
            }
            //check if owner is present then add it to shareTargets list
            if (response.data!!.owner != null) {
                response.data!!.owner!!.userType = "owner"
                // The owner is inserted at index 0 after the other targets are added, so it always
                // comes first.
                shareTargets.add(0, response.data!!.owner!!)
            }
            // Every entry for the current user is checked with no early exit, so the last match
            // wins. If none match, the label stays empty.
            currentPermissionLabel = ""
            for (i in shareTargets.indices) {
                if (shareTargets[i]?.objtShareTgtId.equals(
                        TokenHolder.user?.userId,
                        true
                    )
                ) {
                    when (shareTargets[i]?.authCd) {
                        "U40COPY" -> currentPermissionLabel = getString(R.string.can_copy)
                        "U60EDIT" -> currentPermissionLabel = getString(R.string.can_edit)
                        "U20VIEW" -> currentPermissionLabel = getString(R.string.can_view)
                        // A null auth code for the current user counts as view, the same as
                        // U20VIEW and any unknown code.
                        null -> currentPermissionLabel = getString(R.string.can_view)
                        "U70SHARE" -> currentPermissionLabel = getString(R.string.share)
                        "U80OWN" -> currentPermissionLabel = getString(R.string.owner)
                        else -> currentPermissionLabel = getString(R.string.can_view)
                    }
                }
            }

            // For a file, show the manage link unless the user can only view it
            if (isFileTarget)
            {
                // Comparing against the can_view string means any null, unknown or U20VIEW code
                // for the current user hides the manage-link section. An empty label, when the
                // user is not in the list, still shows it.
                if (currentPermissionLabel != getString(R.string.can_view)) {

                    // Link permission is fetched for this object with pstId and passed false
                    // before the manage-link row is revealed and the copy row hidden.
                    val keys = arrayListOf(CopyLinkRequestModel(objectId, pstId))
                    loadLinkPermission(keys, false)
                    view?.findViewById<RelativeLayout?>(R.id.manage_link_share_new)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout?>(R.id.rrcopyshare)?.visibility = View.GONE
                } else {
                    view?.findViewById<RelativeLayout?>(R.id.manage_link_share_new)?.visibility = View.GONE
                    view?.findViewById<LinearLayout?>(R.id.internal_link_ll_share)?.visibility = View.GONE
                    view?.findViewById<View?>(R.id.view_ll)?.visibility = View.GONE
                }
            } else {
                // Folders always show the folder manage-link label with no subtitle, whatever the
                // current user's permission.
                view?.findViewById<TextView?>(R.id.manage_link_folder)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.manage_link_file)?.visibility = View.GONE
                view?.findViewById<TextView?>(R.id.tvManageLinkSubtitleshare)?.visibility = View.GONE
            }

            // Refreshes the whole adapter because the list was rebuilt in place, then updates list
            // visibility to match the new size.
            sharedWithUserAdapter.notifyDataSetChanged()

            updateSharedListVisibility()

        }

        // Runs whether or not data arrived, so the content layout is always revealed and the
        // progress started in loadSharedWithData is always hidden.
        requireView().findViewById<LinearLayout?>(R.id.ll_layout)!!.visibility = View.VISIBLE
        hideGenericProgress()
    }

    /**
     * Refreshes the list when a result for request code 125 comes back OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the adapter is redrawn from the current list. No reload is requested.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 125) {
            sharedWithUserAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These values live on the class, not on an instance, so every ShareWithFragment reads and
     * overwrites the same values. currentPermissionLabel keeps the last bound result until the
     * next bind resets it.
     */
    companion object {
        // Permission values shared across the fragment
        var currentPermissionLabel: String = ""
        var sharePermission: String = ""
        var maxAuthCd: String = ""
    }
}
