/*
 * Supplies shared dashboard behaviour on top of AbstractBaseDashBoardActivity: it resolves a
 * pending app link, turns picked or cropped files into uploads, draws the bottom bar and runs the
 * More popup menu. Navigation state is held in currentDestinationId, currentPageIndex and
 * selectedPosition, together with BaseApplication companion fields such as the session key and
 * deepLinkPath. The popup handler and openFlcmPage set these fields before they call
 * updateBottomBar, which reads them to pick the highlighted tab. Views are looked up through
 * findCachedView, which remembers each found view by id. The upload paths share one extension
 * check and then hand off to uploadFile or uploadClipData with uploadViewModel, which must already
 * be set.
 */
package com.lansabex.brity.drive.activity.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.activity.OnBackPressedCallback
import com.google.gson.internal.LinkedTreeMap
import com.lansabex.brity.drive.viewmodel.dashboard.DashboardViewModel
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.activitybase.base.AppFragment
import com.lansabex.brity.drive.activity.history.FileFolderHistoryFragment
import app.network.api.ApiClientFactory
import app.network.api2.ApiRequests as ApiRepository
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MorePopupModel
import e.g.a.a.more.MorePopupAdapter
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import com.lansabex.brity.drive.fragment.base.OpenSourceLicenseFragment
import com.lansabex.brity.drive.fragment.home.GenericFragment
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ResultCallback
import com.lansabex.brity.drive.network.model.NetworkResult
import app.ui.toast.ToastHelper
import app.media.files.ImageFileHelper
import app.device.identity.DriveHelper
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveApiViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File

/**
 * Subclasses supply the remaining abstract members of AbstractBaseDashBoardActivity; this layer
 * only adds the helpers below.
 */
abstract class BaseDashBoardActivity : AbstractBaseDashBoardActivity() {

    /**
     * Filled only by findCachedView; ids whose view was not found are never stored, so a later
     * lookup tries findViewById again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Must be assigned before a folder app link is resolved, because handleAppLink passes it to
     * AppFragment.observePathInfo.
     */
    lateinit var driveViewModel: DriveApiViewModel
    /**
     * Nullable, so the popup click handler calls it with safe calls and simply skips the
     * notifications when it is unset.
     */
    var dashboardViewModel: DashboardViewModel? = null

    // ✅ ActionHandler 구현
    val actionHandler = object : ActionHandler {
        // Any action id other than 1001 is ignored. This handler is the one the short
        // saveAndDownloadSingleFile overload forwards.
        override fun performAction(actionId: Int) {
            when (actionId) {
                1001 -> {
                    navigateTo(R.id.destUploadDownloadWifiSetting) // Navigate to the upload/download Wi-Fi settings
                }
            }
        }
    }

    /**
     * Created enabled, so once registered it takes every system back press and routes it to
     * handleBackPress with false.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress(
                false,
            )
        }
    }

    /**
     * Reads a crop result from the returned intent and does nothing when there is none. Otherwise
     * it decodes the whole cropped image into a bitmap, writes it to a file through
     * saveBitmapToFile, and uploads that file. onpstId goes in the third uploadFile position and
     * folderId in the fourth. uploadViewModel must be non-null here.
     */
    fun checkForCropImageResult(
        data: Intent?,
        folderId: String,
        onpstId: String = "",
    ) {

        val result = CropImage.getActivityResult(data)
        result?.let {
            val resultUri = it.uri

            val bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver,
                resultUri,
            )
            val croppedFilePath = saveBitmapToFile(bitmap)
            uploadFile(uploadViewModel!!, croppedFilePath, onpstId, folderId)
        }
    }



    /**
     * Only re-applies the bottom bar highlight for the stored destination; the current fragment's
     * content is not reloaded.
     */
    protected fun refreshCurrentPage() {

        updateBottomBar(currentDestinationId)
    }

    /**
     * Precondition: BaseApplication.deepLinkPath must be non-null when this runs. With no
     * connection of type 0, a network alert is shown and its retry calls this method again.
     */
    fun handleAppLink() {
        if (isNetworkTypeConnected(0)) {
            // The pending link token is read from deepLinkPath. A token containing "/outlink" is
            // not resolved here, and nothing is requested.
            if (!BaseApplication.Companion.deepLinkPath!!.contains("/outlink")) {
                val appLinkCallback = object : ResultCallback {
                    override fun onResponse(
                        response: Any?,
                    ) {
                        // deepLinkPath is cleared on any response, whether success or error, so a
                        // link is only acted on once after the server answers.
                        val data = response as ApiResponse<*>?
                        BaseApplication.Companion.deepLinkPath = null
                        val resultCode = data?.resultCode?.toString()
                        // A null or unmatched result code falls through to the else branch and
                        // shows the generic toast.
                        val result = resultCode?.let { NetworkResult.fromResultCode(it) }
                        when (result) {
                            NetworkResult.SUCCESS -> {
                                val mapString = data!!.data as LinkedTreeMap<String, Any>
                                // A SUCCESS whose data has no folderFile map opens nothing and
                                // shows no message.
                                if (mapString.get("folderFile") is LinkedTreeMap<*, *>) {
                                    val mapData =
                                        mapString.get("folderFile") as Map<String?, Any?>
                                    // Each of the four fields is cast to String, so the response
                                    // must carry all of them as strings.
                                    val objtId = mapData["objtId"] as String
                                    val onpstId = mapData["onpstId"] as String
                                    val objtSectCd = mapData["objtSectCd"] as String
                                    val objtNm = mapData["objtNm"] as String
                                    // Folders open inside the current fragment, which must be an
                                    // AppFragment, and need driveViewModel to be initialised.
                                    // Every other type opens through openDocumentViewer with its
                                    // onpstId.
                                    if (objtSectCd == "FOLDER") {
                                        val appFragment: AppFragment =
                                            getCurrentFragment() as AppFragment
                                        appFragment.observePathInfo(
                                            null,
                                            objtId,
                                            driveViewModel,
                                            objtNm,
                                            false,
                                        )
                                    } else {
                                        openDocumentViewer(
                                            objtId,
                                            objtNm,
                                            onpstId,
                                            this@BaseDashBoardActivity,
                                        )
                                    }
                                }
                            }

                            NetworkResult.FORBIDDEN -> {
                                // Only the forbidden message is given; the title and buttons are
                                // passed as null.
                                showAlertDialog(null, getString(R.string.IOFFICE_FORBIDDEN), null, null)
                            }

                            else -> {
                                ToastHelper.showToast(
                                    this@BaseDashBoardActivity,
                                    getString(R.string.something_went_wrong),
                                )
                            }
                        }
                    }

                    override fun onFailure(t: Throwable) {
                        handleDeepLinkFailure()
                    }
                }
                // The request is asynchronous, and the callback above runs when Retrofit delivers
                // the response or failure.
                ApiClientFactory.getApiService()
                    .getAppLinkInfo(BaseApplication.Companion.deepLinkPath!!)
                    .enqueue(ApiRepository.ApiCallback(appLinkCallback))
            }
        } else {
            showNetworkErrorAlertDefaults({ handleAppLink() })
        }
    }

    /** A failed link lookup keeps the token, so the network alert's retry resolves it again. */
    private fun handleDeepLinkFailure() = showNetworkErrorAlertDefaults({ handleAppLink() })

    fun openNotifications() {
        // llNotificationDot must exist in the layout; a missing view stops this method before it
        // navigates.
        findCachedView(R.id.llNotificationDot)!!.setVisibility(View.GONE) // Hide the dot after clicking

        // Page index 8 is the value the popup handler checks before it opens notifications again.
        currentPageIndex = 8
        navigateTo(R.id.destNotification)
    }

    /**
     * Sets pageIndex to 1 and clears driveItems before loadFileList, so the list is rebuilt from
     * the first page. refreshCurrentFragment calls loadFileList without this reset.
     */
    fun refreshGenericFragment() {
        if (getCurrentFragment() is GenericFragment) {
            val genericFragment = getCurrentFragment() as GenericFragment
            genericFragment.pageIndex = 1
            genericFragment.driveItems.clear()
            genericFragment.loadFileList()
        }
    }

    /**
     * The swipe check runs only while an OpenSourceLicenseFragment is current. The event is always
     * passed on to super as well, so the fragment's views still receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (getCurrentFragment() is OpenSourceLicenseFragment) {
            val licenseFragment = getCurrentFragment() as OpenSourceLicenseFragment
            // A rightward swipe that starts near the left edge is handed to the fragment
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    licenseFragment.touchStartX = ev.rawX
                }

                MotionEvent.ACTION_UP -> {
                    val rawX = ev.rawX
                    val startX = licenseFragment.touchStartX
                    // Any rightward movement counts, with no minimum distance. For example, if
                    // swipeEdgeWidth were 50, a press at x=20 released at x=21 would trigger
                    // goBackOrDashboard, while a press at x=60 would not.
                    if (startX < licenseFragment.swipeEdgeWidth && rawX - startX > 0.0f) {
                        licenseFragment.goBackOrDashboard()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * First resets all five tabs to their unselected icon and colour, then highlights one tab
     * chosen by destId. Any other destId leaves every tab unselected.
     */
    fun updateBottomBar(destId: Int) {

        // While the session key equals the manage_request label, the bar is left exactly as it is
        // and nothing below runs.
        if (BaseApplication.Companion.getSessionKey() != null && BaseApplication.Companion.getSessionKey().equals(
                getString(R.string.manage_request),
            )
        ) {
            return
        }

        // 모든 아이콘을 기본 상태로 초기화
        findCachedView(R.id.ivHome)?.setBackgroundResource(R.drawable.home_unselected)
        findCachedView(R.id.ivMyFiles)?.setBackgroundResource(R.drawable.folder_unselected)
        findCachedView(R.id.ivSharedToMe)?.setBackgroundResource(R.drawable.ic_sharedfiles) // 선택되지 않은 상태
        findCachedView(R.id.ivWorkgroup)?.setBackgroundResource(R.drawable.ic_workgroups)
        findCachedView(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_unsel)

        // 모든 텍스트 색상을 기본 상태로 초기화
        (findCachedView(R.id.tvHome) as TextView?)?.setTextColor(
            DriveHelper.getThemeColor(
                this,
                R.attr.bottom_bar_text_unselect_color,
                "default"
            )
        )
        (findCachedView(R.id.tvMyFiles) as TextView?)?.setTextColor(
            DriveHelper.getThemeColor(
                this,
                R.attr.bottom_bar_text_unselect_color,
                "default"
            )
        )
        (findCachedView(R.id.tvSharedToMe) as TextView?)?.setTextColor(
            DriveHelper.getThemeColor(
                this,
                R.attr.bottom_bar_text_unselect_color,
                "default"
            )
        )
        (findCachedView(R.id.tvWorkgroup) as TextView?)?.setTextColor(
            DriveHelper.getThemeColor(
                this,
                R.attr.bottom_bar_text_unselect_color,
                "default"
            )
        ) // 기본 색상
        (findCachedView(R.id.tvMore) as TextView?)?.setTextColor(
            DriveHelper.getThemeColor(
                this,
                R.attr.bottom_bar_text_unselect_color,
                "default"
            )
        )
        when (destId) {
            R.id.home_dest -> {
                // Only the home and generic branches write currentDestinationId; the More and
                // notification branch keeps the value the caller set.
                currentDestinationId = R.id.home_dest
                findCachedView(R.id.ivHome)?.setBackgroundResource(R.drawable.home_selected)
                (findCachedView(R.id.tvHome) as TextView?)?.setTextColor(
                    DriveHelper.getThemeColor(
                        this,
                        R.attr.bottom_bar_text_select_color,
                        "default"
                    )
                )
                // A pending intent keeps the bar hidden on the home tab, and the same check
                // applies to My Files below.
                if (BaseApplication.Companion.pendingIntent == null) {
                    setBottomViewVisible(true)
                }
            }

            R.id.destGeneric -> {

                currentDestinationId = R.id.destGeneric
                // For destGeneric, the highlighted tab depends on currentPageIndex: 1 highlights
                // My Files, 2 Shared, 4 Workgroup and 5 More. Any other value highlights nothing.
                if (currentPageIndex == 1) {
                    findCachedView(R.id.ivMyFiles)?.setBackgroundResource(R.drawable.folder_selected)
                    (findCachedView(R.id.tvMyFiles) as TextView?)?.setTextColor(
                        DriveHelper.getThemeColor(
                            this, R.attr.bottom_bar_text_select_color, "default"
                        )
                    )
                    // While multi-select is showing, the bar's visibility is left unchanged.
                    if (!BaseApplication.Companion.multiSelectVisible) {
                        if (BaseApplication.Companion.pendingIntent == null) {
                            setBottomViewVisible(true)
                        }
                    }
                    // selectedPosition follows the highlighted tab (1, 2, 3); the page-5 branch
                    // leaves it as it was.
                    selectedPosition = 1
                } else if (currentPageIndex == 2) {
                    findCachedView(R.id.ivSharedToMe)?.setBackgroundResource(R.drawable.ic_sharedfiles_sel)
                    (findCachedView(R.id.tvSharedToMe) as TextView?)?.setTextColor(
                        DriveHelper.getThemeColor(
                            this,
                            R.attr.bottom_bar_text_select_color,
                            "default"
                        )
                    )
                    if (!BaseApplication.Companion.multiSelectVisible) {


                        setBottomViewVisible(true)
                    }
                    selectedPosition = 2
                } else if (currentPageIndex == 4) {
                    findCachedView(R.id.ivWorkgroup)?.setBackgroundResource(R.drawable.ic_workgroups_sel)
                    (findCachedView(R.id.tvWorkgroup) as TextView?)?.setTextColor(
                        DriveHelper.getThemeColor(
                            this,
                            R.attr.bottom_bar_text_select_color,
                            "default"
                        )
                    )
                    if (!BaseApplication.Companion.multiSelectVisible) {
                        setBottomViewVisible(true)
                    }
                    selectedPosition = 3
                } else if (currentPageIndex == 5) {
                    findCachedView(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_sel)
                    (findCachedView(R.id.tvMore) as TextView?)?.setTextColor(
                        DriveHelper.getThemeColor(
                            this,
                            R.attr.bottom_bar_text_select_color,
                            "default"
                        )
                    )
                    if (!BaseApplication.Companion.multiSelectVisible) {
                        setBottomViewVisible(true)
                    }
                }
            }

            R.id.destMore, R.id.destNotification-> {
                findCachedView(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_sel)
                (findCachedView(R.id.tvMore) as TextView?)?.setTextColor(
                    DriveHelper.getThemeColor(
                        this,
                        R.attr.bottom_bar_text_select_color,
                        "default"
                    )
                )

                // The bar is made visible unless the session key equals the partner_department
                // label. In that case it is not hidden either, just left as it was.
                if (BaseApplication.Companion.getSessionKey()!=(getString(R.string.partner_department))) {
                    setBottomViewVisible(true)
                }

            }

        }
    }

    fun postOpenFlcmPage(pageNumber: Int) {
        // Posts openFlcmPage to the main looper, so it runs on the main thread after the current
        // message, such as the popup click, has finished.
        Handler(Looper.getMainLooper()).post { this.openFlcmPage(pageNumber) }
    }

    /**
     * Sets enabled and clickable together on the four containers named here, so they stop taking
     * taps while disabled.
     */
    fun setBottomNavEnabled(isEnabled: Boolean) {

        findCachedView(R.id.llSharedToMe)?.isEnabled = isEnabled
        findCachedView(R.id.llSharedToMe)?.isClickable = isEnabled
        findCachedView(R.id.llMyFiles)?.isEnabled = isEnabled
        findCachedView(R.id.llMyFiles)?.isClickable = isEnabled
        findCachedView(R.id.llHome)?.isEnabled = isEnabled
        findCachedView(R.id.llHome)?.isClickable = isEnabled
        findCachedView(R.id.llMore)?.isEnabled = isEnabled
        findCachedView(R.id.llMore)?.isClickable = isEnabled
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the bar gives up its layout space when hidden.
     */
    fun setBottomViewVisible(isVisible: Boolean) {
        if (isVisible) {
            findCachedView(R.id.bottomView)?.visibility = View.VISIBLE
        } else {
            findCachedView(R.id.bottomView)?.visibility = View.GONE
        }
    }

    /** Document picker for an upload; its result comes back as request 1 (uploadSelectedFiles). */
    fun openFilePicker(isMultiple: Boolean) = ImageFileHelper.openDocumentPicker(this, isMultiple, 1)

    /**
     * Dispatches by the current fragment's type. fromCreate only reaches FolderDetailFragment, and
     * any other fragment, or none, is left untouched.
     */
    fun refreshCurrentFragment(
        fromCreate: Boolean,
    ) { // Check for file and folder display fragment based on current fragment
        if (getCurrentFragment() != null) {
            if (getCurrentFragment() is FolderDetailFragment) {
                val detailFragment: FolderDetailFragment =
                    getCurrentFragment() as FolderDetailFragment
                detailFragment.refreshSwipeFolderDetail(fromCreate)
            } else if (getCurrentFragment() is GenericFragment) {
                (getCurrentFragment() as GenericFragment).loadFileList()
            } else if (getCurrentFragment() is FileFolderHistoryFragment) {
                (getCurrentFragment() as FileFolderHistoryFragment)
                    .refreshHistory()
            }
        }
    }

    /**
     * The More tab is highlighted while a generic page is shown: page_position 5 and flcm_index go
     * into the generic destination, and currentPageIndex 5 is the value the popup checks to avoid
     * reopening it.
     */
    protected fun openFlcmPage(flcmIndex: Int) {
        BaseApplication.Companion.deepLinkPath = null
        val args: Bundle = Bundle()
        args.putInt("page_position", 5)
        args.putInt("flcm_index", flcmIndex)
        navigateTo(R.id.destGeneric, args)
        currentDestinationId = R.id.destMore
        currentPageIndex = 5
        // Runs before the session key changes to the FLCM label, so the manage_request early
        // return in updateBottomBar checks the previous key.
        updateBottomBar(currentDestinationId)

        val pdmLabel = getString(R.string.flcm)
        BaseApplication.Companion.setSessionKey(pdmLabel)

    }

    /**
     * Forwards to the six-argument overload with this activity's actionHandler.
     */
    fun saveAndDownloadSingleFile(
        fileName: String?,
        objtId: String,
        onpstId: String,
        type: String,
        uploadPath: String = "",
    ) {
        saveAndDownloadSingleFile(fileName, objtId, onpstId, type, uploadPath, actionHandler)
    }

    fun getMimeTypeFromPath(filePath: String?): String? {
        val fileUri = Uri.fromFile(filePath?.let { filePathString -> File(filePathString) })
        return ImageFileHelper.getMimeType(this, fileUri)
    }

    /**
     * Clears any pending app link first, so handleAppLink will not act on it after this
     * navigation.
     */
    protected fun openManageRequest(page: Int) {
        BaseApplication.Companion.deepLinkPath = null
        val args: Bundle = Bundle()
        args.putInt("page", page)
        navigateTo(R.id.destManageRequest, args)
    }

    /**
     * A multi-file selection (clipData) is uploaded as a batch. Otherwise the single data Uri must
     * be present, and the upload is refused when a required extension differs.
     */
    fun uploadFromIntent(data: Intent?, ext: String?,onpstFolderId:String,
                                   objtId: String) {
        if (data?.clipData != null) {
            uploadClipData(data.clipData,onpstFolderId,
                objtId)
        } else {
            val filePath = ImageFileHelper.getFilePath(this, data?.data!!)
            if (filePath != null) {
                // The extension keeps its dot, so ext must also include it. For example, a path
                // ending "report.PDF" gives ".PDF", which matches ext ".pdf" ignoring case. A path
                // without a dot gives no extension, so any non-null ext shows the alert.
                val selectedExt = filePath.substring(filePath.lastIndexOf(".").let { if (it < 0) filePath.length else it })
                if (ext != null && !ext.equals(selectedExt, ignoreCase = true)) {
                    showAlertDialog(getString(R.string.notice), getString(R.string.version_update_same_ext_error), null, null, null)
                } else {
                    // Here objtId is passed in the third uploadFile position and onpstFolderId in
                    // the fourth.
                    uploadFile(uploadViewModel!!,filePath, objtId,onpstFolderId)
                }
            }
        }
    }


    /**
     * Unlike uploadFromIntent, a missing data Uri just does nothing, and the single file is then
     * routed by MIME type.
     */
    fun handleUploadIntentResult(data: Intent?, ext: String?,onpstFolderId:String,
                                 objtId: String) {
        if (data?.clipData != null) {
            uploadClipData(data.clipData,onpstFolderId,
                objtId)
        } else if (data?.data != null) {
            val filePath = ImageFileHelper.getPathFromIntent(this, data)
            if (filePath != null) {
                val mimeType = getMimeTypeFromPath(filePath) // File path, NOT URI
                val selectedExt = filePath.substring(filePath.lastIndexOf(".").let { if (it < 0) filePath.length else it })

                if (ext != null && !ext.equals(selectedExt, ignoreCase = true)) {
                    showAlertDialog(getString(R.string.notice), getString(R.string.version_update_same_ext_error), null, null, null)
                } else {
                    when {
                        // Images are not uploaded here. The cropper activity is started instead,
                        // and its result comes back to this activity as a crop-result intent of
                        // the kind checkForCropImageResult reads.
                        mimeType?.contains("image") == true -> {
                            CropImage.activity(data.data)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(this)
                        }

                        mimeType?.contains("video") == true -> {
                            uploadFile(uploadViewModel!!,filePath, objtId,onpstFolderId)
                        }

                        else -> {
                            // Any type that is neither image nor video, including an unknown MIME
                            // type, only gets this toast.
                            ToastHelper.showToast(this, "Upload is not available")
                        }
                    }
                }
            }
        }
    }

    override fun findCachedView(id: Int): View? {
        // The return null exits findCachedView from inside the inline lambda before getOrPut
        // stores anything, so only views that were found are cached.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }

    /**
     * Shows the More popup under [anchor]. The rows are in the order onMorePopupItemClick reads
     * them: FLCM (only when available), recycle bin, notifications, service desk, settings.
     */
    fun showMoreMenu(anchor: View) {
        // The list is built once and then reused, so the FLCM row depends on the preference at the
        // first show.
        if (morePopupItems == null) {
            val items = ArrayList<MorePopupModel>()
            if (AppPreferences.getFlcmAvailable().equals("Y")) {
                items.add(MorePopupModel(getString(R.string.flcm), R.drawable.ic_more_unsel, R.drawable.ic_more_sel))
            }
            items.add(MorePopupModel(getString(R.string.txt_recycle_bin), R.drawable.ic_more_unsel, R.drawable.ic_more_sel))
            items.add(MorePopupModel(getString(R.string.notification), R.drawable.ic_more_unsel, R.drawable.ic_more_sel))
            items.add(MorePopupModel(getString(R.string.help_center), R.drawable.ic_more_unsel, R.drawable.ic_more_sel))
            items.add(MorePopupModel(getString(R.string.settings), R.drawable.ic_more_unsel, R.drawable.ic_more_sel))
            morePopupItems = items
        }
        // A new adapter is made on every show, starting from lastSelectedIndex so the last chosen
        // row is marked.
        val adapter = MorePopupAdapter(this, lastSelectedIndex, morePopupItems!!)
        morePopupAdapter = adapter
        val popup = ListPopupWindow(this)
        popup.anchorView = anchor
        // Half the screen width in pixels, for example 540 on a 1080-pixel-wide display.
        popup.width = resources.displayMetrics.widthPixels / 2
        popup.isModal = true
        popup.setAdapter(adapter)
        // A modal popup takes outside touches to dismiss itself, and a row tap is forwarded to
        // onMorePopupItemClick.
        popup.setOnItemClickListener { parent, view, index, id -> onMorePopupItemClick(parent, view, index, id) }
        popupWindow = popup
        popup.show()
    }

    override fun onMorePopupItemClick(
        parent: AdapterView<*>?,
        view: View?,
        index: Int,
        id: Long,
    ) {
        // Close popup first
        popupWindow?.dismiss()
        // lastSelectedIndex is stored for the next showMoreMenu, and the view model is told the
        // data changed.
        popupWindow?.setSelection(index)
        lastSelectedIndex = index
        dashboardViewModel?.notifyDataSetChanged()

        hasPendingNavigation = false

        // The meaning of an index depends on whether FLCM is available. With FLCM: 0 FLCM, 1
        // recycle bin, 2 notifications, 3 service desk, 4 settings. Without it: 0 recycle bin, 1
        // notifications, 2 service desk, 3 settings. Each branch does nothing if currentPageIndex
        // already names that page (5, 7, 8, 9, 10).
        when (index) {
            0 -> { // flcm or recycle bin
                if (AppPreferences.getFlcmAvailable().equals("Y")) {
                    if (currentPageIndex != 5) {
                        // FLCM is opened through the posted call, so the navigation happens after
                        // this handler returns; the other rows navigate right away.
                        postOpenFlcmPage(1)
                    }
                } else {
                    if (currentPageIndex != 7) {
                        BaseApplication.Companion.showIntro = true
                        BaseApplication.Companion.showTutorial = true
                        navigateTo(R.id.destRecyclebin)
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 7
                        BaseApplication.Companion.setSessionKey(getString(R.string.txt_recycle_bin))
                        updateBottomBar(currentDestinationId)
                    }
                }
            }

            1 -> { // recycle bin or notification
                if (AppPreferences.getFlcmAvailable().equals("Y")) {
                    if (currentPageIndex != 7) {
                        BaseApplication.Companion.showIntro = true
                        BaseApplication.Companion.showTutorial = true
                        navigateTo(R.id.destRecyclebin)
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 7
                        BaseApplication.Companion.setSessionKey(getString(R.string.txt_recycle_bin))
                        updateBottomBar(currentDestinationId)
                    }
                } else {
                    if (currentPageIndex != 8) {
                        BaseApplication.Companion.showIntro = true
                        BaseApplication.Companion.showTutorial = true
                        openNotifications()
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 8
                        updateBottomBar(currentDestinationId)
                        // The notification row's marker is cleared on the cached list, which is
                        // passed to updatePopupItems at the end.
                        morePopupItems!![index].isNotificationVisible = false
                        BaseApplication.Companion.setSessionKey(getString(R.string.notification))
                    }
                }
            }

            2 -> { //Notification or service desk
                BaseApplication.Companion.showIntro = true
                BaseApplication.Companion.showTutorial = true
                if (AppPreferences.getFlcmAvailable().equals("Y")) {
                    if (currentPageIndex != 8) {
                        openNotifications()
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 8
                        morePopupItems!![index].isNotificationVisible = false
                        updateBottomBar(currentDestinationId)
                        BaseApplication.Companion.setSessionKey(getString(R.string.notification))
                    }
                } else {
                    if (currentPageIndex != 9) {
                        navigateTo(R.id.destServiceDesk)
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 9
                        updateBottomBar(currentDestinationId)
                        BaseApplication.Companion.setSessionKey(getString(R.string.help_center))
                    }
                }
            }

            3 -> { //service desk or settings
                BaseApplication.Companion.showIntro = true
                BaseApplication.Companion.showTutorial = true
                if (AppPreferences.getFlcmAvailable().equals("Y")) {
                    if (currentPageIndex != 9) {
                        navigateTo(R.id.destServiceDesk)
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 9
                        updateBottomBar(currentDestinationId)
                        BaseApplication.Companion.setSessionKey(getString(R.string.help_center))
                    }
                } else {
                    if (currentPageIndex != 10) {
                        navigateTo(R.id.destMore)
                        currentDestinationId = R.id.destMore
                        currentPageIndex = 10
                        updateBottomBar(currentDestinationId)
                        BaseApplication.Companion.setSessionKey(getString(R.string.settings))
                    }
                }
            }

            // Only reachable when FLCM is available, since without it the list has four rows.
            4 -> { //settings
                if (currentPageIndex != 10) {
                    BaseApplication.Companion.showIntro = true
                    BaseApplication.Companion.showTutorial = true
                    navigateTo(R.id.destMore)

                    currentDestinationId = R.id.destMore
                    currentPageIndex = 10
                    updateBottomBar(currentDestinationId)

                    BaseApplication.Companion.setSessionKey(getString(R.string.settings))
                }
            }
        }
        // Every row selection marks the More tab position, even when the branch did nothing
        // because the page was already open.
        selectedPosition = 4
        dashboardViewModel?.updatePopupItems(freshList = morePopupItems!!,position = index)
    }
}
