package app.download.ui

import android.annotation.SuppressLint
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.res.view.ids.ViewIds
import app.drive.list.TagListAdapter
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.callback.ApiErrorCallback
import app.data.repository.DriveSearchApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.toast.ToastHelper
import app.device.identity.DriveListHelper
import app.media.files.ImageFileHelper
import app.upload.progress.AppLogger
import com.bumptech.glide.Glide
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItemSize
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.common.User
import java.util.Locale
import app.media.files.setInitial

/**
 * Base Class for Details page
 * */
abstract class DriveDetailBaseFragment : DriveBaseFragment() {

    /** Drive API model to request the data from server */
    lateinit var viewModel: DriveApiViewModel

    /** Drive operation model to update the operation from any screens */
    var operationViewModel: DriveOperationViewModel? = null

    /** [DriveItem] Object - Holding the screen/fragment intent data */
    var currentItem: DriveItem? = null

    /** [DriveItem] Object - Holding the screen/fragment intent data */
    var parentItem: DriveItem? = null

    /** [ShareTarget] for the file/folder */
    var shareTargets: List<ShareTarget> = emptyList()

    /** Data holder - Whether a success flag is posted when this page finishes */
    var isRefreshNeeded: Boolean = false

    /**
     * Stays false unless set from outside; nothing in this class reads it.
     */
    var isSelfOwned: Boolean = false

    var isExpired: Boolean = false

    var selectedCount: Int = 0

    var itemPosition: Int? = 0

    var objectName: String? = null

    /** Data holder - selected file/folder id */
    var objectId: String? = ""

    /** Data holder - id passed to the tags page as "onpstId" */
    var parentObjectId: String? = ""

    var folderPath: String? = null

    /** Data holder - text shown in the location info dialog */
    var folderName: String? = null

    var tagName: String? = null

    var isLoaded: Boolean = false

    // Tag properties
    var tagText: String? = ""
    var tagValue: String? = ""
    /**
     * Five slots: bindShareTarget accepts an index from 0 to 4 only. Empty slots are skipped by
     * the null-safe calls.
     */
    var tagViews = arrayOfNulls<TextView>(5)
    var iconViews = arrayOfNulls<ImageView>(5)
    var tagPlaceHolder: String? = ""
    /** Data holder - owner of the selected file/folder */
    var owner: User? = null

    /** Views already looked up in this fragment's view, keyed by id */
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    var tags = ArrayList<String>()

    /** Adapter showing the tag list */
    lateinit var tagAdapter: TagListAdapter

    var tagList = ArrayList<DriveItem>()
    var maxTagLength = -1

    var rootView: View? = null
    var bottomSheet: BottomSheetDialog? = null

    // What the detail screens were opened with and what they read back from the server.
    var memberId: String? = null
    var pathName: String? = null
    var fromPage: String? = null
    var authCode: String? = null
    var nonComplianceWords: String? = null
    var nonComplianceText: String? = null
    var noncomplianceDialog: BottomSheetDialog? = null
    var sharedFolder: Int? = 0
    var versionUpdate: Boolean = false
    var isOrCondition: Boolean = false
    var retentionItems: ArrayList<DriveItem>? = null
    var requestPos: Int = 0
    var expirationDate: String? = null

    /**
     * Fetches and displays the folder size.
     *
     * This function triggers a network request to get folder size and handles the response.
     * If the response is successful, it calls [showFolderSize] to display the size information.
     * Otherwise the error is handed to [handleApiError].
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadFolderSize() {
        // Fails early when the view model has not been set yet
        viewModel
        // Each call makes a new LiveData and observer, so a retry never reuses the earlier
        // response.
        val result = MutableLiveData<ApiResponse<DriveItemSize>>()
        DriveSearchApiCaller.enqueue(
            ApiClientFactory.createApi()
                .getFolderSize(objectId), result
        )
        // The observer is bound to the fragment's lifecycle rather than the view's, which is why
        // the lint check is suppressed above.
        result.observe(this) { response ->
            if (response.resultCode == 200) {
                // Only result code 200 counts as success. Any other code, including null, goes to
                // the error path.
                showFolderSize(response.data)
            } else {
                handleApiError(response.resultCode, object : ApiErrorCallback {
                    override fun retry() {
                        // A retry sends the request again with the current objectId.
                        loadFolderSize()
                    }

                    // On dismiss the size row falls back to "0.00 KB", so it never keeps stale
                    // text.
                    override fun dismiss() {
                        if (response.message != null) {
                            ToastHelper.showToast(context, response.message)
                        }
                        (`_$_findCachedViewById`(ViewIds.sizeVal) as TextView).text = "0.00 KB"
                    }
                }
                )
            }
        }
    }

    /**
     * Handles the API error by showing an appropriate error dialog.
     *
     * If there is a network connection, it handles the error using [ApiErrorHandler].
     * Otherwise, it shows a network error alert with retry option.
     *
     * @param code The result code of the failed request.
     * @param callback An instance of [ApiErrorCallback] to handle retry or dismiss actions.
     */
    fun handleApiError(code: Int?, callback: ApiErrorCallback) {
        // When offline, retry runs this same check again before any API handling, and dismiss does
        // nothing. A null code reaches the handler as the text "null".
        if (checkNetworkConnection(0)) ApiErrorHandler
            .handleApiError(code.toString(), callback) else showNetworkErrorAlert(
            { handleApiError(code, callback) },
            {},
        )
    }

    /**
     * Displays the folder size information in the corresponding view.
     *
     * Based on the total size, folder count, and file count, it formats the folder size
     * and displays it in the UI.
     *
     * @param driveItemSize The size data of the folder, or null if the data is unavailable.
     */
    fun showFolderSize(driveItemSize: DriveItemSize?) {
        // Example: totalSize 2048, folderCnt 1, fileCnt 3 gives "<formatted> (2048
        // <bytes>)\n<sub_folders> 1, <sub_files> 3". A size of zero shows only the counts line. A
        // negative size shows "0.00 KB". A null item leaves the view as it is.
        var totalFolderSize: String?
        driveItemSize?.let { itemSize ->
            if (itemSize.totalSize > 0) {
                val size: String = DriveListHelper.formatFileSize(itemSize.totalSize)
                totalFolderSize = size + " (" + itemSize.totalSize + " " + getString(R.string.bytes) + ")"
                totalFolderSize += "\n" + getString(R.string.sub_folders) + " " + itemSize.folderCnt + ", " + getString(R.string.sub_files) + " " + itemSize.fileCnt
                (`_$_findCachedViewById`(ViewIds.sizeVal) as TextView).text = totalFolderSize
            } else if (itemSize.totalSize == 0L) {
                totalFolderSize =
                    getString(R.string.sub_folders) + " " + itemSize.folderCnt + ", " + getString(R.string.sub_files) + " " + itemSize.fileCnt
                (`_$_findCachedViewById`(ViewIds.sizeVal) as TextView).text = totalFolderSize
            } else (`_$_findCachedViewById`(ViewIds.sizeVal) as TextView).text = "0.00 KB"
        }
    }

    /**
     * Binds data from a ShareTarget object to the corresponding tag view.
     *
     * This function sets the visibility of the specified tag view, sets its tag to the uppercase
     * value of the ShareTarget's name, and updates the corresponding icon view based on available data
     * such as profile image or organization type.
     *
     * @param index The index of the tag view to be updated.
     * @param item The ShareTarget object containing the data to be bound to the view.
     */
    fun bindShareTarget(index: Int, item: ShareTarget) {
        // The index must be within 0..4, or the array access throws.
        tagViews[index]?.visibility = View.VISIBLE
        // A null name becomes an empty tag. Uppercasing uses the device's default locale.
        tagViews[index]?.tag = item.objtShareTgtNm.orEmpty().uppercase(Locale.getDefault())
        tagViews[index]?.setInitial(true)

        if (TextUtils.isEmpty(item.objtShareTgtPhotoFilePathVal)) {
            // With no photo, a null section code throws here. Codes other than "D" (case ignored)
            // leave the icon's visibility unchanged.
            if (item.objtShareTgtSectCd!!.equals("D", true)) {
                iconViews[index]?.visibility = View.VISIBLE
                iconViews[index]?.let { icon ->
                    Glide.with(this).load(R.drawable.ic_body_organization).into(icon)
                }
            }
        } else {
            // With a photo, "D" (case ignored) loads the image as a group, and the target id is
            // the request key.
            iconViews[index]?.visibility = View.VISIBLE
            iconViews[index]?.let { icon ->
                with(ImageFileHelper) {
                    icon.loadProfileImage(
                        profileId = item.objtShareTgtPhotoFilePathVal,
                        onpstId = item.objtShareTgtId,
                        isTeam = item.objtShareTgtSectCd!!.equals("D", true),
                    )
                }
            }
        }
    }

    /**
     * Finishes the activity and posts a success result if refreshing is needed.
     *
     * This function closes the activity by calling `finish()` and checks if a refresh is required.
     * If the `isRefreshNeeded` flag is true, it posts a success flag using the `operationViewModel`.
     */
    fun finishWithResult() {
        // The activity finishes first, and the success flag is posted afterwards. Nothing is
        // posted when operationViewModel is null.
        finish()
        if (isRefreshNeeded) {
            operationViewModel?.postSuccessFlag(true)
        }
    }

    /**
     * Opens the tag page for the current item. The bundle key names must match the ones read by
     * destDriveItemTags.
     */
    fun openTagsPage() {
        val bundle = Bundle()
        bundle.putString("objtId", objectId)
        bundle.putString("onpstId", parentObjectId)
        bundle.putStringArrayList("tags", tags)
        navigateFragmentPage(R.id.destDriveItemTags, bundle)
        // sessionKey is set only after the navigation call.
        BaseApplication.sessionKey = getString(R.string.add_tag)
    }


    /** Binding the owner information */
    fun bindOwnerInfo() {
        // Does nothing when owner is null. Views missing from the layout are skipped by the
        // null-safe casts.
        owner?.let {
            AppLogger.error("DriveDetailInfoFragment", "owner Data is $owner")
            // A null or blank English name is shown as an empty string.
            val ownerName = owner?.userEngNm.let { nm -> if (!nm.isNullOrBlank()) owner?.userEngNm else "" }
            (`_$_findCachedViewById`(ViewIds.ownerName) as TextView?)?.text = ownerName
            `_$_findCachedViewById`(ViewIds.tvInitial)?.tag = ownerName
            (`_$_findCachedViewById`(ViewIds.tvInitial) as TextView?)?.setInitial()
            // With no photo path, the icon's visibility is left as it is.
            if (!TextUtils.isEmpty(owner!!.userPhotoFilePathVal)) {
                `_$_findCachedViewById`(ViewIds.ownerIcon)?.visibility = View.VISIBLE
                (`_$_findCachedViewById`(ViewIds.ownerIcon) as ImageView?)?.let { icon ->
                    with(ImageFileHelper) {
                        icon.loadProfileImage(profileId = owner?.userPhotoFilePathVal, onpstId = owner?.userId, cornerRadius = 0f)
                    }
                }
            }
            // The role reads "company | department", or just the department when the company name
            // is null or empty.
            if (owner?.userCopEngNm.isNullOrEmpty()) {
                (`_$_findCachedViewById`(ViewIds.ownerRole) as TextView?)?.text = owner!!.deptEngNm
            } else {

                (`_$_findCachedViewById`(ViewIds.ownerRole) as TextView?)?.text = owner?.userCopEngNm + " | " + owner?.deptEngNm

            }
            // Clicking any owner view opens that user's profile
            val userId = owner!!.userId
            // userId is checked only at click time, so an owner without an id throws on tap. The
            // name passed along is whatever the name view shows at that moment.
            val listener = View.OnClickListener {
                openUserProfilePage(userId!!, (`_$_findCachedViewById`(ViewIds.ownerName) as TextView).text.toString())
            }
            `_$_findCachedViewById`(ViewIds.tvInitial)?.setOnClickListener(listener)
            `_$_findCachedViewById`(ViewIds.ownerName)?.setOnClickListener(listener)
            `_$_findCachedViewById`(ViewIds.ownerRole)?.setOnClickListener(listener)
            `_$_findCachedViewById`(ViewIds.ownerIcon)?.setOnClickListener(listener)

        }
    }

    /**
     * The host must be a DashboardActivity, or this cast throws. Navigation there is turned off
     * while this page is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).apply { setBottomNavEnabled(false) }
    }

    override fun onDetach() {
        super.onDetach()
        (activity as? DashboardActivity)?.setBottomNavEnabled(true)
    }

    override fun `_$_clearFindViewByIdCache`() {
        cachedViews.clear()
    }

    /**
     * Returns null before the view exists or when the id is absent. Misses are not cached, so a
     * later call looks again.
     */
    override fun `_$_findCachedViewById`(id: Int): View? {
        var cached = cachedViews[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id) ?: return null
            cachedViews[id] = cached
        }
        return cached
    }

    /**
     * The cache is cleared after the view is torn down, so views from the old hierarchy are never
     * returned once a new view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        `_$_clearFindViewByIdCache`()
    }

}
