/*
 * Lists the contents of a deleted folder in the recycle bin, lets the user sort that list,
 * restores chosen items to a destination folder, and uploads new files into the current folder.
 * Arguments are read in onViewCreated and the saved sort position in onCreate, then the list loads
 * through refreshList and loadRecycleList. Results from the picker, camera, crop and destination
 * screens all return through onActivityResult, which routes on the request code to an upload path
 * or to the restore request. The recentItems observer set in onCreateView walks pendingIds one
 * folder level per response, calling observeFolderDetails until the target is reached and then
 * opening the workgroup picker.
 */
package com.lansabex.brity.drive.fragment.recyclebin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.share.DrivePair
import com.lansabex.brity.drive.db.UploadDataBase
import com.theartofdev.edmodo.cropper.CropImageView
import app.drive.recyclebin.click.BaseRecycleBinFolderFragment
import app.drive.viewmodel.DriveApiViewModel
import app.data.repository.DriveSearchApiCaller
import app.ui.viewmodel.ProfileViewModel
import app.network.api.ApiClientFactory
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.media.files.ImageFileHelper
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import app.device.identity.BreadcrumbLayoutListener
import app.ui.toast.ToastHelper
import app.crash.Constants
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.callback.ActionListener
import e.g.a.a.g.player.PlayerPositionListener
import com.theartofdev.edmodo.cropper.CropImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

/**
 * A simple [Fragment] subclass.
 */
class RecylebinFolderDetailFragment : BaseRecycleBinFolderFragment(), ActionListener, PlayerPositionListener {
    // Values handed over in the fragment arguments
    private var isFrequent = false
    private var parentFolder: String? = null
    var objectId: String? = null
    private var createFolderOnStart = false
    /**
     * Set only when the "from" argument is "fileInfo"; it is then also copied into
     * Constants.currentFolderPath.
     */
    private var filePath: String? = null
    // Set while a sort choice is being applied
    private var isSorting = false
    private var sortMode = 0
    /**
     * Takes an index into moreItemList and acts on that entry's actionId. Each upload action runs
     * only when checkNetworkConnectionForFileTransfer, given networkActionCallback, returns true.
     * 1016 opens the file picker, 1017 the image picker, 1018 the camera, and any other id does
     * nothing.
     */
    override fun onPosition(itemPosition: Int) {

        val item = moreItemList[itemPosition]
        when (item.actionId) {
            1016 -> {
                if (checkNetworkConnectionForFileTransfer(networkActionCallback)) (context as DashboardActivity).openFilePicker(true)
            }
            1017 -> {
                if (checkNetworkConnectionForFileTransfer(networkActionCallback))
                    ImageFileHelper.openImagePicker(requireActivity() as BaseActivity, true, 0)
            }
            1018 -> {
                if (checkNetworkConnectionForFileTransfer(networkActionCallback))
                    takePhotoFromCamera()
            }
        }
    }

    /**
     * Passed to the network check so it can hand back an action id. Only 1001 is handled, which
     * navigates to the upload/download Wi-Fi settings screen; other ids are ignored.
     */
    private val networkActionCallback = object : ActionHandler {
        override fun performAction(actionId: Int) {
            when (actionId) {
                1001 -> {
                    (context as DashboardActivity).navigateTo(R.id.destUploadDownloadWifiSetting)
                }
            }
        }
    }


    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Shared by the single-pick branch and the camera-thumbnail branch.
            var file: File? = null
            when (requestCode) {
                0 -> {
                    if (data != null) {
                        // A multiple selection arrives as ClipData and goes to uploadClipData,
                        // which checks the size limit for each item.
                        if (data.clipData != null) uploadClipData(data.clipData)
                        else {
                            var imagePath = ImageFileHelper.getPathFromIntent(requireActivity() as BaseActivity, data)
                            imagePath?.let { file = File(it) }
                            // If no path could be resolved, the return leaves onActivityResult
                            // with no upload and no message.
                            val fileUri: Uri = Uri.fromFile(file ?: return)
                            val type: String? =
                                ImageFileHelper.getMimeType(requireActivity(), fileUri).toString()

                            // The MIME type decides the route: images go to the crop screen and
                            // come back under CROP_IMAGE_ACTIVITY_REQUEST_CODE, videos upload at
                            // once, and anything else gets a toast.
                            if (type!!.contains("image")) {
                                data.data?.let {
                                    // The crop starts from the intent's Uri, not from the resolved
                                    // file path.
                                    val cropBuilder = CropImage.activity(it)
                                    cropBuilder.setGuidelines(CropImageView.Guidelines.ON)
                                    cropBuilder.start(requireActivity())
                                }

                            } else if (type.contains("video")) {
                                uploadFile(profileViewModel, imagePath!!, objectId!!, folderId!!)
                            } else {
                                ToastHelper.showToast(context, "Upload is not available")
                            }

                        }
                    }
                }
                // This branch uploads whatever single file was picked, with no MIME check and no
                // crop step.
                1 -> {
                    if (data != null) {
                        if (data.clipData != null) uploadClipData(data.clipData)
                        else if (data.data != null) {
                            var fileUri = data.data!!
                            var imagePath = ImageFileHelper.getFilePath(requireContext(), fileUri)
                            uploadFile(profileViewModel, imagePath!!, objectId!!, folderId!!)


                        }
                    }
                }

                // The cropped image is re-encoded as JPEG at quality 90, written under a Drive
                // directory on external storage, registered with the media scanner, then uploaded.
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    if (data != null) {
                        val result = CropImage.getActivityResult(data)
                        val resultUri = result!!.uri
                        var bitmap =
                            MediaStore.Images.Media.getBitmap(activity?.contentResolver, resultUri)
                        var bytes: ByteArrayOutputStream = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
                        var imagePath: String
                        // mkdirs makes the Drive directory on first use so that createNewFile has
                        // a parent to write into.
                        val file = File(Environment.getExternalStorageDirectory().toString() + "/Drive")
                        if (!file.exists()) {
                            file.mkdirs()
                        }

                        try {
                            imagePath = ""
                            // The name is the current time in milliseconds plus ".jpg".
                            val f = File(file, Calendar.getInstance().timeInMillis.toString() + ".jpg")
                            f.createNewFile()
                            val fo = FileOutputStream(f)
                            fo.use { it.write(bytes.toByteArray()) }
                            MediaScannerConnection.scanFile(
                                context,
                                arrayOf(f.path),
                                arrayOf("image/jpeg"),
                                null
                            )
                            fo.close()
                            imagePath = f.absolutePath
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // An empty path marks failure, so the check below shows the error
                            // toast instead of uploading.
                            imagePath = ""
                        }
                        if (imagePath.isNotEmpty()) uploadFile(profileViewModel, imagePath, objectId!!, folderId!!)
                        else ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                    }
                }
                // The camera returns a Bitmap in the "data" extra. It is saved as a PNG at quality
                // 100 in the cache directory, then size-checked before insertDataInDB queues it
                // with an explicit name, path and byte count and a null File.
                2 -> {
                    if (data != null) {
                        val extras = data.extras
                        val imageBitmap = (extras?.get("data")) as Bitmap
                        val bytes = ByteArrayOutputStream()
                        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                        val imageByteByte = bytes.toByteArray()
                        val fileName: String = Calendar.getInstance().timeInMillis.toString() + ".png"
                        file = File(requireContext().cacheDir, fileName)
                        file!!.writeBytes(imageByteByte)
                        val fileSize = imageByteByte.size.toLong()
                        val maxDownloadSize: Long = AppPreferences.getMaxDownloadSize()!!.toLong()
                        // The check is inclusive: with a limit of 1048576, a 1048576-byte image is
                        // queued and a 1048577-byte one shows the size error.
                        if (fileSize <= maxDownloadSize) {
                            (context as BaseActivity).insertDataInDB(
                                profileViewModel,
                                null,
                                fileName,
                                file!!.absolutePath,
                                imageByteByte.size.toLong(),
                                objectId!!,
                                folderId!!
                            )
                        } else {
                            (context as BaseActivity).showFileSizeError(file!!.name)
                        }
                    }
                }
                // Reads the photoURI property rather than the intent; the local copy lets the null
                // check smart-cast.
                8 -> {
                    val photoURI = photoURI
                    if (photoURI != null) {
                        val cropBuilder = CropImage.activity(photoURI)
                        cropBuilder.setGuidelines(CropImageView.Guidelines.ON)
                        cropBuilder.start(requireActivity())
                    }
                }

                // Reloads with the current load mode, sort order and sort field when the returning
                // screen reports a version update.
                113 -> {
                    var isVersionUpdated: Boolean? = null
                    if (data != null) isVersionUpdated = data.getBooleanExtra("IsVersionUpdated", false)
                    if (isVersionUpdated!!) {
                        loadRecycleList(loadMode, sortOrder, sortField)
                    }
                }

                // Restores items to the destination returned by the picker. Either id missing from
                // the extras falls back to fileDataRecylebinDetail's object id or to this
                // fragment's onpstFolderId.
                101 -> {
                    var onpstId: String? = if (data != null && data.extras != null && data.extras!!.containsKey("onpstId")) data.extras!!.getString("onpstId") else null
                    var onpstFolderId: String? = if (data != null && data.extras != null && data.extras!!.containsKey("onpstFolderId")) data.extras!!.getString("onpstFolderId") else null
                    var body: JsonArray = JsonArray()
                    var obj: JsonObject = JsonObject()
                    if (onpstId == null) onpstId = fileDataRecylebinDetail.drive?.objtId
                    if (onpstFolderId == null) onpstFolderId = this.onpstFolderId

                    // When recentItems holds entries, each one gets its own object carrying the
                    // same destination. Otherwise only allItems[pendingIndex] is sent.
                    if (recentItems.size != 0) {
                        for (i in recentItems.indices) {
                            obj.addProperty("objtId", recentItems.get(i).objtId)
                            obj.addProperty("onpstId", onpstId)
                            obj.addProperty("onpstFolderId", onpstFolderId)
                            body.add(obj)
                            // A fresh object follows each add so the next item's properties do not
                            // overwrite the object already held by the array.
                            obj = JsonObject()
                        }
                    } else {
                        obj.addProperty("objtId", allItems.get(pendingIndex).objtId)
                        obj.addProperty("onpstId", onpstId)
                        obj.addProperty("onpstFolderId", onpstFolderId)
                        body.add(obj)
                    }
                    // Each restore makes its own LiveData, so an observer attached here only sees
                    // this request's response.
                    val restoreItemaLog = MutableLiveData<ApiResponse<Any>>()
                    DriveSearchApiCaller.instance.enqueue(
                        ApiClientFactory.createApi().restoreChildrenCount(body), restoreItemaLog
                    )
                    restoreItemaLog.observe(this, Observer {
                        // Success needs both resultCode 200 and a true data value. Either way the
                        // list is refreshed; only the toast differs.
                        if (it.resultCode == 200 && it.data as Boolean) {
                            refresh()
                            showDataAndHideError()
                            ToastHelper.showToast(activity, getString(R.string.restored_all_selected_items))
                        } else {
                            refresh()
                            ToastHelper.showToast(activity, getString(R.string.something_went_wrong))
                        }
                    })

                }

            }
        }


    }

    /**
     * Hands the upload to the host activity, so the fragment must be attached to a BaseActivity.
     */
    fun uploadFile(
        viewModel: ProfileViewModel,
        imagePath: String,
        objectId: String,
        folderId: String
    ) {
        (context as BaseActivity).uploadFile(viewModel, imagePath, objectId, folderId)
    }

    /**
     * Each item's Uri is resolved to a path, and items with no path are skipped without notice.
     * Files within the limit are queued through insertDataInDB with the File itself and empty
     * name, path and size. Oversized names are joined with ", ", so a.mp4 and b.mp4 give "a.mp4,
     * b.mp4", and appear in one error after the loop.
     */
    fun uploadClipData(clipData: ClipData?) {
        if (clipData != null) {
            var errorFileNameList = ""
            for (i in 0 until clipData.itemCount) {

                val uri = clipData.getItemAt(i).uri
                val filePath: String? = ImageFileHelper.getFilePath(requireContext(), uri)
                val file = filePath?.let { File(it) } ?: continue
                val fileSize = file.length()
                val maxDownloadSize: Long = AppPreferences.getMaxDownloadSize()!!.toLong()
                if (fileSize <= maxDownloadSize)
                    (context as BaseActivity).insertDataInDB(
                        profileViewModel,
                        file,
                        "",
                        "",
                        0,
                        objectId!!,
                        folderId!!
                    )
                else {
                    val isFirstParam = errorFileNameList.isEmpty()
                    errorFileNameList = if (isFirstParam) {
                        file.name
                    } else {
                        errorFileNameList + ", " + file.name
                    }

                }
            }
            if (errorFileNameList.isNotEmpty()) {
                (context as BaseActivity).showFileSizeError(errorFileNameList)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching resets the global restoreFilterSelection flag and shows the dashboard header when
        // hosted there.
        BaseApplication.restoreFilterSelection = false
        if (context is DashboardActivity) {
            context.setBottomViewVisible(true)
        }

    }

    /**
     * Restores the sort position saved by performAction. The -1 default means nothing was stored,
     * and sortIndex keeps its existing value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        // The preferences object is created lazily here and in performAction, whichever runs
        // first.
        if (AppPreferences.mainPrefs == null) {
            AppPreferences.mainPrefs = SharedPrefs(context, "Pref1", 0, true)
        }
        val pos = AppPreferences.mainPrefs!!.getInt("sortRecycleBinDetail", -1)
        if (pos > -1) {
            sortIndex = pos
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // Inflates with a null parent, so the layout is not attached to the container.
        val view = inflater.inflate(R.layout.fragment_recyclebin_folder_detail, null)
        var listTemp: ArrayList<Any> = ArrayList()
        breadcrumbLayout = view.findViewById(R.id.breadcrumb)
        breadcrumbLayout.let {
            // The BreadcrumbLayoutListener runs on every global layout pass of this view.
            view.viewTreeObserver.addOnGlobalLayoutListener(
                BreadcrumbLayoutListener(
                    it, view
                )
            )
        }

        // The ViewModel is scoped to this fragment, but the observer is tied to viewLifecycleOwner
        // and is removed when the view is destroyed.
        viewModelRecylebinDetail = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        // Each emission replaces driveItemList completely instead of appending to it.
        viewModelRecylebinDetail.recentItems.observe(viewLifecycleOwner, Observer { filesList ->
            filesList?.let {
                driveItemList.clear()
                listTemp.clear()
                driveItemList.addAll(filesList)
                if (pendingIds.size != 0) {
                    // Only the first pending folder id is matched; a match descends one level and stops the scan
                    outer@ for (j in 0 until driveItemList.size) {
                        for (i in 0 until pendingIds.size) {

                            // If the last item in the list also fails to match, the restore dialog
                            // is shown because the target folder is absent at this level.
                            if (!driveItemList[j].drive?.objtId.equals(pendingIds[i])) {
                                if (j == driveItemList.size - 1) {
                                    showRestoreDialog(true, null, "", "")
                                }
                                break
                            }

                            // For example, currentPath "/a" and a matched id "x" give "/a/x/".
                            workgroupPathVal = "$currentPath/${pendingIds[i]}/"
                            // The id is removed before the size check, so the remaining count
                            // decides whether to descend again or open the picker.
                            pendingIds.removeAt(i)

                            // Ids still pending: this folder becomes the current one and
                            // observeFolderDetails fetches its children. That result comes back through this
                            // observer, which then matches the next id.
                            if (pendingIds.size >= 1) {
                                folderId = driveItemList[j].drive?.objtId.toString()
                                onpstId = driveItemList[j].drive?.onpstId.toString()
                                observeFolderDetails()
                                break@outer
                            } else if (recentItems.size != 0) {
                                // The last id matched: the destination comes from the last entry
                                // of recentItems. The plain break leaves only the inner loop, and
                                // with pendingIds now empty the rest of the outer loop does
                                // nothing.
                                val item = recentItems[recentItems.size - 1]
                                openWorkgroupPicker(
                                    pendingIndex,
                                    item.onpstFolderId,
                                    item.onpstId
                                )
                                break
                            } else {
                                openWorkgroupPicker(
                                    pendingIndex,
                                    allItems[pendingIndex].onpstFolderId,
                                    allItems[pendingIndex].onpstId
                                )
                                break@outer
                            }
                        }
                    }

                } else {
                    // With no pending ids, every emission opens the picker for
                    // allItems[pendingIndex] directly.
                    openWorkgroupPicker(
                        pendingIndex,
                        allItems[pendingIndex].onpstFolderId,
                        allItems[pendingIndex].onpstId
                    )
                }
                // Each new list is shown from the top.
                layoutManager?.scrollToPosition(0)
            }
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        if (context is DashboardActivity) {
            (context as DashboardActivity).setBottomViewVisible(true)
        }
        // The flag is cleared before refresh, so one pending reload causes exactly one refresh.
        if (isPendingReload) {
            isPendingReload = false
            refresh()
        }

    }


    /**
     * Reads the navigation arguments before building the views, so refreshList at the end sees
     * folderId, sourceType and the sort settings.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        bundle?.let {
            if (it.containsKey("from")) sourceType = it.getString("from")
            if (it.containsKey("pageName")) folderKey = it.getString("pageName")
            if (it.containsKey("folderId")) folderId = it.getString("folderId")
            // The opened folder id is also the deleted folder whose contents are listed, and it is
            // the fallback destination for a restore.
            onpstFolderId = folderId   // the deleted folder whose contents loadRecycleList lists
            if (it.containsKey("onpstFolderPathVal")) it.getString("onpstFolderPathVal")
            if (it.containsKey("name")) toolbarTitle = it.getString("name")
            if (it.containsKey("frequent")) isFrequent = it.getBoolean("frequent", false)

            if (it.containsKey("parent")) parentFolder = it.getString("parent")
            if (it.containsKey("driveItem")) {
                fileDataRecylebinDetail = it.getSerializable("driveItem") as DriveItem
            }
            if (it.containsKey("driveDataModel")) currentDriveItem = it.getSerializable("driveDataModel") as DriveItem
            // Only non-"fileInfo" sources carry objid, the create-folder flag, the section code
            // and maxAuthCd; a "fileInfo" source supplies a file path instead.
            if (sourceType != "fileInfo") {
                objectId = it.getString("objid")
                createFolderOnStart = it.containsKey("createfolder") && it.getBoolean("createfolder", false)
                if (it.containsKey("onpstSectCd")) folderType = it.getString("onpstSectCd")
                if (it.containsKey("maxAuthCd")) maxAuthCd = it.getString("maxAuthCd")

            } else if (it.containsKey("filePath")) {

                filePath = it.getString("filePath")

                Constants.currentFolderPath = filePath!!
            }

        }
        breadcrumbLayout = view.findViewById(R.id.breadcrumb)
        homeView = view.findViewById(R.id.folderInfo)
        pathView = view.findViewById(R.id.tvRoot)
        folderPathLayout = view.findViewById(R.id.rlFolderPath)
        // getInstance's result is asserted non-null, so a missing database instance throws here.
        uploadDataBase = UploadDataBase.getInstance(requireContext())!!
        uploadDataBase.getUploadDao()
        setupViews()

        // The root crumb is added only while no path has been recorded. Adding the pair to
        // pathArray keeps later instances from adding it again.
        if (!BaseApplication.rootChecked && BaseApplication.pathArray.size <= 0) {

            // A "MyFiles" title is shown with the localized my_files string rather than the raw
            // title.
            if (toolbarTitle!! == "MyFiles") {
                breadcrumbLayout?.let { it.addCrumb(it.newCrumb().setText(getString(R.string.my_files)), true, true) }

            } else {
                breadcrumbLayout?.let { it.addCrumb(it.newCrumb().setText(toolbarTitle), true, true) }

            }
            BaseApplication.pathArray.add(DrivePair(currentDriveItem!!, toolbarTitle!!))
        }

        // The filter icon reflects the state of isFilterApplied when the view is created.
        if (isFilterApplied) {
            val filterIcon = requireView().findViewById(R.id.ivfilter) as ImageView?
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_btn_filter_sel)
            }
        } else {
            val filterIcon = requireView().findViewById(R.id.ivFilter) as ImageView?
            if (filterIcon != null) {
                filterIcon.setImageResource(R.drawable.ic_btn_filter)
            }
        }
        // Loads the list only after the arguments and views are ready.
        refreshList()
    }


    /**
     * Handles only "itemsSorting"; other actions are ignored. The chosen position is saved to
     * preferences so onCreate restores it next time.
     */
    override fun performAction(action: String, sortPosition: Int) {
        when (action) {
            "itemsSorting" -> {
                isSorting = true
                sortMode = 1
                this.sortIndex = sortPosition
                val context = requireContext()
                if (AppPreferences.mainPrefs == null) {
                    AppPreferences.mainPrefs = SharedPrefs(context, "Pref1", 0, true)
                }
                AppPreferences.mainPrefs!!.putInt("sortRecycleBinDetail", this.sortIndex)

                // sortPosition indexes the "recycle_bin_detail" sort list, and the entry's label
                // is then used to look up its icon, text, order and field.
                var sortList = DriveListHelper.getSortItems(requireContext(), "recycle_bin_detail")
                var item = DriveHelper.getSortItem(requireContext(), sortList[sortPosition].labelText, false)
                requireView().findViewById<ImageView>(R.id.modified_image).setImageDrawable(item.drawable)
                requireView().findViewById<TextView>(R.id.modify_text).setText(item.labelText)
                sortOrder = item.iShortBy
                sortField = item.iSortField
                // A "refresh" load with a reset selection replaces the list rather than appending,
                // so items selected under the old order are cleared.
                loadMode = "refresh"
                resetSelectionState()
                loadRecycleList(loadMode, sortOrder, sortField)
                // The adapter gets the new sortIndex and redraws every row.
                adapter?.let {
                    it.sortIndex = this.sortIndex
                    it.notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Adds nothing beyond the superclass; the list observer already ends with the view lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
