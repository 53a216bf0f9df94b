/*
 * Supplies shared actions for drive-item screens in the dashboard. Its navigation helpers pack
 * arguments into a Bundle and pass them to DashboardActivity.navigateTo, and the folder helpers
 * also append to the global breadcrumb in Constants.currentFolderPath. Its network flows all
 * follow one pattern: check connectivity, enqueue a call that posts into a MutableLiveData,
 * observe that data with the fragment as lifecycle owner, and offer retries that call the same
 * method again with the same arguments. The favorite flow chains observeFavViewModel, hitBulk,
 * onBulkResponse, setFavorite and onFavoriteResponse. The fragment also changes shared static
 * state in BaseApplication and FolderDetailFragment.
 */
package app.download.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.login.LoginActivity
import com.lansabex.brity.drive.activity.common.CommonBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.CancelRequest
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.PathInfoData
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment
import com.lansabex.brity.drive.fragment.home.GenericFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageOptions
import app.drive.list.adapter.MyFilesAdapter
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.ActionHandler
import app.crash.Constants
import app.data.repository.DriveSearchApiCaller
import app.data.repository.StringResultCallback
import retrofit2.Call
import app.data.repository.DriveItemCallback
import app.drive.viewmodel.DriveApiViewModel as DriveViewModel
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.push.callback.RegistrationCallback
import app.ui.toast.ToastHelper.showToast
import app.media.files.UiUtils.showCustomDialog
import app.util.image.createImageFile
import app.upload.progress.AppLogger
import app.device.identity.DriveHelper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Open base for fragments that need these actions. It relies on members inherited from
 * DriveItemBaseFragment, such as cancelSentRequest, bundleForDriveDetailedInfo, photoURI,
 * mFragment, checkNetworkConnection and the generic progress helpers, so subclasses get all of
 * them together.
 */
open class DriveItemActionsFragment : DriveItemBaseFragment() {

    var uploadDataBaseFolderDetail: UploadDataBase? = null
    /**
     * Holds the dialog last built by bottomSheetAlertCommon. Each call replaces it with a new
     * BottomSheetDialog, so only the most recent sheet can be reached here.
     */
    var builderServiceDeskCommon: BottomSheetDialog ? =null

    /**
     * Replaces the first occurrence of word in text with dynamicString, or appends dynamicString
     * when word is absent. Example: text "Move to {0}", word "{0}", dynamicString "Docs" gives
     * index 8, then "Move to " + "Docs" + text.substring(11) = "Move to Docs". With text "Moved",
     * word "{0}" and dynamicString "!", the result is "Moved!".
     */
    fun addDynamicStringForBottomSheet(text: String, dynamicString: String, word: String): String {
        val index = text.indexOf(word)
        return if (index >= 0) {
            // The tail starts at index + word.length, so only one occurrence is skipped; later
            // occurrences of word stay in the result unchanged.
            text.substring(0, index) + dynamicString + text.substring(word.length + index)
        } else {
            text + dynamicString
        }
    }

    fun checkMultiSelect(mulView: View?){
        // multiSelectVisible is true only while the multi-select view is visible. A null view counts as
        // not visible.
        BaseApplication.multiSelectVisible = mulView?.visibility == View.VISIBLE
    }
    /**
     * Shows the add/copy/move control only when uploading and downloading are both allowed; any
     * other combination hides it with GONE, so it takes no layout space. A null view is ignored.
     */
    fun possibleVisibleAdd(
        uploadAllow: Boolean,
        downloadAllow: Boolean,
        ivAddCopyMove: View?
    ) {
        if (uploadAllow && downloadAllow) {
            ivAddCopyMove?.visibility = View.VISIBLE
        } else {
            ivAddCopyMove?.visibility = View.GONE
        }
    }
    /**
     * Opens the folder detail destination for folderData. With a null folderData or drive, the id
     * and name keys are stored as null and "createfolder" falls back to false. The fragment must
     * be attached to DashboardActivity, or the cast throws.
     */
    fun openFolderDetail(
        isFrequent: Boolean,
        from: String,
        folderData: DriveItem?,
        pageName: String?=null,
        browserPathId: String? =null,
        explorerPathNm:String? = null,
        isSubFolder: Boolean = false
    ) {
        // The same DriveItem is stored under both "driveItem" and "driveDataModel", so the
        // destination gets the item under either key.
        val bundle: Bundle = Bundle().apply {
            putBoolean("frequent", isFrequent)
            putSerializable("driveItem", folderData)
            putSerializable("driveDataModel", folderData)
            putString("folderId", folderData?.drive?.objtId)
            putString("objid", folderData?.drive?.onpstId)
            putBoolean("isSubFolder", isSubFolder)
            putString("pageName", pageName)
            putBoolean(
                "createfolder", folderData?.actionPolicy?.create ?: false
            )
            putString("name", getDriveName(folderData?.drive))
            putString("from", from)
            putString("maxAuthCd", folderData?.maxAuthCd)
            putString("onpstSectCd", folderData?.drive?.onpstSectCd)
            // A browser path id also marks the target as a path-based page through "isFlcmPage".
            // Without it, neither key is written and the destination sees them as absent.
            if(browserPathId != null) {
                putString("onpstFolderPathVal",browserPathId)
                putBoolean("isFlcmPage", true)
            }
            if(explorerPathNm != null){
                putString("onpstFolderPathName",explorerPathNm)
            }
        }
        // Appends " > name" to the shared breadcrumb before navigating. The path only grows here,
        // so any code that goes back must trim it to stay in step.
        Constants.currentFolderPath = Constants.currentFolderPath + " > " + getDriveName(folderData?.drive)
        (context as DashboardActivity).navigateTo(
            R.id.destFolderDetail,
            bundle
        )
    }

    /**
     * Variant for the recycle-bin folder destination with fewer keys. Unlike openFolderDetail, it
     * requires folderData and its drive to be non-null.
     */
    fun openRecyleFolderDetail(
        isFrequent: Boolean,
        from: String,
        folderData: DriveItem?,
        pageName: String?=null

    ) {
        val bundle: Bundle = Bundle().apply {
            putBoolean("frequent", isFrequent)
            putSerializable("driveItem", folderData)
            putSerializable("driveDataModel", folderData)
            putString("folderId", folderData?.drive?.objtId)
            putString("objid", folderData?.drive?.onpstId)
            putString("pageName", pageName)
            putBoolean(
                "createfolder",
                folderData?.actionPolicy?.create ?: false
            )
            // The !! throws when folderData or its drive is null. Past this point the compiler
            // treats folderData as non-null, which is why the next lines use plain access.
            putString("name", getDriveName(folderData?.drive!!))

            putString("from", from)
            putString("maxAuthCd", folderData.maxAuthCd)
            putString("onpstSectCd", folderData.drive?.onpstSectCd)
        }
        Constants.currentFolderPath = Constants.currentFolderPath + " > " + getDriveName(
                folderData?.drive!!
            )
        (context as DashboardActivity).navigateTo(
            R.id.destRecyleFolderDetail,
            bundle
        )
    }

    /**
     * Opens folder detail from a FileFolderInfo, which has no DriveItem of its own, so one is
     * built from the response fields. The response must be non-null. "createfolder" is always true
     * here, and "from" is always "folder".
     */
    fun openFolderDetailPage(
        response: FileFolderInfo?,
        onpstSectCd: String?=null,
        maxAuthCd: String?=null,
        parent: String?=null
    ) {
        val bundle: Bundle = Bundle().apply {
            putBoolean("frequent", false)
            putBoolean("createfolder", true)
            putString("folderId", response!!.objtId)
            putString("objid", response.onpstId)
            putString("name", response.objtNm)
            putString("from", "folder")
            // The optional keys are written only when they are non-null. Absent keys stay missing
            // from the bundle, whereas openFolderDetail stores them as null.
            if(onpstSectCd!=null)
                putString("onpstSectCd",onpstSectCd)
            if(maxAuthCd!=null)
                putString("maxAuthCd",maxAuthCd)
            if(parent!=null)
                putString("parent",parent)
        }
        // Builds a minimal Drive from the response ids, name and section codes, with empty strings
        // in the other slots. The DriveItem that wraps it carries only maxAuthCd, this drive and
        // the response's share policy, with everything else blank or false.
        val drive = Drive(response!!.objtId, response.objtNm, "", response.objtSectCd, response.onpstFolderId, "", "", response.onpstId, response.onpstSectCd)
        val item = DriveItem(maxAuthCd,drive,null, null ,null ,0,response.sharePolicy,false,false,null,"" ,null,"",false)
        bundle.putSerializable("driveItem", item )
        bundle.putSerializable("driveDataModel", item )
        Constants.currentFolderPath = Constants.currentFolderPath + " > " + response.objtNm
        (context as DashboardActivity).navigateTo(
            R.id.destFolderDetail,
            bundle
        )
    }

    /**
     * The user id travels under the standard Intent.EXTRA_TEXT key, so the profile destination
     * must read it from that key.
     */
    fun openUserProfilePage(userId: String, userName: String?) {
        val bundle: Bundle = Bundle().apply {
            putString(Intent.EXTRA_TEXT, userId)
            putString("userName", userName)
        }
        (context as DashboardActivity).navigateTo(
            R.id.destUserProfile, bundle
        )
    }

    /**
     * Opens the external-link screen for a file. item.drive and item.version must both be
     * non-null, or the !! throws before navigation.
     */
    fun createPublicLink(item: DriveItem) {
        val bundle = Bundle()
        bundle.putString(Intent.EXTRA_TEXT, item.drive!!.objtId)
        // The brace-wrapped strings are literal bundle keys, and the destination must read the
        // same literal keys. The version number is stored as text.
        bundle.putString("{version}", item.version!!.fileVerSno.toString())
        bundle.putString("{mod_date}", item.version!!.lastModDt)
        bundle.putString("{id}", item.drive!!.onpstId)
        (context as DashboardActivity).navigateTo(
            R.id.destDriveExternalLinks, bundle
        )
    }

    /**
     * Starts from the bundle built by bundleForDriveDetailedInfo and then adds the caller's
     * values. A Bundle put replaces any earlier value under the same key, so these values win over
     * the base helper's. The whole list goes in under "retention_items", and itemPos goes in as
     * "request_pos".
     */
    fun openDriveInfoPage(
        driveItem: DriveItem,
        driveDataModel: DriveItem? = null,
        fromdata: String?=null,
        pageName: String?=null,
        onpstFolderId : String? =null,
        pageTitle : String? = null,
        parent: String? = null,
        objid: String? = null,
        onpstSectCd: String? = null,
        maxAuthCd: String? = null,
        isFlcmPage: Boolean = false,
        list: ArrayList<DriveItem>,
        reqType: String? = null,
        itemPos : Int = 0

    ) {
        val bundle = bundleForDriveDetailedInfo(driveItem)
            bundle.putString("from", fromdata)
            bundle.putString("pageName", pageName)
            bundle.putInt("request_pos", itemPos)
            bundle.putBoolean("isFlcmPage", isFlcmPage)
            bundle.putString("name", pageTitle)
            bundle.putString("parent", parent)
            bundle.putSerializable("driveItem", driveItem)
            bundle.putSerializable("driveDataModel", driveDataModel)
            bundle.putString("objid", objid)
            bundle.putString("onpstSectCd", onpstSectCd)
            bundle.putString("maxAuthCd", maxAuthCd)
            bundle.putSerializable("retention_items",list)
            bundle.putString("request_type",reqType)
        (context as DashboardActivity).navigateTo(
            R.id.destDriveDetailedInfo,
            bundle
        )
    }
    /**
     * Same bundle as openDriveInfoPage plus "isOrCondition" set to true; every other key and the
     * destination are identical.
     */
    fun openDriveInfoPageForFav(
        driveItem: DriveItem,
        driveDataModel: DriveItem? = null,
        fromdata: String?=null,
        pageName: String?=null,
        onpstFolderId : String? =null,
        pageTitle : String? = null,
        parent: String? = null,
        objid: String? = null,
        onpstSectCd: String? = null,
        maxAuthCd: String? = null,
        isFlcmPage: Boolean = false,
        list: ArrayList<DriveItem>,
        reqType: String? = null,
        itemPos : Int = 0
    ) {
        val bundle = bundleForDriveDetailedInfo(driveItem)
        bundle.putString("from", fromdata)
        bundle.putString("pageName", pageName)
        bundle.putInt("request_pos", itemPos)
        bundle.putBoolean("isFlcmPage", isFlcmPage)
        bundle.putString("name", pageTitle)
        bundle.putString("parent", parent)
        bundle.putSerializable("driveItem", driveItem)
        bundle.putSerializable("driveDataModel", driveDataModel)
        bundle.putString("objid", objid)
        bundle.putBoolean("isOrCondition", true)
        bundle.putString("onpstSectCd", onpstSectCd)
        bundle.putString("maxAuthCd", maxAuthCd)
        bundle.putSerializable("retention_items",list)
        bundle.putString("request_type",reqType)
        (context as DashboardActivity).navigateTo(
            R.id.destDriveDetailedInfo,
            bundle
        )
    }

    /**
     * Asks the server whether the request can still be cancelled, confirms with the user, and then
     * hands over to the four-argument cancelSentRequest, which calls back through
     * cancelSentRequest. When offline, it shows a notice whose OK runs this method again.
     */
    fun confirmAndCancelRequest(
        selItemIndex: Int,
        driveRequestId: String,
        cancelSentRequest: (Int) -> Unit,
        viewModel: DriveViewModel,
        circularProgressBar: RelativeLayout,
    ) {
        if (checkNetworkConnection()) {

            // The LiveData is observed with the fragment as owner, so the callback runs only while
            // the fragment is at least started.
            viewModel.confirmCancelRequestPermission(driveRequestId).observe(this) { response ->

                if (response.resultCode == 200) {
                    // Cancellation is offered only when data is present and req.sancIfVal is null.
                    // Missing data or any non-null sancIfVal gives false, and the dialog then
                    // shows only the cannot-cancel message with no Cancel button.
                    val cancelRequest = if (response.data != null)
                       if( response.data?.req?.sancIfVal == null)
                            true
                       else
                            false
                    else false
                    showAlertDialog(
                        message = getString(
                            if (cancelRequest)
                                R.string.cancel_request_prompt_message
                            else
                                R.string.cant_cancel_request
                        ),
                        negativeText = if (cancelRequest) getString(R.string.Cancel) else null,
                        actionHandler = object : ActionHandler {
                            override fun performAction(actionId: Int) {
                                if (cancelRequest) {
                                    // The action id must be 1001 for anything to happen. Any other
                                    // button, or a request that cannot be cancelled, just closes
                                    // the dialog.
                                    if (actionId == 1001) {
                                        // The payload pairs this request id with the first request
                                        // target. reqTgt must be non-null and non-empty, or the !!
                                        // or the [0] throws inside the dialog handler.
                                        val cancelRequest = CancelRequest(
                                            "CANCEL",
                                            arrayListOf(driveRequestId),
                                            arrayListOf(response.data?.reqTgt!![0])
                                        )
                                        this@DriveItemActionsFragment.cancelSentRequest(
                                            selItemIndex,
                                            cancelRequest,
                                            cancelSentRequest,
                                            viewModel
                                        )
                                    }
                                }
                            }

                        })

                } else {
                    // Non-200 codes go to the shared error handler. Its confirm path shows a
                    // generic toast, but only when the server sent a message, and its cancel path
                    // retries the whole check.
                    ApiErrorHandler.handleApiError(
                        response.resultCode.toString(),
                        object : ActionCallback {
                            override fun onConfirm() {
                                response.message?.let {
                                    showToast(context, getString(R.string.something_went_wrong))
                                }
                            }

                            override fun onCancel() {
                                confirmAndCancelRequest(
                                    selItemIndex,
                                    driveRequestId,
                                    cancelSentRequest,
                                    viewModel,circularProgressBar

                                )
                            }
                        })
                }
            }
        }
        else {
            val mActivity = activity as DashboardActivity
            showCustomDialog(mActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                positiveAction = {
                    confirmAndCancelRequest(
                        selItemIndex,
                        driveRequestId,
                        cancelSentRequest,
                        viewModel,circularProgressBar

                    )
                },
                negativeAction = {

                }
            )
        }
    }
    /**
     * Same flow as confirmAndCancelRequest for the manage screen. It also shows
     * circularProgressBar while the permission call runs and passes selItemIndex, manageObject and
     * manageCancelInterface to the six-argument cancelSentRequest.
     */
    fun confirmAndCancelManageRequest(
        selItemIndex: ArrayList<Int>,
        driveRequestId: String,
        cancelSentRequest: (Int) -> Unit,
        viewModel: DriveViewModel,
        circularProgressBar: RelativeLayout,
        manageObject : JsonObject,
        manageCancelInterface : RegistrationCallback
    ) {
        if (checkNetworkConnection()) {

            // The bar is shown before the call and hidden in every branch of the response: on 200,
            // on error confirm and on error cancel.
            circularProgressBar.visibility = View.VISIBLE
            viewModel.confirmCancelRequestPermission(driveRequestId).observe(this) { response ->

                if (response.resultCode == 200) {
                    circularProgressBar.visibility = View.GONE
                  val  cancelRequest = if (response.data != null)
                        if( response.data?.req?.sancIfVal == null)
                            true
                        else
                            false
                    else false
                    showAlertDialog(
                        message = getString(
                            if (cancelRequest)
                                R.string.cancel_request_prompt_message
                            else
                                R.string.cant_cancel_request
                        ),
                        negativeText = if (cancelRequest) getString(R.string.Cancel) else null,
                        actionHandler = object : ActionHandler {
                            override fun performAction(actionId: Int) {
                                if (cancelRequest) {
                                    if (actionId == 1001) {
                                        val cancelRequest = CancelRequest(
                                            "CANCEL",
                                            arrayListOf(driveRequestId),
                                            arrayListOf(response.data?.reqTgt!![0])
                                        )
                                        this@DriveItemActionsFragment.cancelSentRequest(
                                            selItemIndex,
                                            cancelRequest,
                                            cancelSentRequest,
                                            viewModel,
                                            manageObject,
                                            manageCancelInterface
                                        )
                                    }
                                }
                            }

                        })

                } else {
                    ApiErrorHandler.handleApiError(
                        response.resultCode.toString(),
                        object : ActionCallback {
                            // Unlike the single-request variant, this shows the server's own
                            // message text rather than the generic string.
                            override fun onConfirm() {
                                response.message?.let {
                                    showToast(context, it)
                                }
                                circularProgressBar.visibility = View.GONE
                            }

                            // The bar is hidden before the retry, and the retried call shows it
                            // again at its start.
                            override fun onCancel() {
                                circularProgressBar.visibility = View.GONE
                                confirmAndCancelManageRequest(
                                    selItemIndex,
                                    driveRequestId,
                                    cancelSentRequest,
                                    viewModel, circularProgressBar, manageObject,
                                    manageCancelInterface
                                )
                            }
                        })
                }
            }
        }
        else {
            val mActivity = activity as DashboardActivity
            showCustomDialog(mActivity,
                R.string.notice,
                R.string.network_connect_error,
                R.string.Ok,
                R.string.cancel,
                positiveAction = {
                    confirmAndCancelManageRequest(
                        selItemIndex,
                        driveRequestId,
                        cancelSentRequest,
                        viewModel, circularProgressBar, manageObject,
                        manageCancelInterface
                    )
                },
                negativeAction = {

                }
            )
        }
    }

    /**
     * Greys out and disables a login button using the theme's disabled text colour. The fragment
     * must sit in LoginActivity, or the cast throws. enableLoginButton reverses both changes.
     */
    fun disableLoginButton(button: Button) {
        button.setTextColor(
            DriveHelper.getThemeColor(context as LoginActivity, R.attr.button_text_color_disable, "default")
        )
        button.isEnabled = false
    }

    fun enableLoginButton(button: Button) {
        button.setTextColor(
            DriveHelper.getThemeColor(context as LoginActivity, R.attr.button_text_color, "default")
        )
        button.isEnabled = true
    }

    /**
     * Removes from mFilesList, in place, every item whose drive objtId matches any objtId in
     * itemToDelete, and returns the same list object. If either list is empty, nothing changes.
     */
    fun removeLocalDeletedItems(
        itemToDelete: ArrayList<DeleteDrive>,
        mFilesList: ArrayList<DriveItem>
    ): ArrayList<DriveItem> {
        if (mFilesList.isNotEmpty() && itemToDelete.isNotEmpty()) {
            for (i in 0 until itemToDelete.size) {
                var index = 0
                while (index < mFilesList.size) {
                    if (itemToDelete[i].objtId == mFilesList[index].drive?.objtId) {
                        mFilesList.removeAt(index)
                        // The index does not advance after a removal, because the next element has
                        // shifted into this slot. Example: [A, B, A] with A deleted becomes [B, A]
                        // at index 0, then B is kept and the A at index 1 is removed, giving [B].
                        continue
                    }
                    index++
                }
            }
        }
        return mFilesList
    }

    /**
     * Creates a file for the photo and opens the crop activity with that file's content URI as its
     * source. The result returns to onActivityResult under request code 203. If the file cannot be
     * created, the exception is printed and no activity starts.
     */
    fun takePhotoFromCamera()
    {
        var photoFile: File? = null
        try {
            photoFile = createImageFile(context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        photoFile?.also {
            // Stores the URI in the inherited photoURI field so the result handler can find the
            // file. The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            photoURI = FileProvider.getUriForFile(
                requireContext(),
                "com.lansabex.brity.drive.fileprovider",
                it
            )
            val intent = Intent(context, CropImageActivity::class.java)
            val bundle = Bundle()
            bundle.putString("app_action","camera")
            // The crop activity reads everything from the nested bundle under
            // "CROP_IMAGE_EXTRA_BUNDLE", which holds default crop options, the source URI and
            // "app_action" set to "camera".
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", CropImageOptions())
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", photoURI)
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
            startActivityForResult(intent, 203)
        }
    }

    /**
     * Shows mess in a full-width, expanded bottom sheet with only an OK button. The fragment must
     * be attached to DashboardActivity, or the cast throws.
     */
    fun bottomSheetAlertCommon(mess : String) {
        val mActivity = (context as DashboardActivity)
        builderServiceDeskCommon = BottomSheetDialog(
            mActivity, 0
        )
        builderServiceDeskCommon!!.window?.setGravity(Gravity.BOTTOM)
        builderServiceDeskCommon!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The sheet cannot be cancelled, so back presses and outside taps leave it open, and only
        // OK dismisses it.
        builderServiceDeskCommon?.setCancelable(false)
        builderServiceDeskCommon?.setContentView(R.layout.view_bottom_sheet_custom_dialog)

        builderServiceDeskCommon?.window!!.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        builderServiceDeskCommon?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        builderServiceDeskCommon?.findViewById<TextView>(R.id.dialogTextview)?.visibility =
            View.VISIBLE
        builderServiceDeskCommon?.findViewById<TextView>(R.id.dialogTextview)?.text = mess
        builderServiceDeskCommon?.findViewById<TextView>(R.id.dialogTitle)?.visibility =
            View.GONE

        builderServiceDeskCommon?.findViewById<Button>(R.id.dialogPositiveButton)?.text =
            resources.getString(
                R.string.Ok
            )

        builderServiceDeskCommon?.findViewById<Button>(R.id.dialogPositiveButton)?.setOnClickListener {
            builderServiceDeskCommon?.dismiss()


        }


        // The dialog was created a few lines above, so isShowing is false here and show runs on
        // every call.
        if (!builderServiceDeskCommon?.isShowing!!) {
            builderServiceDeskCommon?.show()
        }
    }
    /**
     * Attaches one shared filter to both fields. Returning "" drops the whole inserted chunk, and
     * null keeps it unchanged, so pasting "Hi" followed by one emoji inserts nothing.
     */
    fun disableEmojiInTitle(editText1: EditText, editText2: EditText) {
        // Rejects input that contains emoji-like characters or character sequences
        val EMOJI_FILTER = InputFilter { source, start, end, _, _, _ ->
            for (index in start until end) {
                val type = Character.getType(source[index])
                // Every UTF-16 surrogate half reports type SURROGATE, so any character outside the
                // Basic Multilingual Plane is rejected along with OTHER_SYMBOL characters and type
                // 42.
                if (type == 42
                    || type == Character.OTHER_SYMBOL.toInt()
                    || type == Character.SURROGATE.toInt()
                ) {
                    return@InputFilter ""
                }
                // A letter, punctuation mark or math symbol followed by a non-spacing mark is
                // rejected. The index + 1 < end guard keeps the lookahead inside the inserted
                // chunk.
                if (type == Character.LOWERCASE_LETTER.toInt()) {
                    if (index + 1 < end && Character.getType(source[index + 1]) == Character.NON_SPACING_MARK.toInt()) {
                        return@InputFilter ""
                    }
                } else if (type == Character.DECIMAL_DIGIT_NUMBER.toInt()) {
                    // Rejects a digit followed by a non-spacing mark and then an enclosing mark,
                    // the shape of a keycap sequence such as a digit plus a variation selector
                    // plus the combining enclosing keycap.
                    if (index + 1 < end && index + 2 < end && Character.getType(source[index + 1]) == Character.NON_SPACING_MARK.toInt()
                        && Character.getType(source[index + 2]) == Character.ENCLOSING_MARK.toInt()
                    ) {
                        return@InputFilter ""
                    }
                } else if (type == Character.OTHER_PUNCTUATION.toInt()) {
                    if (index + 1 < end && Character.getType(source[index + 1]) == Character.NON_SPACING_MARK.toInt()) {
                        return@InputFilter ""
                    }
                } else if (type == Character.MATH_SYMBOL.toInt()) {
                    if (index + 1 < end && Character.getType(source[index + 1]) == Character.NON_SPACING_MARK.toInt()) {
                        return@InputFilter ""
                    }
                }
            }
            null
        }

        // Assigning filters replaces the whole array, so any filter set earlier on these fields,
        // such as a length limit, no longer applies.
        editText1.filters = arrayOf<InputFilter>(EMOJI_FILTER)
        editText2.filters = arrayOf<InputFilter>(EMOJI_FILTER)

    }
    /**
     * Starts the favorite/frequent toggle for the item at position. preferred holds the item's
     * current state as a string, and the literal "null" means it is not yet marked. On success the
     * chain continues in onBulkResponse and onFavoriteResponse. The fragment's view must contain
     * R.id.circularProgressBar, or the cast throws.
     */
    fun observeFavViewModel(
        driveViewModel: DriveViewModel,
        folderDetailAdapter: MyFilesAdapter?,
        driveItemList: ArrayList<DriveItem>,
        objId: String,
        onpstId: String,
        position: Int,
        preferred: String,
        rlScreenView : View?,
        page: ShimmerFrameLayout?,
        retryActionNegative: Runnable,
        loadInitailView: LinearLayout? = null
    ) {

        if (ApiClientFactory.instance.isNetworkAvailable(0)) {
            val upadteArray = JsonArray()
            val favoritePayLoad = JsonObject()
            // The payload depends on preferred. "fav" sends objtId and onpstId, any other value
            // except the literal "null" sends objtId alone, and "null" sends objtId plus the
            // current time in seconds under "value".
            if (preferred == "fav") {
                favoritePayLoad.addProperty("objtId", objId)
                favoritePayLoad.addProperty("onpstId", onpstId)

            } else if (preferred != "null") {
                favoritePayLoad.addProperty("objtId", objId)

            } else {
                // Epoch milliseconds are truncated to whole seconds and sent as text, so 5999 ms
                // becomes "5".
                val timestamp = System.currentTimeMillis()
                val sec = TimeUnit.MILLISECONDS.toSeconds(timestamp)
                val date = sec.toString()
                favoritePayLoad.addProperty("objtId", objId);
                favoritePayLoad.addProperty("value", date);
            }
            upadteArray.add(favoritePayLoad)

            // Both connectivity checks must pass. If either fails, the no-internet view appears,
            // and its retry calls this method again with identical arguments.
            if (checkNetworkConnection()) {
                (view?.findViewById<RelativeLayout>(R.id.circularProgressBar) as RelativeLayout).visibility = View.VISIBLE
                // StringResultCallback posts the Retrofit result into this MutableLiveData, and
                // the observer below forwards each posted value to onBulkResponse.
                val response = MutableLiveData<ApiResponse<String>>()
                (ApiClientFactory.instance.createApi().hitBulk(upadteArray) as Call<ApiResponse<String>>).enqueue(StringResultCallback(response))
                val bulkObserver = Observer<ApiResponse<String>> { resp ->
                    onBulkResponse(objId, onpstId, driveViewModel, preferred, driveItemList, position, folderDetailAdapter, retryActionNegative, rlScreenView, page, loadInitailView, resp)
                }
                response.observe(this, bulkObserver)
            }
            else {
                (activity as CommonBaseActivity).showNoInternetView(true,
                    {
                        observeFavViewModel (driveViewModel,folderDetailAdapter,driveItemList, objId, onpstId,position,preferred, rlScreenView,page,retryActionNegative,loadInitailView)
                    },
                    retryActionNegative, null, null, null
                )
            }
        }
        else{
            (activity as CommonBaseActivity).showNoInternetView(true,
                {
                    observeFavViewModel (driveViewModel,folderDetailAdapter,driveItemList, objId, onpstId,position,preferred, rlScreenView,page,retryActionNegative,loadInitailView)
                },
                retryActionNegative, null, null, null
            )
        }

    }

    // hitBulk's answer in observeFavViewModel: a 200 sends setFavorite
    fun onBulkResponse(
        objId: String,
        onpstId: String,
        driveViewModel: DriveViewModel,
        preferred: String,
        driveItemList: ArrayList<DriveItem>,
        position: Int,
        folderDetailAdapter: MyFilesAdapter?,
        retryActionNegative: Runnable,
        rlScreenView: View?,
        page: ShimmerFrameLayout?,
        loadInitailView: LinearLayout?,
        resp: ApiResponse<String>
    ) {
        // On failure the progress bar is hidden and the retry restarts from observeFavViewModel,
        // so hitBulk is sent again before setFavorite.
        if (resp.resultCode == 200) {

            // The follow-up favorite request always carries both ids
            val updateItem = JsonArray()
            val filesPayload = JsonObject()
            filesPayload.addProperty("objtId", objId);
            filesPayload.addProperty("onpstId", onpstId);
            updateItem.add(filesPayload)

            // Same LiveData bridge as in observeFavViewModel: DriveItemCallback posts the result,
            // and the observer passes it to onFavoriteResponse. The lambda's resp shadows this
            // method's resp parameter.
            val updateResponse = MutableLiveData<ApiResponse<DriveItem>>()
            (ApiClientFactory.instance.createApi().setFavorite(updateItem) as Call<ApiResponse<DriveItem>>).enqueue(DriveItemCallback(updateResponse))
            val favoriteObserver = Observer<ApiResponse<DriveItem>> { resp ->
                onFavoriteResponse(preferred, driveItemList, position, folderDetailAdapter, retryActionNegative, driveViewModel, objId, onpstId, rlScreenView, page, loadInitailView, resp)
            }
            updateResponse.observe(this, favoriteObserver)
        } else {
            (view?.findViewById<RelativeLayout>(R.id.circularProgressBar) as RelativeLayout).visibility = View.GONE
            (activity as CommonBaseActivity).showNoInternetView(true,
                {
                    observeFavViewModel (driveViewModel,folderDetailAdapter,driveItemList, objId, onpstId,position,preferred, rlScreenView,page,retryActionNegative,loadInitailView)
                },
                retryActionNegative, null, null, null
            )
        }
    }

    // setFavorite's answer in observeFavViewModel
    fun onFavoriteResponse(
        preferred: String,
        driveItemList: ArrayList<DriveItem>,
        position: Int,
        folderDetailAdapter: MyFilesAdapter?,
        retryActionNegative: Runnable,
        driveViewModel: DriveViewModel,
        objId: String,
        onpstId: String,
        rlScreenView: View?,
        page: ShimmerFrameLayout?,
        loadInitailView: LinearLayout?,
        resp: ApiResponse<DriveItem>
    ) {
        (view?.findViewById<RelativeLayout>(R.id.circularProgressBar) as RelativeLayout).visibility = View.GONE
        // The progress bar is already hidden above for both outcomes. On 200, the local item is
        // updated without a reload. Otherwise the whole chain can be retried from
        // observeFavViewModel.
        if (resp.resultCode == 200) {
            val res : String
            if (preferred != "null") {
                // Any preferred value other than "null" means the item was marked, so the mark is
                // cleared. If personalization is null, the ?. skips the change, but the toast and
                // the refresh below still run.
                driveItemList[position].personalization?.preferred = null
                res = getString(R.string.remove_folder_from_frequent_folder_success)
            } else {
                // Sets a non-null marker, which is how the adapter can tell the item is now
                // preferred. driveItemList[position] throws if position is out of range.
                driveItemList[position].personalization?.preferred = 1234
                res = getString(R.string.add_folder_to_frequent_folder_success)
            }
            showToast(context,res)
            // Passes the same list, now modified in place, back to the adapter.
            folderDetailAdapter?.replaceItems(
                driveItemList
            )
            // Raises the static flag so FolderDetailFragment can reload when it is shown next.
            FolderDetailFragment.needsRefresh = 1
        } else {
            (activity as CommonBaseActivity).showNoInternetView(true,
                {
                    observeFavViewModel (driveViewModel,folderDetailAdapter,driveItemList, objId, onpstId,position,preferred, rlScreenView,page,retryActionNegative,loadInitailView)
                },
                retryActionNegative, null, null, null
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When mFragment is null, the global baseDirectory keeps whatever value it had. Otherwise
        // it becomes "multi" for GenericFragment or FolderDetailFragment and null for anything
        // else.
        if (mFragment != null)
        {
            if(mFragment is GenericFragment || mFragment is  FolderDetailFragment)
                BaseApplication.baseDirectory = "multi"
            else
                BaseApplication.baseDirectory = null
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Hides the generic progress indicator so that one shown by observePathInfo does not
        // outlive this fragment.
        hideGenericProgress()
    }
    /**
     * Fetches the path of an object and then opens folder detail with the browser path id and
     * explorer path name. The generic progress indicator stays up until the response arrives. When
     * offline, a network alert retries with the same arguments.
     */
    fun observePathInfo(selectedObj: DriveItem?, selecteditemObjId: String? = null, viewModel: DriveViewModel,pageName :String,from : Boolean,isSubFolder:Boolean=false) {
        // An explicit id wins. Otherwise selectedObj.drive.objtId must be present, or the !!
        // throws. The id is resolved before the network check, so a retry passes it on already
        // resolved.
        val objId: String = selecteditemObjId ?: selectedObj?.drive?.objtId!!
       if(checkNetworkConnection()) {

           showGenericProgress(true)

           // Clears the inherited rootPathName before each lookup.
           rootPathName = ""

           val updateClient = DriveSearchApiCaller.instance
           val updateResponse = MutableLiveData<ApiResponse<ArrayList<PathInfoData>>>()
           val updateApi = ApiClientFactory.instance.createApi()
           val uploadCall = updateApi.getPathInfo(objId)
           updateClient.enqueue(uploadCall, updateResponse)

           // The indicator is hidden for every result. Only a 200 leads to navigation, and any
           // other code ends the flow without a message.
           val favoriteObserver = Observer<ApiResponse<ArrayList<PathInfoData>>> { resp ->

               hideGenericProgress();
               if (resp.resultCode == 200) {
                   val response = resp.data
                   if (response != null && response.size > 0) {
                       AppLogger.debug("", "" + response[0].browserPathId)
                       val pathName = response[0].explorerPathNm
                       // Drops the first character of the explorer path and splits the rest on
                       // backslashes. Example: "\Team\Docs\Q1" becomes "Team\Docs\Q1", so
                       // folderName is "Q1" and BaseApplication.sessionKey is "Team". A null
                       // explorerPathNm makes the !! below throw.
                       val userSession = if (pathName != null) pathName.substring(
                           1,
                           response[0].explorerPathNm!!.length
                       ) else null
                       // Kotlin's split(String) matches the delimiter literally, and "\\" in
                       // source is one backslash character.
                       val splitName = userSession!!.split("\\")
                       val folderName = splitName[splitName.size - 1]
                       BaseApplication.sessionKey = splitName[0]

                       val drive = Drive(
                           response[0].objtId,
                           folderName,
                           null, "", "", null, null,
                           response[0].onpstId,
                           "", "", response[0].explorerPathNm
                       )
                       val driveItemObject = DriveItem(
                           response[0].maxAuthCd,
                           drive,
                           null,
                           null,
                           null,
                           0,
                           null,
                           false,
                           false,
                           null,
                           "",
                           null,"",false,false
                       )

                       // For "share" and "DriveDetailInfoFragment", the item built from the path
                       // response is always opened. For other pages, the caller's selectedObj is
                       // preferred when present.
                       if(pageName == "share" ||pageName == "DriveDetailInfoFragment" ) {

                           // The arguments fill openFolderDetail's parameters in order: the
                           // Boolean from becomes isFrequent, pageName becomes from, and ""
                           // becomes pageName.
                           openFolderDetail(
                               from,
                               pageName,
                               driveItemObject,
                               "",
                               response[0].browserPathId,
                               response[0].explorerPathNm,
                               isSubFolder
                           )
                       }else {
                           if (selectedObj != null) {
                               openFolderDetail(
                                   from,
                                   pageName,
                                   selectedObj,
                                   "",
                                   response[0].browserPathId,
                                   response[0].explorerPathNm,
                                   isSubFolder
                               )
                           } else {
                               openFolderDetail(
                                   from,
                                   pageName,
                                   driveItemObject,
                                   "",
                                   response[0].browserPathId,
                                   response[0].explorerPathNm,
                                   isSubFolder
                               )
                           }

                       }
                   } else {
                       // With an empty path list, the path id and name come from selectedObj's own
                       // drive, and a null selectedObj leaves both null.
                       val pathVal = selectedObj?.drive?.pathVal
                       val pathValNm = selectedObj?.drive?.pathValNm
                       openFolderDetail(from, pageName, selectedObj, "", pathVal, pathValNm,isSubFolder)

                   }
               }

           }
           updateResponse.observe(this, favoriteObserver)
       }
         else {
           // The retry uses the already resolved objId, so it does not depend on selectedObj
           // again.
           showNetworkErrorAlert(yesAction = {
               observePathInfo(
                   selectedObj,
                   objId,
                   viewModel,
                   pageName,
                   from,
                   isSubFolder
               )
           },
           cancelRunnable = { })
       }
    }

}
