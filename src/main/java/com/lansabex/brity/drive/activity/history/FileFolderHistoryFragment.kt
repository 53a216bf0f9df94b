/*
 * Shows the paged version history of one drive item and lets the user upload a new version of it.
 * Arguments supply the item's objtId and onpstId, and loadVersionHistory asks DriveApiViewModel
 * for pages of 20 rows. bindHistoryList merges each page into versionHistories, which the adapter
 * shares, so positions from adapter callbacks index that same list. The upload sheet built in the
 * version-update click sends onPosition a tapped index into moreItems, and that index picks a
 * picker. Picker results come back through onActivityResult, which crops images or uploads files,
 * and upload progress from ProfileViewModel reloads page one once the first upload reaches 100.
 */
package com.lansabex.brity.drive.activity.history

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.drive.DriveItemVersionHistory
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.docviewer.model.PdfContentInfo
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import app.download.ui.DriveDetailBaseFragment
import app.download.ui.DriveItemActionsFragment
import app.history.click.FileFolderHistoryClickListener
import app.history.click.FileFolderHistoryScrollListener
import app.ui.versionhistory.VersionHistoryAdapter
import e.g.a.a.g.player.PlayerPositionListener
import app.security.storage.AppPreferences
import app.ui.viewmodel.ProfileViewModel
import app.drive.viewmodel.DriveApiViewModel
import app.device.identity.DriveHelper
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.upload.progress.AppLogger
import app.drive.client.core.util.upload.UploadProgressHelper
import app.upload.progress.updateUploadUi
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Locale

class FileFolderHistoryFragment : DriveItemActionsFragment(), VersionHistoryAdapter.Listener, PlayerPositionListener,
    PdfContentInfo.OnReadChunkDataListener {
    /**
     * Downloads the chosen version only when free external memory is strictly greater than its
     * fileSize; otherwise it shows the not-enough-space dialog. fileSize, objtId and onpstId are
     * force-unwrapped, so a null in any of them throws before anything happens.
     */
    override fun onDocumentClicked(v: View, versionHistoryData: DriveItemVersionHistory, name : String) {
        val available_space =UiUtils.availableExternalMemorySize()
        if (available_space > versionHistoryData.fileSize!!) {
            (context as BaseActivity).saveAndDownloadSingleFile(
                name,
                versionHistoryData.objtId!!,
                versionHistoryData.onpstId!!,
                "download",callback = (activity as DashboardActivity).actionHandler
            )
        } else {
            (context as BaseActivity).showNotEnoughSpaceDialog()
        }

    }
    override fun onPositionClicked(v: View,position: Int){
        Log.e("clicked","clicked")
        // The display name joins the stored name and extension with a dot, so "report" and "pdf"
        // give "report.pdf". Position must be a valid index into versionHistories, the list the
        // adapter was built with.
        openDoc(versionHistories[position].objtId!!,
            versionHistories[position].upldPhyFileNm!! +"."+versionHistories[position].upldPhyFileExtNm,
            versionHistories[position].onpstId!!,this)
    }
    lateinit var viewModel: DriveApiViewModel
    private var historyViewModel: ProfileViewModel? = null
    var selectedPosition: Int = 0
    private lateinit var croppedImagePath: String
    /**
     * Set only from the arguments in onViewCreated. If the key is absent, the first
     * loadVersionHistory call throws because the property was never initialised.
     */
    lateinit var objtId: String
    lateinit var onpstId: String
    private lateinit var versionAdapter: VersionHistoryAdapter
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var bitmap: Bitmap
    lateinit var tvVersionUpdate: TextView
    lateinit var floatingAction: ImageView
    private var versionUpdate = false
    /**
     * Row offset of the last page requested. It is derived from pageNumber on every load rather
     * than stored per page.
     */
    private var offset = 0
    /**
     * Shared with VersionHistoryAdapter by reference, so edits here show after
     * notifyDataSetChanged.
     */
    private var versionHistories: ArrayList<DriveItemVersionHistory> = ArrayList()
    /**
     * Rebuilt on each version-update click. onPosition reads it by index, so its order must match
     * the options shown.
     */
    val moreItems = ArrayList<MoreItem>()
    var pageNumber: Int = 1
    var hasMoreItems: Boolean = false
    /**
     * Set once any upload or crop result is accepted, and then read by finishWithResult.
     */
    private var isVersionUpdated: Boolean = false
    var pendingCount: Int = 0
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomNavEnabled(false)
        viewModel = ViewModelProvider(this)[DriveApiViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        return inflater.inflate(R.layout.activity_version_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvVersionUpdate = view.findViewById(R.id.tvVersionUpdate)
        BaseApplication.versionUploadPath = getString(R.string.version_Update)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.text =
            getString(R.string.version_history)
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(
            FileFolderHistoryClickListener(this))

        // The upload banner opens UploadActivity. alreadyClicked is reset to false 500 ms later on
        // the view, so taps inside that window are filtered by checkClickState.
        requireView().findViewById<RelativeLayout>(R.id.uploading).setOnClickListener(object: DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                if (checkClickState(alreadyClicked)) {
                    startUploadActivity()
                    v.postDelayed({
                        alreadyClicked = false}, 500)
                }
            }})
        // The three argument keys are read independently. A missing key leaves that field at its
        // default, or uninitialised for the lateinit ids.
        arguments.let {
            if (it != null) {
                if (it.containsKey(Intent.EXTRA_TEXT)) {
                    objtId = it.getString(Intent.EXTRA_TEXT)!!
                }
                if (it.containsKey("versionUpdate")) {
                   versionUpdate= it.getBoolean("versionUpdate")

                }
                if (it.containsKey("{id}")) {
                    onpstId = it.getString("{id}")!!
                }
            }
        }
        layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.versionRecycler)
            .setLayoutManager(layoutManager)
        // The adapter is given the live list, not a copy, which is why bindHistoryList changes
        // versionHistories in place.
        versionAdapter = VersionHistoryAdapter(versionHistories, this)
        requireView().findViewById<RecyclerView>(R.id.versionRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.versionRecycler).adapter = versionAdapter
        // The first load runs before the refresh and scroll listeners are attached, with
        // pageNumber still 1, so it fetches offset 0.
        loadVersionHistory()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
            .setColorSchemeResources(android.R.color.black)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
            .setOnRefreshListener {
                refreshHistory()
            }
        requireView().findViewById<RecyclerView>(R.id.versionRecycler)
            .addOnScrollListener(FileFolderHistoryScrollListener(this))

        // The version-update button is only offered when the caller passed versionUpdate = true.
        if (versionUpdate){
            tvVersionUpdate.visibility=View.VISIBLE
        }else{
            tvVersionUpdate.visibility=View.GONE
        }
        tvVersionUpdate.setOnClickListener(object: DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                if (checkClickState(alreadyClicked)) {
                    moreItems.clear()

                    // 1016: file upload, 1017: single photo/video, 1018: take photo
                    moreItems.add(MoreItem(1016, getString(R.string.file_upload), R.drawable.ic_bottom_sheet_upload_files, -1))
                    moreItems.add(MoreItem(1017, getString(R.string.upload_single_photo_video), R.drawable.ic_bottom_sheet_jpg_videos, -1))
                    moreItems.add(MoreItem(1018, getString(R.string.take_photo), R.drawable.ic_bottom_sheet_camera, -1))
                    // The three ids added here are the cases onPosition switches on. Adding an
                    // option needs a matching branch there.
                    openMoreOptionsDialog(moreItems)
                    v.postDelayed({
                        alreadyClicked = false}, 500)
                }
            }})

        floatingAction=view.findViewById(R.id.fabTopFiles)
        floatingAction.setOnClickListener(object: DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                if (checkClickState(alreadyClicked)) {
                    // Jumps back to the first row and hides the button. The same 500 ms reset as
                    // the other buttons applies.
                    requireView().findViewById<RecyclerView>(R.id.versionRecycler).smoothScrollToPosition(0)
                    hideFabIcon(floatingAction)
                    v.postDelayed({
                        alreadyClicked = false}, 500)

                }
            }})


        historyViewModel = ViewModelProvider(this@FileFolderHistoryFragment)[ProfileViewModel::class.java]
        // Progress updates are tied to the view lifecycle, so they stop when the view is
        // destroyed.
        historyViewModel?.repository?.uploads?.observe(viewLifecycleOwner,
            Observer {
                updateUploadProgress(it)
            })
    }


    @SuppressLint("FragmentLiveDataObserve")
    fun loadVersionHistory() {
        // With no network, the dialog offers retry, which calls this method again, or close, which
        // finishes the screen.
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            // Page 1 always restarts at 0. Any other pageNumber adds 20 to the previous offset on
            // each call, so successive calls give 20, 40, 60. Calling it twice for the same page
            // therefore skips ahead 20 rows.
            offset = if (pageNumber == 1) {
                0
            } else {
                offset + 20
            }
            // The page size is the string "20", and bindHistoryList compares page lengths against
            // the same 20.
            val liveData = viewModel.getFileFolderHistory(
                objtId,
                onpstId,
                "20",
                offset.toString()
            )
            // The observer is owned by the fragment itself, not its view lifecycle, which is why
            // the lint warning is suppressed. Each call registers another observer on the returned
            // LiveData.
            liveData.observe(this) {
              bindHistoryList(it)
            }
        } else {
            UiUtils.showCustomDialog(requireActivity(), R.string.notice,
                R.string.network_connect_error,R.string.Ok,R.string.cancel,{retryLoad()},{closeScreen()})
        }
    }
    fun finishWithResult() {
        // Clears the global upload path set in onViewCreated before the screen closes.
        BaseApplication.versionUploadPath=null
        val intent = Intent()
        if (isVersionUpdated) {
            intent.putExtra("IsVersionUpdated", isVersionUpdated)
        }
        finish()
    }

    /**
     * Forces offset back to 0 so the next bindHistoryList replaces the list instead of appending
     * to it.
     */
    private  fun reloadFirstPage(){
        pageNumber=1
        loadVersionHistory()
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when the picker succeeded and the transfer network check
        // passes. Otherwise nothing is processed.
        if (resultCode == Activity.RESULT_OK && (activity as DashboardActivity).checkTransferNetwork(
                listener = (activity as DashboardActivity).actionHandler )){
            if (data != null) {
                when (requestCode) {
                    // Gallery pick: images go to the cropper, videos are uploaded directly
                    0 -> {
                        val filePath = ImageFileHelper
                            .getPathFromIntent(requireActivity(), data)
                        // Prefers a real file path, then the raw result URI, then Uri.EMPTY, so
                        // the MIME lookup always gets a non-null Uri.
                        val selectedMediaUri = filePath?.let { it1 ->
                            Uri.fromFile(File(it1))
                        } ?: data.data ?: Uri.EMPTY
                        val mediaType =
                            ImageFileHelper.getMimeType(requireContext(), selectedMediaUri)

                        if (mediaType.toString().contains("image")) {
                            CropImage.activity(
                                data.data
                            ).setGuidelines(CropImageView.Guidelines.ON)
                                .start(requireActivity())
                        } else if (mediaType.toString().contains("video")) {
                            isVersionUpdated = true
                            (activity as DashboardActivity).uploadFile(
                                historyViewModel!!,
                                filePath,
                                objtId,
                                onpstId
                            )

                        } else {
                            // If the MIME type is neither image nor video, the URI text is checked
                            // for .jpg, .jpeg or .png. A match is still sent to the cropper, and
                            // anything else is refused with a toast.
                            if (data.data!!.toString().contains(".jpg") || data.data!!.toString().contains(
                                    ".jpeg"
                                )
                                || data.data!!.toString().contains(".png")){
                                CropImage.activity(
                                    data.data
                                ).setGuidelines(CropImageView.Guidelines.ON)
                                    .start(requireActivity())
                            }
                            else {
                                ToastHelper.showToast(requireContext(), "Upload is not available")
                            }
                        }
                    }

                    // Document picker
                    1 -> {
                        if (data.data != null) {
                            var selectedFilePath = ImageFileHelper
                                .getFilePath(
                                    requireContext(), data.data!!
                                )
                            if (selectedFilePath == null ||
                                selectedFilePath.isEmpty()
                            ) {
                                // No direct path: copy the content into a local file using its MIME subtype as extension
                                val resolver: ContentResolver =
                                    activity!!.contentResolver
                                val type = ImageFileHelper
                                    .getMimeTypeFromResolver(resolver, data.data)
                                // For a MIME type of "application/pdf" this gives ".pdf". A type
                                // without "/" has no second part, so ext[1] throws.
                                val ext = type.split("/")
                                val fileName = "." + ext[1]
                                val mimeUri = CropImage.getPickImageResultUri(
                                    requireContext(),
                                    data
                                )
                                selectedFilePath = UploadProgressHelper.saveFileForUpload(
                                    requireContext(),
                                    mimeUri, fileName
                                )
                            }
                            // A null path after the fallback copy means nothing is uploaded and
                            // isVersionUpdated stays unchanged.
                            if (selectedFilePath != null) {
                                isVersionUpdated = true
                                (activity as DashboardActivity).uploadFile(
                                    historyViewModel!!, selectedFilePath, objtId,
                                    onpstId
                                )
                            }

                        }
                    }
                    // Camera thumbnail returned in the result extras
                    2 -> {
                        // The cast fails if the extras hold no "data" bitmap. PNG is lossless, so
                        // the quality value 100 has no effect on the bytes.
                        val photo = data.extras?.get("data") as Bitmap
                        val bos = ByteArrayOutputStream()
                        photo.compress(Bitmap.CompressFormat.PNG, 100, bos)
                        val reqFile = bos.toByteArray()
                        val name =
                            Calendar.getInstance().timeInMillis.toString() + ".png"
                        val file = File(requireContext().cacheDir, name)
                        file.writeBytes(reqFile)
                        val maxDownloadSize: Long = AppPreferences.getMaxDownloadSize()!!.toLong()
                        // The size limit is inclusive: a file exactly at maxDownloadSize is
                        // accepted. The preference is force-unwrapped, so a missing value throws.
                        if (file.length() <= maxDownloadSize) {
                            isVersionUpdated = true
                            (activity as DashboardActivity).insertDataInDB(
                                historyViewModel!!, name = name,
                                path = file.absolutePath, fileSize = reqFile.size.toLong(),
                                onpstId = "", onpstFolderId = ""
                            )
                        } else {

                            (activity as DashboardActivity).showFileSizeError(file.name)
                        }
                    }

                    CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {


                        val result: CropImage.ActivityResult? = CropImage.getActivityResult(
                            data
                        )
                        // A null crop result throws here before any file is written.
                        val resultUri: Uri = result!!.uri
                        bitmap = MediaStore.Images.Media.getBitmap(
                            activity!!.contentResolver,
                            resultUri
                        )
                        croppedImagePath =
                            (activity as DashboardActivity).saveBitmapToFile(bitmap)
                        // This is set before the extension check, so it is true even when the
                        // mismatch dialog stops the upload.
                        isVersionUpdated = true
                        // Everything from the last "." in the saved path is taken as the type, so
                        // "/x/img.png" gives ".png".
                        val fileType = croppedImagePath.substring(croppedImagePath.lastIndexOf("."))
                        // A new version must keep the extension of the existing file
                        val ext = getFileExtension()
                        // The comparison ignores case, so ".PNG" matches ".png". With no history
                        // loaded, ext is null and the upload always proceeds.
                        if (ext!= null && !ext.equals(fileType,true)){
                            (this).showAlertDialog(
                                getString(R.string.notice),
                                getString(R.string.version_update_same_ext_error))

                        }else {
                            (activity as DashboardActivity).uploadFile(
                                historyViewModel!!, croppedImagePath, objtId,
                                onpstId
                            )
                        }
                    }
                    // Photo taken with the camera: crop it before upload
                    8 -> {

                        if (photoURI != null) {

                            CropImage.activity(
                                photoURI
                            )
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .start(requireActivity())
                        }
                    }
                }
            }

            // Logged for every accepted result, including ones whose data was null or whose
            // request code matched no branch.
            AppLogger.error("DashboardActivity", "$resultCode\n$requestCode\n$data")
        }
    }
    override fun readPdfChunkData(
        contentInfo: PdfContentInfo,
        startIndex: Long,
        readSize: Long,
    ): ByteArray? {
        // Hands the requested byte range straight to DriveHelper. A null return passes through
        // unchanged to the reader.
        return DriveHelper.downloadPdfChunk(contentInfo, startIndex, readSize)
    }

    fun getFileExtension(): String?{
        if (versionHistories.size>0) {
            // Row 0 of the current list stands for the existing file, so an extension of "pdf"
            // yields ".pdf".
            return "." + versionHistories[0].upldPhyFileExtNm
        }else{
            return null
        }
    }
    override fun onPosition(pos: Int) {
        // pos indexes moreItems as built in the last version-update click, so it must be within
        // that list.
        val moreItem = moreItems[pos]
        when (moreItem.actionId) {

            1016 -> {
                if ((activity as BaseActivity).checkTransferNetwork(listener = (activity as DashboardActivity).actionHandler)) {
                    // Request code 1 here and 0 below are the cases onActivityResult uses to tell
                    // document picks from gallery picks.
                    ImageFileHelper.openDocumentPicker(requireActivity(), false, 1)

                }

            }

            1017 -> {
                if ((activity as DashboardActivity).checkTransferNetwork(listener = (activity as DashboardActivity).actionHandler)) {
                    ImageFileHelper.openImagePicker(requireActivity() as BaseActivity, false, 0)

                }
            }


            1018 -> {
                if ((activity as DashboardActivity).checkTransferNetwork(listener = (activity as DashboardActivity).actionHandler)) {
                    takePhotoFromCamera()
                }
            }


        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Back on a list the bar answers again; back on a file's details it stays off. */
    override fun onDetach() {
        super.onDetach()
        (activity as? DashboardActivity)?.run { setBottomNavEnabled(getCurrentFragment() !is DriveDetailBaseFragment) }
    }

    /**
     * Used as the dialog's retry action. It keeps the current pageNumber, so a retry on a later
     * page advances the offset again.
     */
    private fun retryLoad() {
        loadVersionHistory()
    }

    private fun closeScreen() {
        finish()
    }

    fun refreshHistory() {
        reloadFirstPage()
    }

    private fun startUploadActivity() {
        startActivity(Intent(requireContext(), UploadActivity::class.java))
    }

    private fun updateUploadProgress(list: List<UploadFileModel>?) {
        // The list is cast to ArrayList for updateUploadUi, so other List types or null fail at
        // this cast.
        updateUploadUi(
            requireView().findViewById<RelativeLayout>(R.id.uploading),
            list as ArrayList<UploadFileModel>
        )
        // Reload the history once the running upload has completed
        if (list!=null && list.isNotEmpty() && list[0].fileProgress==100){
            reloadFirstPage()
        }
    }

    private fun bindHistoryList(histories: List<DriveItemVersionHistory>?) {
        // A non-empty page is shown, an empty list with nothing shown yet shows the no-data layout, and a null result is
        // treated as a failure with a toast.
        if (!histories.isNullOrEmpty()) {
            tvVersionUpdate.text = resources.getString(R.string.ver_update).uppercase(Locale.getDefault())
            requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).visibility =
                View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
            // Page 1 replaces the list, and later pages append. A full page of 20 sets
            // hasMoreItems to false, while 19 or fewer sets it to true.
            if (pageNumber == 1) {
                versionHistories.clear()

            }
            versionHistories.addAll(histories)
            versionAdapter.notifyDataSetChanged()
            hasMoreItems = histories.size < 20
        } else if (histories != null && histories.isEmpty()) {
            // An empty later page leaves existing rows visible, and the no-data layout appears
            // only on page 1 or with an empty list.
            if (pageNumber == 1 || versionHistories.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.VISIBLE
                tvVersionUpdate.visibility=View.INVISIBLE
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).visibility =
                View.VISIBLE
        } else {
            ToastHelper.showToast(requireContext(), getString(R.string.something_went_wrong))
            requireView().findViewById<LinearLayout>(R.id.llNoDataLayout).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).visibility =
                View.VISIBLE
            tvVersionUpdate.visibility=View.INVISIBLE
        }
        // All three branches end here, so the refresh spinner and the generic progress are always
        // cleared once a result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
        hideGenericProgress()
    }
}
