/*
 * Shows the detail sheet for one drive file or folder: name, location, type, permission, size,
 * expiration, tags, owner, share targets, creation and modification stamps, recent history and
 * non-compliance words. onCreateView keeps one root view for the fragment's life until detach. The
 * first onViewCreated reads the arguments, wires every click listener, creates the two view
 * models, subscribes to their LiveData and requests recent history. After that, every
 * onViewCreated calls loadFileFolderInfo. Requests go through DriveApiViewModel LiveData observed
 * with the fragment as owner, with progress shown before each request and hidden in its callback.
 * Other screens report back through onActivityResult and through operationViewModel's successFlag
 * and intentResult, and these trigger a reload of the same info.
 */
package com.lansabex.brity.drive.activity.activitybase.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.common.CustomNestedScrollView
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.RecentActivityData
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.network.model.NetworkModel
import com.lansabex.brity.drive.network.model.NetworkResult
import app.drive.list.TagListAdapter
import app.drive.filelist.BaseFileListFragment
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.NetworkResultListener
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.download.ui.ActionClickListener
import app.download.ui.DriveDetailBaseFragment
import app.download.ui.InfoClickHandler
import app.download.ui.LocationInfoClickHandler
import app.download.ui.LocationMoreClickListener
import app.download.ui.ManageTagClickListener
import app.download.ui.DetailInfoActionListener
import app.download.ui.ShareClickListener
import app.download.ui.TagOpenClickListener
import app.media.files.DateUtils as DateUtil
import app.media.files.UiUtils
import app.device.identity.DriveListHelper
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import java.util.Locale

/**
 * Responses for this screen are handled by the LiveData observers registered below, not by
 * onNetworkResult.
 */
class DriveDetailInfoFragment : DriveDetailBaseFragment(), NetworkResultListener<AppData> {
    /**
     * Prefers currentItem, read from the "driveItem" argument, and falls back to parentItem, read
     * from "driveDataModel", when it is null. Both calls pass parentObjectId. A successful
     * loadFileFolderInfo replaces that value with the server's onpstFolderId.
     */
    fun loadPathInfo() {
        currentItem?.let { item ->
            observePathInfo(item, parentObjectId, viewModel, TAG, true)
        } ?: observePathInfo(parentItem, parentObjectId, viewModel, TAG, true)
    }

    /**
     * pathName is only set by a successful loadFileFolderInfo, so before that the null branch
     * falls through to loadPathInfo. If the formatted path equals one of the three localized
     * top-level names, the dashboard switches page directly. Any other path falls through to
     * loadPathInfo.
     */
    fun moveToLocation() {
        if (pathName != null) {
            // These shared list flags are reset before any page switch, so the target list starts
            // from its top unless keepScrollPosition asks to keep it.
            if (!BaseFileListFragment.keepScrollPosition) {
                BaseFileListFragment.scrollPosition = 0
            }
            BaseFileListFragment.isListLoaded = false
            // The strings are compared as whole values. Because loadFileFolderInfo joins segments
            // with " > ", a path with more than one segment lands in the else branch.
            when (pathName) {
                getString(R.string.shared_files) -> {
                    BaseApplication.selectedPageName = getString(R.string.shared_files)
                    movePage(2)
                }
                getString(R.string.Workgroups) -> {
                    BaseApplication.selectedPageName = getString(R.string.Workgroups)
                    movePage(4)
                }
                getString(R.string.my_files) -> {
                    BaseApplication.selectedPageName = getString(R.string.my_files)
                    movePage(1)
                }
                else -> loadPathInfo()
            }
        } else {
            loadPathInfo()
        }
    }

    /**
     * The prompt starts with the current title text, which onViewCreated sets to the folder or
     * file history label. DetailInfoActionListener receives the user's choice.
     */
    fun showMoveLocationDialog() {
        showAlertDialog(
            message = "${requireView().findViewById<TextView>(R.id.folderName).text} ${getString(R.string.move_to_location_prompt)}",
            actionHandler = DetailInfoActionListener(this)
        )
    }

    /**
     * Builds the dialog only when the network check passes, and shows it at once. Its text is
     * filled in later, when the limit request returns. nonComplianceText must already be set, as
     * showNonComplianceWords does, because the success branch copies it into the dialog.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun showNonComplianceDialog() {
        if (ApiClientFactory.isNetworkAvailable(0)) {
            noncomplianceDialog = BottomSheetDialog(requireContext(), 0)
            // Not cancelable, so the dialog closes only through the OK button or the failure
            // branch below.
            noncomplianceDialog?.setCancelable(false)
            noncomplianceDialog?.setContentView(R.layout.dialog_non_compliance_words)
            // The window is forced to full width. The non-null assertion throws if the dialog has
            // no window.
            noncomplianceDialog?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT

            showGenericProgress(true)
            // Observed with the fragment as owner, as the lint suppression allows. Each call to
            // this method adds another observer on a newly returned LiveData.
            viewModel.getMaxNonComplianceWords().observe(this@DriveDetailInfoFragment) { apiResponse ->
                hideGenericProgress()
                apiResponse?.let { response ->
                    val resultCode = response.resultCode
                    when (resultCode) {
                        200 -> {
                            noncomplianceDialog?.findViewById<AppCompatTextView>(R.id.tvNoncomplianceWords)?.text = nonComplianceText
                            // ScrollingMovementMethod lets a long word list scroll inside its text
                            // view instead of being cut off.
                            noncomplianceDialog?.findViewById<AppCompatTextView>(R.id.tvNoncomplianceWords)?.movementMethod = ScrollingMovementMethod()

                            noncomplianceDialog?.findViewById<AppCompatTextView>(R.id.tvOk)?.setOnClickListener { v ->
                                noncomplianceDialog?.dismiss()
                            }
                            // response.data, the maximum word count, is formatted into the limit
                            // message.
                            noncomplianceDialog?.findViewById<AppCompatTextView>(R.id.tvNote)?.let { tvNote ->
                                tvNote.text = String.format(getString(R.string.non_compliance_words_limit), response.data)
                            }
                        }

                        else -> {
                            // On any non-200 code the dialog is closed first. The network is then
                            // checked again to choose between the API error handler and an offline
                            // dialog whose OK retries the whole dialog flow.
                            noncomplianceDialog?.dismiss()
                            if (ApiClientFactory.isNetworkAvailable(0)) {
                                ApiErrorHandler.handleApiError(resultCode.toString(), null)
                            } else {
                                UiUtils.showCustomDialog(requireActivity(), R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, {
                                    retryNonComplianceDialog()
                                }, {
                                    ignoreCancel()
                                })
                            }
                        }
                    }
                }
            }
            noncomplianceDialog?.show()
        }
    }

    /**
     * Fills the "modified by" line from the newest recent-activity entry. It returns after showing
     * the offline alert, whose retry calls this method again and whose cancel finishes the screen.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadRecentHistory() {
        if (!checkNetworkConnection(0)) {
            showNetworkErrorAlert({
                retryRecentHistory()
            }, {
                finishScreen()
            })
            return
        }

        showGenericProgress(true)
        // Sends objectId, memberId and fixed values. The last argument is "All" upper-cased, which
        // gives "ALL".
        viewModel.getRecentActivity(objectId, memberId, "", "20", "All".uppercase(Locale.getDefault())).observe(this@DriveDetailInfoFragment) { apiResponse ->
            hideGenericProgress()
            if (apiResponse.resultCode == 200) {
                // Three cases follow. Null data hides the history labels and row. An empty list
                // shows them. A non-empty list depends on whether the newest entry has a requester
                // name.
                val data = apiResponse.data as ArrayList<RecentActivityData>?
                if (data == null) {
                    requireView().findViewById<TextView>(R.id.recentLbl).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.modifiedByVal).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.showMoreLbl).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlHistory).visibility = View.GONE
                } else if (data.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.recentLbl).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.modifiedByVal).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.showMoreLbl).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlHistory).visibility = View.VISIBLE
                } else {
                    // Only entry 0 is read, so the list is assumed to be newest first, as
                    // getDriveInfoLabel also assumes.
                    if (data[0].evtReqstrNm == null) {
                        view?.findViewById<TextView?>(R.id.recentLbl)?.visibility = View.GONE
                        view?.findViewById<TextView?>(R.id.modifiedByVal)?.visibility = View.GONE
                        view?.findViewById<RelativeLayout?>(R.id.rlHistory)?.visibility = View.GONE
                        view?.findViewById<TextView?>(R.id.showMoreLbl)?.visibility = View.GONE
                    } else {
                        view?.findViewById<TextView?>(R.id.modifiedByVal)?.text = getDriveInfoLabel(isOrCondition, data)
                        view?.findViewById<RelativeLayout?>(R.id.rlHistory)?.visibility = View.VISIBLE
                    }
                    // The no-data layout is hidden only for a non-empty list. The null and empty
                    // cases leave it unchanged.
                    requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
                }
            } else {
                // Non-200 codes go to showApiError, and the history views keep their current
                // visibility.
                showApiError(apiResponse.resultCode, null)
            }
        }
    }

    /**
     * Checks the network before reading the text. On the offline alert, retry re-enters this
     * method and cancel does nothing.
     */
    fun showNonComplianceWords() {
        if (!checkNetworkConnection(0)) {
            showNetworkErrorAlert({
                retryNonComplianceCheck()
            }, {
                ignoreRetry()
            })
            return
        }
        // Adds a space after each comma for display. For example, "alpha,beta,gamma" becomes
        // "alpha, beta, gamma".
        nonComplianceText = requireView().findViewById<TextView>(R.id.tvDetectedNonCompVal).text.toString().replace(",", ", ")
        showNonComplianceDialog()
    }

    /**
     * Only two request codes are handled, and each only with RESULT_OK. Code 125 rebinds the owner
     * section. Code 113 reloads the info only when the returned intent carries IsVersionUpdated =
     * true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 125) {
            bindOwnerInfo()
        } else if (requestCode == 113 && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("IsVersionUpdated", false) == true) {
                // Passes true, the same refresh value onUserDataLoaded uses.
                loadFileFolderInfo(true)
            }
        }
    }

    /**
     * The cast assumes the host activity is DashboardActivity, and any other host throws
     * ClassCastException. The bottom view is hidden while this fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    /**
     * mFragment points at this instance. A cached rootView is returned as is, so views and
     * listeners set up on the first pass survive when the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mFragment = this
        if (rootView == null) {
            // Inflated with attachToRoot false, because the fragment manager adds the returned
            // view to the container.
            rootView = inflater.inflate(R.layout.fragment_drive_detail_info, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root view is cached, so its views are set up only once
        if (!isLoaded) {
            // isTagChanged starts false for each fresh setup and is later set by onDataChanged.
            // onResume reads it.
            isTagChanged = false
            isLoaded = true
            // Five tag-text slots, indices 0 to 4. onDataChanged hides each of them before a
            // reload.
            tagViews[0] = requireView().findViewById(R.id.tvOne)
            tagViews[1] = requireView().findViewById(R.id.tvTwo)
            tagViews[2] = requireView().findViewById(R.id.tvThree)
            tagViews[3] = requireView().findViewById(R.id.tvFour)
            tagViews[4] = requireView().findViewById(R.id.tvFive)

            // Five icon slots matching tagViews index for index. onDataChanged hides each of them
            // together with its tag slot.
            iconViews[0] = requireView().findViewById(R.id.ivOne)
            iconViews[1] = requireView().findViewById(R.id.ivTwo)
            iconViews[2] = requireView().findViewById(R.id.ivThree)
            iconViews[3] = requireView().findViewById(R.id.ivFour)
            iconViews[4] = requireView().findViewById(R.id.ivFive)

            // "folderId" feeds both objectId, used for every request, and parentObjectId, used for
            // path lookup until the server supplies the real parent.
            arguments?.let {
                objectId = it.getString("folderId")
                memberId = it.getString("memberId")
                nonComplianceWords = it.getString("nonComplianceWordsData")
                // Defaults to 0. A value above 0 picks the shared-folder icon in
                // loadFileFolderInfo.
                sharedFolder = it.getInt("sharedFolder", 0)
                it.getBoolean("isFlcmPage", false)
                versionUpdate = it.getBoolean("versionUpdate", false)
                isOrCondition = it.getBoolean("isOrCondition", false)
                it.getBoolean("manage_link_hide", false)
                // -1 means no list position. onDataChanged reports a position back only when it is
                // 0 or more.
                itemPosition = it.getInt("itemPosition", -1)

                // Read only when present. The list is passed on unchanged to the change-retention
                // page.
                if (it.containsKey("retention_items")) retentionItems =
                    it.getSerializable("retention_items") as ArrayList<DriveItem>
                if (it.containsKey("request_type")) it.getString("request_type")
                // getInt defaults to 0 when the key is missing, and the value is forwarded with
                // the retention request.
                requestPos = it.getInt("request_pos")
                if (it.containsKey("from")) fromPage = it.getString("from")
                if (it.containsKey("pageName")) it.getString("pageName")
                if (it.containsKey("folderId")) parentObjectId = it.getString("folderId")
                if (it.containsKey("name")) it.getString("name")
                if (it.containsKey("parent")) it.getString("parent")
                // currentItem must be present for onPermissionClick, which asserts its drive
                // section code as non-null.
                if (it.containsKey("driveItem")) currentItem = it.getSerializable("driveItem") as DriveItem
                if (it.containsKey("driveDataModel")) parentItem = it.getSerializable("driveDataModel") as DriveItem
                it.getInt("request_pos")

                // When fromPage is set to anything other than "fileInfo", an "objid" argument is
                // required. Without it the non-null assertion throws.
                if (fromPage != null && fromPage != "fileInfo") {
                    val objid = it.getString("objid")!!
                    if (it.containsKey("onpstSectCd")) it.getString("onpstSectCd")
                    if (it.containsKey("maxAuthCd")) it.getString("maxAuthCd")
                }
            }

            // The non-compliance section is shown only when the caller passed the words. Otherwise
            // the whole row is hidden.
            if (nonComplianceWords != null)
                requireView().findViewById<TextView>(R.id.tvDetectedNonCompVal).text = nonComplianceWords
            else
                requireView().findViewById<RelativeLayout>(R.id.rlNonCom).visibility = View.GONE
            // isOrCondition is used throughout as the folder flag. It selects the title here, the
            // history label text, and whether the type row is shown.
            if (isOrCondition) {
                requireView().findViewById<TextView?>(R.id.folderName)?.text = getString(R.string.folder_history)
            } else {
                requireView().findViewById<TextView?>(R.id.folderName)?.text = getString(R.string.file_history)
            }
            // Chip layout for the tag list
            tagAdapter = TagListAdapter(tags, flag = null)
            tagAdapter = tagAdapter
            // A horizontal chip layout wraps tags onto new rows as needed, instead of giving one
            // tag per line.
            val manager = ChipsLayoutManager.newBuilder(context).setOrientation(ChipsLayoutManager.HORIZONTAL).build()

            // Set up recycler view with item decorations and layout manager
            requireView().findViewById<RecyclerView>(R.id.rvChipTag).addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.item_space), resources.getDimensionPixelOffset(R.dimen.item_space)))

            requireView().findViewById<RecyclerView>(R.id.rvChipTag).layoutManager = manager

            // Caps the pool at 10 recycled views each for view types 0 and 1.
            requireView().findViewById<RecyclerView>(R.id.rvChipTag).recycledViewPool.setMaxRecycledViews(0, 10)
            requireView().findViewById<RecyclerView>(R.id.rvChipTag).recycledViewPool.setMaxRecycledViews(1, 10)
            requireView().findViewById<RecyclerView>(R.id.rvChipTag).adapter = tagAdapter
            // The close icon on the non-compliance banner leaves the screen with a result.
            requireView().findViewById<ImageView>(R.id.ic_cancel).setOnClickListener {
                onNonComplianceCloseClick(it)
            }
            requireView().findViewById<TextView>(R.id.tvDetectedNonCompViewAll).setOnClickListener {
                onViewAllNonComplianceClick(it)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvChangeRention).setOnClickListener {
                onChangeRetentionClick(it)
            }

            requireView().findViewById<TextView>(R.id.expLbl).setOnClickListener {
                onExpirationInfoClick(it)
            }

            requireView().findViewById<TextView>(R.id.typePermission).setOnClickListener {
                onPermissionClick(it)
            }

            // The label under the location row is set to move_to_location after each load, and
            // this listener reacts to it.
            requireView().findViewById<AppCompatTextView>(R.id.tvLocationMore).setOnClickListener(LocationMoreClickListener(this))
            requireView().findViewById<TextView>(R.id.showMoreLbl).setOnClickListener {
                onRecentHistoryClick(it)
            }
            requireView().findViewById<TextView>(R.id.manageTagClick).setOnClickListener(ManageTagClickListener(this))
            requireView().findViewById<TextView>(R.id.addTagClick).setOnClickListener(TagOpenClickListener(this))
            // The tag icon and the add-tag text are shown and hidden together by
            // loadFileFolderInfo.
            requireView().findViewById<ImageView>(R.id.tagIcon).setOnClickListener(ActionClickListener(this))

            requireView().findViewById<ConstraintLayout>(R.id.clShared).setOnClickListener(ShareClickListener(this))

            requireView().findViewById<TextView>(R.id.allVersionClick).setOnClickListener {
                onAllVersionClick(it)
            }
            // Both view models are scoped to this fragment and created only on the first pass.
            // Every request below goes through viewModel.
            viewModel = ViewModelProvider(this).get(DriveApiViewModel::class.java)
            operationViewModel = ViewModelProvider(this).get(DriveOperationViewModel::class.java)

            // Registered once, because it sits inside the isLoaded block. A true value reloads the
            // info with refresh.
            operationViewModel?.successFlag?.observe(this) { value ->
                onUserDataLoaded(value)
            }

            // Results posted by other screens arrive here. onDataChanged acts only on intents that
            // carry "requestData" with the value 12.
            operationViewModel?.intentResult?.observe(this) { value ->
                onDataChanged(value)
            }

            // Recent history is fetched only on the first pass. The info request below runs on
            // every view creation.
            loadRecentHistory()
            requireView().findViewById<TextView>(R.id.manageTagClick).isEnabled = true
        }
        // Passes false. The refresh value passed here is handed on to the offline retry.
        loadFileFolderInfo(false)
    }

    /**
     * Fetches the item's info and binds every section of the sheet from one response. refreshCall
     * is handed to the offline retry, so a retry repeats the same call.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadFileFolderInfo(refreshCall: Boolean) {
        if (!checkNetworkConnection(0)) {
            showNetworkErrorAlert({
                reloadFileFolderInfo(refreshCall)
            }, {
                ignoreDismiss()
            })
            return
        }
        showGenericProgress(true)
        viewModel.getFileFolderInfo(objectId, memberId).observe(this@DriveDetailInfoFragment) { apiResponse ->
            hideGenericProgress()
            // The numeric code is turned into a string and mapped to three outcomes: success binds
            // the sheet, forbidden closes the screen, and anything else shows the no-data layout.
            when (NetworkResult.fromResultCode(apiResponse.resultCode.toString())) {
                NetworkResult.SUCCESS -> {
                    // The scroll view is revealed only once data arrived, so a failed first load
                    // leaves the content hidden.
                    view?.findViewById<CustomNestedScrollView?>(R.id.nestedScrollView)?.visibility = View.VISIBLE
                    (apiResponse.data as FileFolderInfo?)?.let { data ->
                        view?.findViewById<TextView?>(R.id.permissionVal)?.text = when (data.authCd) {
                            "U80OWN" -> getString(R.string.owner)
                            "U70SHARE" -> getString(R.string.share)
                            "U20VIEW" -> getString(R.string.can_view)
                            "U60EDIT" -> getString(R.string.can_edit)
                            "U40COPY" -> getString(R.string.can_copy)
                            else -> getString(R.string.can_view)
                        }

                        // The server's parent folder id replaces the argument value, so later path
                        // lookups use it. authCode keeps the raw permission code.
                        parentObjectId = data.onpstFolderId
                        val folderName = data.onpstFolderNm
                        authCode = data.authCd
                        val folderPath = data.onpstFolderPathVal
                        view?.findViewById<TextView?>(R.id.tvFName)?.text = data.objtNm
                        // Passes 2, the localized see-more label, and a handler that receives the
                        // full info object.
                        view?.findViewById<TextView?>(R.id.tvFName)?.addSeeMore(2, getString(R.string.see_more_text), InfoClickHandler(data, this@DriveDetailInfoFragment))
                        // Keeps the text between the leading backslash and the last one, joined by
                        // " > ". For example, "\My files\Docs\a.txt" gives "My files > Docs". A
                        // path with no backslash after the first character gives an empty location.
                        pathName = data.pathValNm
                        pathName = pathName?.let { path ->
                            if (path.lastIndexOf('\\') > 0) path.substring(1, path.lastIndexOf('\\')) else ""
                        }?.replace("\\", " > ")
                        // Shows the formatted path, for example "My files > Docs". A file whose
                        // path has no later backslash shows an empty location.
                        view?.findViewById<TextView?>(R.id.locationVal)?.text = pathName
                        requireView().findViewById<AppCompatTextView>(R.id.tvLocationMore).text = getString(R.string.move_to_location)

                        view?.findViewById<TextView?>(R.id.locationVal)?.addSeeMore(2, getString(R.string.see_more_text), LocationInfoClickHandler(data, this@DriveDetailInfoFragment))
                        // Folders hide both the type label and its value. Files show the
                        // extension.
                        if (!isOrCondition) {
                            view?.findViewById<TextView?>(R.id.typeVal)?.text = (
                                (data.objtNm ?: "").let { name ->
                                    val dotIndex = name.lastIndexOf('.')
                                    // dotIndex > 0 skips names that start with a dot, and dotIndex
                                    // < length - 1 skips names that end with a dot. For example,
                                    // "Report.PDF" gives "pdf", while ".env" and "draft." give "".
                                    if (dotIndex > 0 && dotIndex < name.length - 1) name.substring(dotIndex + 1).lowercase(Locale.getDefault()) else ""
                                }
                            )
                        } else {
                            view?.findViewById<TextView?>(R.id.typeVal)?.visibility = View.GONE
                            view?.findViewById<TextView?>(R.id.typeLbl)?.visibility = View.GONE
                        }
                        // Lower-case extension after the last dot, or empty
                        val fileName = (data.objtNm ?: "").let { name ->
                            val dotIndex = name.lastIndexOf('.')
                            // Locale.ROOT keeps the icon lookup key the same whatever the device
                            // language, unlike the default-locale value shown above.
                            if (dotIndex > 0 && dotIndex < name.length - 1) name.substring(dotIndex + 1).lowercase(Locale.ROOT) else ""
                        }
                        // Exact, case-sensitive comparisons. An item whose code is neither "FILE"
                        // nor "FOLDER" keeps its default icon.
                        val fileType = data.objtSectCd.equals("FILE")
                        val folderType = data.objtSectCd.equals("FOLDER")
                        val systemFolder = data.onpstSectCd == "SYSTFOLDER"
                        // Files get an image resource chosen by extension. The folder branches set
                        // a background resource instead.
                        if (fileType) view?.findViewById<ImageView?>(R.id.folderIcon)?.setImageResource(DriveListHelper.getFileIconRes(fileName))
                        else if (folderType) {
                            // System folders take priority over the shared-folder count.
                            // sharedFolder must be non-null here.
                            if (systemFolder) {
                                view?.findViewById<ImageView?>(R.id.folderIcon)?.setBackgroundResource(R.drawable.ic_folder_system)
                            } else {
                                if (sharedFolder!! > 0) {
                                    view?.findViewById<ImageView?>(R.id.folderIcon)?.setBackgroundResource(R.drawable.ic_folder_share)
                                } else {
                                    view?.findViewById<ImageView?>(R.id.folderIcon)?.setBackgroundResource(R.drawable.folder)
                                }
                            }
                        }
                        // With no expiration timestamp, the whole expiration row is hidden.
                        // Otherwise both expirationDate and the visible text use the "yyyy-MM-dd
                        // HH:mm" pattern.
                        if (data.objtExpiredDt != null) {
                            expirationDate = DateUtil.formatTimestamp(data.objtExpiredDt, "yyyy-MM-dd HH:mm")
                            requireView().findViewById<TextView>(R.id.expVal).text = DateUtil.formatTimestamp(data.objtExpiredDt, "yyyy-MM-dd HH:mm")
                            // The change-retention button is hidden in three cases: the owner's
                            // user section code is "S" (ignoring case), the current item's
                            // expiration request is PROCESSING, or the path contains the literal
                            // "Shared files". Otherwise it is shown.
                            if (data.filePOwnerUserMap?.userSectCd.equals("S", true)) {
                                view?.findViewById<AppCompatTextView?>(R.id.tvChangeRention)?.visibility = View.GONE
                            } else {
                                if (!data.filePOwnerUserMap?.userSectCd.equals("S", true) && (currentItem?.config?.drive?.expirationRequestStateCode?.let { state ->
                                        state.equals("PROCESSING", true)
                                    } == true)
                                ) {
                                    view?.findViewById<AppCompatTextView?>(R.id.tvChangeRention)?.visibility = View.GONE
                                } else if (data.pathValNm?.contains("Shared files")!!) {
                                    view?.findViewById<AppCompatTextView?>(R.id.tvChangeRention)?.visibility = View.GONE
                                } else
                                    view?.findViewById<AppCompatTextView?>(R.id.tvChangeRention)?.visibility = View.VISIBLE
                            }
                        } else {
                            view?.findViewById<RelativeLayout?>(R.id.rlExpirationInfo)?.visibility = View.GONE
                        }

                        // Files show the version row and the size. A zero size is written directly
                        // as "0.00 KB" rather than passed to formatFileSize. fileSize must be
                        // non-null.
                        if (fileType) {
                            view?.findViewById<RelativeLayout?>(R.id.rlVersion)?.visibility = View.VISIBLE
                            view?.findViewById<TextView?>(R.id.tvVersion)?.text = data.fileVerSno.toString()
                            if (data.fileSize!! == 0L) view?.findViewById<TextView?>(R.id.sizeVal)?.text = "0.00 KB"
                            else view?.findViewById<TextView?>(R.id.sizeVal)?.text = DriveListHelper.formatFileSize(data.fileSize!!)
                        } else {
                            // Folders use the totals from this response when present. Otherwise a
                            // separate size request is made.
                            if (data.totalInfoMap != null) {
                                showFolderSize(data.totalInfoMap)
                            } else {
                                loadFolderSize()
                            }
                        }

                        val tagInfoVal = data.tagInfoVal
                        //Tag Related
                        tags.clear()
                        // The share policy decides the controls. When tags are allowed, manage
                        // shows if tags exist and add shows if not. When tags are not allowed, all
                        // controls are hidden, and the whole tag row is hidden if there are no
                        // tags.
                        if (data.sharePolicy?.setTag == true) {
                            if (!TextUtils.isEmpty(tagInfoVal)) {
                                // Splits on commas and trims each part. For example, "work,
                                // urgent" gives the chips "work" and "urgent".
                                tags.addAll(tagInfoVal!!.split(",").map { it.trim() })
                                view?.findViewById<RecyclerView?>(R.id.rvChipTag)?.adapter?.notifyDataSetChanged()
                                if (tags.size > 0) {
                                    view?.findViewById<TextView?>(R.id.manageTagClick)?.isEnabled = true
                                    view?.findViewById<TextView?>(R.id.manageTagClick)?.visibility = View.VISIBLE
                                    view?.findViewById<TextView?>(R.id.addTagClick)?.visibility = View.GONE
                                    view?.findViewById<ImageView?>(R.id.tagIcon)?.visibility = View.GONE
                                } else {
                                    view?.findViewById<TextView?>(R.id.manageTagClick)?.visibility = View.GONE
                                    view?.findViewById<TextView?>(R.id.addTagClick)?.visibility = View.VISIBLE
                                    view?.findViewById<ImageView?>(R.id.tagIcon)?.visibility = View.VISIBLE
                                }
                            } else {
                                view?.findViewById<TextView?>(R.id.manageTagClick)?.visibility = View.GONE
                                view?.findViewById<TextView?>(R.id.addTagClick)?.visibility = View.VISIBLE
                                view?.findViewById<ImageView?>(R.id.tagIcon)?.visibility = View.VISIBLE
                            }
                        } else {
                            if (!TextUtils.isEmpty(tagInfoVal)) {
                                tags.addAll(tagInfoVal!!.split(",").map { it.trim() })
                                view?.findViewById<RecyclerView?>(R.id.rvChipTag)?.adapter?.notifyDataSetChanged()
                                if (tags.size > 0) {
                                    // Tags stay visible as chips, but manage, add and the tag icon
                                    // are hidden and manage is disabled.
                                    view?.findViewById<TextView?>(R.id.manageTagClick)?.isEnabled = false
                                    view?.findViewById<TextView?>(R.id.manageTagClick)?.visibility = View.GONE
                                    view?.findViewById<TextView?>(R.id.addTagClick)?.visibility = View.GONE
                                    view?.findViewById<ImageView?>(R.id.tagIcon)?.visibility = View.GONE
                                }
                            } else {
                                view?.findViewById<TextView?>(R.id.manageTagClick)?.isEnabled = false
                                view?.findViewById<TextView?>(R.id.manageTagClick)?.visibility = View.GONE
                                view?.findViewById<TextView?>(R.id.addTagClick)?.visibility = View.GONE
                                view?.findViewById<ImageView?>(R.id.tagIcon)?.visibility = View.GONE
                                view?.findViewById<RelativeLayout?>(R.id.rlTag)?.visibility = View.GONE
                            }
                        }

                        // Refreshes the adapter held in tagAdapter, whatever branch ran above.
                        tagAdapter.notifyDataSetChanged()

                        val shareTgtList: List<ShareTarget>?
                        if (data.onpstSectCd.equals("SYSTFOLDER")) {
                            val filePOwnerUserMap = data.filePOwnerUserMap
                            val ownerName = if (filePOwnerUserMap != null && !filePOwnerUserMap.userLangCdNm.isNullOrBlank()) {
                                filePOwnerUserMap.userLangCdNm
                            } else {
                                ""
                            }
                            view?.findViewById<TextView?>(R.id.ownerName)?.text = ownerName
                            // A plain float is read as sp by TextView.setTextSize, so this is
                            // 14sp.
                            view?.findViewById<TextView?>(R.id.ownerName)?.textSize = 14f
                            view?.findViewById<TextView?>(R.id.ownerName)?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(), if (UiUtils.isDarkModeEnabled(requireActivity())) R.color.color_a5a5a5 else R.color.cellwe_font_black_60_color
                                )
                            )

                            view?.findViewById<FrameLayout?>(R.id.profilePicFl)?.visibility = View.GONE
                            view?.findViewById<TextView?>(R.id.ownerRole)?.visibility = View.GONE
                            if (filePOwnerUserMap?.userLangCdNm.isNullOrEmpty()) {
                                view?.findViewById<TextView?>(R.id.ownerRole)?.visibility = View.GONE
                            }
                            shareTgtList = data.shareTgtList
                        } else {
                            // owner must be set before bindOwnerInfo, which onActivityResult also
                            // calls after request 125.
                            owner = data.filePOwnerUserMap
                            bindOwnerInfo()
                            // Filter out owner from shared targets
                            shareTgtList = data.shareTgtList?.filter { shareTarget ->
                                shareTarget.objtShareTgtId!! != data.filePOwnerUserMap?.userId!!
                            }
                        }
                        // A null list becomes empty, so the count below is never null.
                        shareTargets = shareTgtList ?: emptyList()

                        val shared = shareTargets?.size
                        // Five avatars at most. For more than five, the first five are bound plus
                        // a "+ N" count, so 8 targets give "+ 3". Exactly five hides the count
                        // without freeing its space. Fewer are bound from the last index down to
                        // 0.
                        if (shared != 0) {
                            view?.findViewById<ConstraintLayout?>(R.id.clShared)?.visibility = View.VISIBLE
                            view?.findViewById<TextView?>(R.id.sharedLbl)?.visibility = View.VISIBLE
                            val sharedEqualsToFive = shared == 5
                            if ((shared!! >= 5) && !sharedEqualsToFive) {
                                (0 until 5).forEach { pos -> bindShareTarget(pos, shareTargets!![pos]) }
                                view?.findViewById<TextView?>(R.id.tvShareWithCount)?.visibility = View.VISIBLE
                                view?.findViewById<TextView?>(R.id.tvShareWithCount)?.text = "+ ${shareTargets!!.size.minus(5)}"
                            } else {
                                if (shareTargets!!.size == 5) {
                                    view?.findViewById<TextView?>(R.id.tvShareWithCount)?.visibility = View.INVISIBLE
                                }

                                for (i in (shareTargets!!.size - 1) downTo 0) {
                                    bindShareTarget(i, shareTargets!![i])
                                }
                            }
                        } else {
                            // With no share targets, the row is removed and a "no shared people"
                            // text is shown instead.
                            view?.findViewById<ConstraintLayout?>(R.id.clShared)?.visibility = View.GONE
                            view?.findViewById<TextView?>(R.id.tvNoSharedPeople)?.visibility = View.VISIBLE
                        }
                        when {
                            // The name shown is the owner's English name, then the status-change
                            // user's, then empty. The same name follows both the created and the
                            // modified dates.
                            data.filePOwnerUserMap?.userEngNm != null -> data.filePOwnerUserMap?.userEngNm!!
                            data.objtStatChgUserMap?.userEngNm != null -> data.objtStatChgUserMap?.userEngNm!!
                            else -> ""
                        }.also { userName ->
                            requireView().findViewById<TextView>(R.id.createdName).text = "${
                                DateUtil.formatTimestamp(data.objtRegDt!!, "yyyy-MM-dd HH:mm")
                            }, $userName"
                            // Without a status-change timestamp, the modified label and its value
                            // are both hidden.
                            if (data.objtStatChgDt != null) view?.findViewById<TextView?>(R.id.tvModifiedOn)?.text = "${
                                DateUtil.formatTimestamp(data.objtStatChgDt, "yyyy-MM-dd HH:mm")
                            }, $userName"
                            else {
                                view?.findViewById<TextView?>(R.id.tvModifiedOn)?.visibility = View.GONE
                                view?.findViewById<TextView?>(R.id.modifiedLbl)?.visibility = View.GONE
                            }
                        }
                    }

                }

                // Forbidden shows a message whose handler leaves the screen with a result,
                // whatever position is passed to it.
                NetworkResult.FORBIDDEN -> {
                    showAlertDialog(
                        message = getString(R.string.IOFFICE_FORBIDDEN), positive = null, actionHandler = object : ActionHandler {
                            override fun performAction(position: Int) {
                                finishWithResult()
                            }
                        })
                }

                else -> {
                    // Other codes reveal the no-data layout and then report the code.
                    requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.VISIBLE
                    showApiError(apiResponse.resultCode, null)
                }
            }
        }
    }

    override fun onNetworkResult(response: NetworkModel<AppData>) {

    }

    /**
     * A pending tag change posts true to successFlag. onUserDataLoaded then reloads the info with
     * refresh.
     */
    override fun onResume() {
        super.onResume()
        if (isTagChanged == true) {
            operationViewModel?.postSuccessFlag(true)
        }
    }

    companion object {
        const val TAG = "DriveDetailInfoFragment"
    }

    /**
     * Dropping rootView makes the next onCreateView inflate a new layout.
     */
    override fun onDetach() {
        super.onDetach()
        rootView = null
    }

    /**
     * Leaves the screen with a result, the same way the forbidden dialog does.
     */
    private fun onNonComplianceCloseClick(it: View) {
        finishWithResult()
    }

    private fun onViewAllNonComplianceClick(it: View) {
        showNonComplianceWords()

    }


    /**
     * The bundle uses the same keys onViewCreated reads: request type "expiration", the retention
     * items, and the request position.
     */
    private fun onChangeRetentionClick(it: View) {
        val bundle = Bundle().apply {
            putString("request_type", "expiration")
            putSerializable("retention_items", retentionItems)
            putInt("request_pos", requestPos)
        }
        navigateFragmentPage(R.id.destChangeRetentionRequestException, bundle)
    }

    /**
     * An information-only dialog. Its handler takes no action.
     */
    private fun onExpirationInfoClick(it: View) {
        showAlertDialog(
            "",
            getString(R.string.file_rention_period_message),
            "",
            getString(R.string.Ok),
            object : ActionHandler {
                override fun performAction(position: Int) {
                }

            }
        )
    }


    /**
     * Taps are ignored while checkClickState rejects the current alreadyClicked state. 500 ms
     * after navigating, a reset posted on the same view clears alreadyClicked for the next tap.
     */
    private fun onPermissionClick(it: View) {
        if (!checkClickState(alreadyClicked)) return
        // currentItem and its drive section code must be non-null. Anything other than "FOLDER"
        // (ignoring case) is treated as a file.
        val objtSectCd = currentItem?.drive?.objtSectCd!!
        val isFile = !objtSectCd.equals("FOLDER", true)
        val bundle = Bundle().apply {
            putBoolean("is_file", isFile)
            // The list always holds the single currentItem, so the count passed is 1.
            putInt("objst_count", listOf(currentItem).size)
        }
        navigateFragmentPage(R.id.destAuthorityInfo, bundle)
        it.postDelayed({
            resetChangeRetentionClickState()
        }, 500L)
    }

    /**
     * Uses the same tap guard, with a 500 ms reset. objectId is passed under Intent.EXTRA_TEXT,
     * memberId under the literal key "{id}", and the folder flag as a boolean.
     */
    private fun onRecentHistoryClick(it: View) {
        if (!checkClickState(alreadyClicked)) return
        val bundle = Bundle().apply {
            putString(Intent.EXTRA_TEXT, objectId)
            putString("{id}", memberId)
            putBoolean("folder", isOrCondition)
        }
        (context as DashboardActivity).navigateTo(R.id.recentHistoryFragment, bundle)
        it.postDelayed({
            resetExpirationClickState()
        }, 500L)
    }

    /**
     * Opens the version list with the versionUpdate argument. A version change there comes back
     * through request code 113.
     */
    private fun onAllVersionClick(it: View) {
        if (!checkClickState(alreadyClicked)) return
        openItemVersionHistory(objectId, versionUpdate, memberId)
        it.postDelayed({
            resetClickState()
        }, 500L)
    }

    /**
     * The retry helpers re-run the method that showed the offline alert, so a retry repeats the
     * full check.
     */
    private fun retryNonComplianceCheck() {
        showNonComplianceWords()
    }

    private fun retryRecentHistory() {
        loadRecentHistory()
    }

    private fun reloadFileFolderInfo(refreshCall: Boolean) {
        loadFileFolderInfo(refreshCall)
    }

    private fun retryNonComplianceDialog() {
        showNonComplianceDialog()
    }

    /**
     * No-op cancel handlers, so dismissing these alerts leaves the screen as it is.
     */
    private fun ignoreCancel() {}
    private fun ignoreDismiss() {}
    private fun ignoreRetry() {}
    /** The newest history entry: who acted on this folder or file ("Alice | Folder"). */
    private fun getDriveInfoLabel(isFolder: Boolean, entries: ArrayList<RecentActivityData>): String =
        entries[0].evtReqstrNm + " | " + getString(if (isFolder) R.string.folder else R.string.file)

    /**
     * Used as the cancel action of the recent-history offline alert.
     */
    fun finishScreen() {
        finish()
    }
    /**
     * All three reset helpers clear the same alreadyClicked flag shared by the guarded click
     * handlers.
     */
    private fun resetChangeRetentionClickState() {
        alreadyClicked = false
    }

    /**
     * manage-tag is re-enabled whatever the value. Only true triggers a reload.
     */
    private fun onUserDataLoaded(value: Boolean?) {
        view?.findViewById<TextView?>(R.id.manageTagClick)?.isEnabled = true
        if (value == true) {
            loadFileFolderInfo(true)
        }
    }

    /**
     * Only requestData 12 is handled, and only while the fragment is added. Any other value, or an
     * intent without "requestData", is ignored.
     */
    private fun onDataChanged(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra("requestData")) {
                val requestData = intent.getIntExtra("requestData", 0)
                when (requestData) {
                    12 -> {
                        if (isAdded) {
                            // If the logged-in user removed themselves, the screen closes. When a
                            // list position was supplied, a new intent carrying only itemPosition
                            // is posted to the same LiveData. That intent has no "requestData"
                            // extra, so this handler ignores it.
                            if (intent.hasExtra("removed_logged_in_user") && intent.getBooleanExtra(
                                    "removed_logged_in_user", false
                                )
                            ) {
                                finish()
                                // A null or -1 itemPosition means no position was passed in, and
                                // nothing is posted.
                                if ((itemPosition ?: -1) >= 0) {
                                    val resultIntent = Intent().apply {
                                        putExtra("itemPosition", itemPosition)
                                    }.also { operationViewModel?.intentResult?.postValue(it) }
                                }
                            } else {
                                // Otherwise the change is recorded for onResume. The share count
                                // and the five tag and icon slots are hidden, and the info is
                                // reloaded to rebuild them.
                                isTagChanged = true
                                requireView().findViewById<CustomNestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                                view?.findViewById<TextView?>(R.id.tvShareWithCount)?.visibility = View.INVISIBLE
                                for (index in tagViews.indices) {
                                    tagViews[index]?.visibility = View.INVISIBLE
                                    iconViews[index]?.visibility = View.INVISIBLE
                                }
                                loadFileFolderInfo(false)

                            }
                        }
                    }
                }
            }
        }
    }

    private fun resetClickState() {
        alreadyClicked = false
    }
    fun resetExpirationClickState() {
        alreadyClicked = false
    }

}
