/*
 * Shows the upload queue held in SuperBaseActivity.uploadFileList as a RecyclerView list with a
 * summary label and a cancel button, and turns incoming action strings into PRDownloader pause,
 * resume and cancel calls. Two lists are kept: fileList, read once in onViewCreated, feeds the
 * adapter, while fileListUpload is re-read on every refresh and drives the label and
 * performAction's lookups. A main-looper Handler runs pausePendingFiles 1.5 s after the view is
 * created, and that method re-arms itself, so the refresh repeats until onDestroy removes the
 * callback. Coroutines run on the main dispatcher under job, created in onAttach and cancelled in
 * onDestroy.
 */
package app.drive.folderdetail

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import drive.ui.upload.UploadProgressAdapter
import e.g.a.a.g.callback.ActionListener
import app.download.ui.DriveItemActionsFragment
import e.g.a.a.gesture.GestureTouchListener
import app.ui.click.DebouncedClickListener
import app.upload.progress.AppLogger
import app.upload.progress.formatFileSize
import app.upload.util.UploadWorkUtil
import com.downloader.Status
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.DbBaseActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.downloader.PRDownloader
import kotlin.coroutines.CoroutineContext

class UploadFragment : DriveItemActionsFragment(), CoroutineScope, ActionListener {
    /**
     * Created in onAttach and read by coroutineContext, so nothing may launch on this scope before
     * the fragment is attached.
     */
    private lateinit var job: Job
    lateinit var uploadAdapter: UploadProgressAdapter

    private var layoutManager: LinearLayoutManager? = null
    var enabled: Boolean = false
    /**
     * A non-null handler means a refresh is already armed; scheduleRefresh does nothing until
     * pausePendingFiles sets it back to null.
     */
    private var handler: Handler? = null
    private var refreshRunnable: Runnable? = null
    /**
     * Ids the user paused through performAction; the next refresh consumes each one by writing
     * status 3, cancelling its upload work and saving it through uploadFile.
     */
    val pausedFileIds: ArrayList<Long> = ArrayList()
    /**
     * Holds the shared list minus status-4 entries once a refresh has run; it is the source for
     * the progress counts and for the id lookups in performAction.
     */
    internal var fileListUpload: ArrayList<UploadFileModel> = ArrayList()
    private var fileList: ArrayList<UploadFileModel> = ArrayList()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onAttach(context: Context) {
        super.onAttach(context)
        job = Job()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.mFragment = this
        val view = inflater.inflate(R.layout.upload_layout, container, false)
        // The gesture listener gets this fragment as its ActionListener, so gestures reach
        // performAction like adapter actions do.
        view.setOnTouchListener(GestureTouchListener(requireContext(), this@UploadFragment))
        return view
    }

    override fun onDestroy() {
        // Copied to a local val so the nullable var can be passed to removeCallbacks.
        val runnable = refreshRunnable
        if (handler != null && runnable != null) {
            // Removing the pending callback stops the self-re-arming refresh loop; without it
            // pausePendingFiles would keep firing after destroy.
            handler?.removeCallbacks(runnable)
        }
        job.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the lists are loaded, so on first creation it shows a label with zero
        // counts.
        resetProgressLabel()
        view.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.VISIBLE
        view.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.GONE
        layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(ViewIds.rvDownload)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(ViewIds.rvDownload)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(ViewIds.rvDownload)?.setHasFixedSize(true)
        // Each callback wraps this fragment; UploadModelAction hands a tapped model to
        // launchUploadCoroutine.
        uploadAdapter = UploadProgressAdapter(
            requireActivity(),
            UploadModelAction(this),
            UploadPauseResumeAction(this),
            SeeMorePathAction(this),
            this
        )
        view.findViewById<RecyclerView>(ViewIds.rvDownload)?.adapter = uploadAdapter
        fileListUpload = getUploadFiles()
        fileList = getUploadFiles()
        updateAdapterList()
        updateProgressUi()
        // Starts the periodic refresh; the first pass comes 1500 ms later.
        scheduleRefresh()
        view.findViewById<TextView>(ViewIds.cancelupload).setOnClickListener(object :
            DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                if (checkClickState(alreadyClicked)) {
                    showCancelDialog()
                    // alreadyClicked is cleared after 500 ms so the dialog can be opened again.
                    v.postDelayed({ alreadyClicked = false }, 500)
                }
            }
        })

        view.findViewById<TextView>(ViewIds.nodata).text = getString(R.string.empty_upload_list)

    }

    /**
     * The cast throws ClassCastException if the host is not an UploadActivity.
     */
    internal fun cancelUpload(uploadFileModel: UploadFileModel) {
        (context as UploadActivity).deleteFileAsync(uploadFileModel, true)
    }

    /**
     * Periodic refresh: re-reads the shared list without status-4 entries, applies any pauses
     * recorded in pausedFileIds, refreshes label and list, then re-arms itself by clearing handler
     * so scheduleRefresh posts again.
     */
    private fun pausePendingFiles() {
        fileListUpload = ArrayList(  getUploadFiles().filter {
            it.fileStatus !=4
        })
        if (pausedFileIds.isNotEmpty() && fileListUpload.isNotEmpty()) {
            // pausedFileIds shrinks inside this index loop; the try/catch below prints any
            // exception for that pair and moves on to the next one.
            for (i in 0 until pausedFileIds.size) {
                for (j in 0 until fileListUpload.size) {
                    try {
                        if (fileListUpload.get(j).fileId==pausedFileIds.get(i)) {
                            pausedFileIds.remove(fileListUpload.get(j).fileId)
                            fileListUpload.get(j).fileStatus = 3
                            AppLogger.error("StatusUpdate", "Pausing file status")
                            UploadWorkUtil.cancelUploadWork(requireActivity(), fileListUpload.get(j).fileId)
                            // Status 3 is the paused value also set in performAction; saving it
                            // here keeps the store in step with the cancelled work.
                            uploadFile(fileListUpload.get(j))
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
        updateProgressUi()
        updateAdapterList()
        // Clearing both fields is what lets the next scheduleRefresh call post a new callback.
        handler = null
        refreshRunnable = null
        scheduleRefresh()
    }

    fun uploadFile(uploadFileModel: UploadFileModel) {
        (context as UploadActivity).updateFileInDbAndMutableList(uploadFileModel, "upload")
    }

    /**
     * Expects "ACTION_PAUSE_RESUME <fileId>", "delete <downloadId>" or "more". "more" uses
     * position as an index into the adapter's sorted list.
     */
    override fun performAction(action: String, position: Int) {
        // Matched with contains and checked first, so any string holding this token takes this
        // branch; arr[1] must exist or split indexing throws.
        if (action.contains("ACTION_PAUSE_RESUME")) {
            val arr = action.split(" ")
            var mPosition = -1
            var uploadFileModel: UploadFileModel? = null
            // Keeps the last matching index if the same fileId occurs twice.
            for (j in 0 until fileListUpload.size) {
                if (fileListUpload[j].fileId.toString() == arr[1]) {
                    mPosition = j
                }
            }
            if (mPosition != -1 && fileListUpload.size > mPosition) {
                uploadFileModel = fileListUpload[mPosition]
                // downloadId is narrowed to Int for every PRDownloader call.
                val checkStatus = uploadFileModel.downloadId.toInt()
                val status = PRDownloader.getStatus(checkStatus)
                // Cleared on every toggle and re-added only when pausing, so a resumed file is not
                // paused again by the next refresh.
                pausedFileIds.remove(uploadFileModel.fileId)
                // Transitions: 3 or 0 go to 2 with a resume, 1 or 2 go to 3 with a pause; e.g. a
                // file at 2 tapped becomes 3, its id is recorded and the next refresh cancels its
                // upload work.
                if (status != Status.UNKNOWN) {
                    if (uploadFileModel.fileStatus == 3) {
                        if (checkNetworkConnection()) {
                            uploadFileModel.fileStatus = 2
                            PRDownloader.resume(uploadFileModel.downloadId.toInt())
                        } else {
                            showUploadDownloadInternetAlert()
                            // Offline returns before any status change or save.
                            return
                        }
                    } else if (uploadFileModel.fileStatus == 1 || uploadFileModel.fileStatus == 2) {
                        uploadFileModel.fileStatus = 3
                        pausedFileIds.add(uploadFileModel.fileId)
                        PRDownloader.pause(uploadFileModel.downloadId.toInt())
                    } else if (uploadFileModel.fileStatus == 0) {
                        if (checkNetworkConnection()) {
                            uploadFileModel.fileStatus = 2
                            PRDownloader.resume(uploadFileModel.downloadId.toInt())
                        } else {
                            showUploadDownloadInternetAlert()
                            return
                        }
                    }
                    fileListUpload[mPosition].fileStatus = uploadFileModel.fileStatus
                    updateAdapterList()
                    (context as UploadActivity).updateFileInDbAndMutableList(uploadFileModel)
                    (activity as UploadActivity).clearCompletedUploads()
                }else{
                    if (checkNetworkConnection()) {
                        // When PRDownloader no longer knows the id, the record found by downloadId
                        // is reset to status 1 with progress 0 and restFileSize equal to fileSize,
                        // so its remaining size is the whole file again.
                        val m1 = (context as DbBaseActivity).findByDownloadId(uploadFileModel.downloadId)
                        if (m1!=null){
                            m1.fileStatus = 1
                            m1.fileProgress = 0
                            m1.restFileSize = m1.fileSize
                        }
                    }else{
                        showUploadDownloadInternetAlert()
                    }
                }
            }
        }
        else if (action.contains("delete")) {
            // arr[1] is a downloadId; a non-numeric value throws NumberFormatException on toLong.
            val arr = action.split(" ")
            val index = fileListUpload.indexOfFirst {
                it.downloadId == arr[1].toLong()
            }
            if (index!=-1) {
                val position = fileListUpload.indexOf(fileListUpload.get(index))
                val uploadFileModel = fileListUpload.get(index)
                fileListUpload.removeAt(position)
                updateAdapterList()
                (context as UploadActivity).removeFromList(uploadFileModel,"download")
                (context as UploadActivity).deleteFromDb(uploadFileModel)
            }
            if (fileListUpload.isEmpty()){
                // Set to true once no uploads remain in fileListUpload.
                BaseApplication.uploading = true
            }
            // Runs even when no row matched the id.
            PRDownloader.cancel(arr[1].toInt())
        }
        else if (action == "more") {
            // position indexes the adapter's sorted list, not fileListUpload; a null path is
            // passed on as an empty string.
            val uploadPath = uploadAdapter.sortedUploads[position].uploadPath
            seeMorePath(uploadPath?:"")

        }

    }

    /**
     * Fills the label with the total, the count still in progress and the remaining bytes, and
     * shows the cancel button only while something is neither complete (progress 100) nor failed
     * (progress -1).
     */
    internal fun updateProgressUi() {
        if (fileListUpload.size > 0) {
            view?.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.GONE

            if (fileListUpload.size > 0) {
                val completedFiles = fileListUpload.filter {
                    it.fileProgress == 100
                }
                val failedFiles = fileListUpload.filter {
                    it.fileProgress == -1
                }

                // Files still in flight, e.g. 5 files with 2 at 100 and 1 at -1 give 2.
                val processedFileCount = fileListUpload.size - completedFiles.size - failedFiles.size
                var failedFileSize: Long = 0
                for (i in 0 until fileListUpload.size) {
                    val fileSize = fileListUpload[i].fileSize!!
                    val endChunk = fileListUpload[i].endChunk
                    // Sums restFileSize over every file, including completed ones; a null value
                    // throws.
                    failedFileSize += fileListUpload[i].restFileSize!!
                }

                val size = formatFileSize(failedFileSize)
                val txt = getProgressLabelTextForUploadDownloadScreen(
                    getUploadFiles().size, processedFileCount, size
                )

                view?.findViewById<TextView>(ViewIds.uploadprogresstext)?.text = txt

                if (fileListUpload.size == completedFiles.size) {
                    view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.GONE
                }else{
                    view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.GONE

                    if (failedFiles.size == fileListUpload.size){
                        view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.GONE
                    }
                }

                // When nothing is left in flight, e.g. 2 complete and 1 failed, the label is
                // overwritten with 0 pending and "0.0", and the cancel button is hidden.
                if (fileListUpload.size == failedFiles.size + completedFiles.size) {
                    view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.GONE
                    val txt1 = getProgressLabelTextForUploadDownloadScreen(
                        getUploadFiles().size, 0, "0.0"
                    )
                    view?.findViewById<TextView>(ViewIds.uploadprogresstext)?.text = txt1
                }
            } else {
                AppLogger.error("UploadFragment", "else")
                view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.GONE
                view?.findViewById<TextView>(ViewIds.nodata)?.text =
                    getString(R.string.empty_upload_list)
                resetProgressLabel()
            }
        } else {
            // Empty queue: cancel is hidden and the label shows the shared total with zero
            // pending.
            view?.findViewById<TextView>(ViewIds.cancelupload)?.visibility = View.GONE
            val txt = getProgressLabelTextForUploadDownloadScreen(
                getUploadFiles().size, 0, "0.0"
            )
            view?.findViewById<TextView>(ViewIds.uploadprogresstext)?.text = txt
        }
    }

    private fun getUploadFiles(): ArrayList<UploadFileModel> {
        val list = if (context != null) {
            // The bare cast makes this throw when the host is not an UploadActivity; when detached
            // an empty list is returned instead.
            context as UploadActivity
            (SuperBaseActivity.uploadFileList.value ?: ArrayList()) as ArrayList<UploadFileModel>
        } else {
            ArrayList<UploadFileModel>()
        }
        return list
    }

    /**
     * Passes only status 0 to 4 from fileList to the adapter and switches between the list views
     * and the empty-state layout.
     */
    private fun updateAdapterList() {
        val list = fileList.filter {
            it.fileStatus in 0..4
        }

        if (list.isNotEmpty()) {
            view?.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(ViewIds.datafound)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.llFileTransferStatus)?.visibility = View.VISIBLE
            uploadAdapter.setUploads(list, "upload")
        } else {
            view?.findViewById<RecyclerView>(ViewIds.rvDownload)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(ViewIds.llFileTransferStatus)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(ViewIds.nodatauploadlayout)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(ViewIds.datafound)?.visibility = View.GONE
        }
    }

    private fun resetProgressLabel() {
        try {
            val txt = getProgressLabelTextForUploadDownloadScreen(
                fileListUpload.size, 0, "0.0"
            )
            view?.findViewById<TextView>(ViewIds.uploadprogresstext)?.text = txt
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showCancelDialog() {


        // The confirming action is handled by UploadCancelAction, given this fragment.
        showAlertDialog(
            getString(R.string.confirmation_title), getString(R.string.cancel_upload_process),
            null, null, UploadCancelAction(this)
        )
    }


    private fun scheduleRefresh() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
            refreshRunnable = Runnable {
                pausePendingFiles()
            }
            // Runs on the main thread, so pausePendingFiles may touch views directly.
            handler?.postDelayed(refreshRunnable!!, 1500)
        }
    }

    /**
     * Runs on the fragment's main scope; a non-zero downloadId is cancelled in PRDownloader first,
     * then CancelUploadsCoroutine runs with this coroutine's scope and the model, which may be
     * null.
     */
    internal fun launchUploadCoroutine(cloudAndFilePath: UploadFileModel?){
        launch {
            if (cloudAndFilePath != null && cloudAndFilePath.downloadId.toInt() != 0) {
                PRDownloader.cancel(cloudAndFilePath.downloadId.toInt())
            }
            CancelUploadsCoroutine(this, this@UploadFragment, cloudAndFilePath).run()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
