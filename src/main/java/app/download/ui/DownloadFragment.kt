/*
 * Shows the download list with a progress summary and lets the user cancel one or all downloads.
 * Both lists come from BaseActivity.pendingUploadFiles: downloads is that shared list and feeds
 * the adapter, while fileList feeds the summary. A main-looper handler runs syncDownloadStatus
 * every 1.5 seconds; it sets files whose ids are in pendingFileIds to status 3, saves them and
 * redraws. Clearing runs through ClearDownloadsCoroutine, launched in this fragment's scope, whose
 * Job is created in onAttach and cancelled in onDestroy.
 */
package app.download.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.DbBaseActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.data.upload.UploadFileModel
import drive.ui.upload.UploadProgressAdapter
import e.g.a.a.gesture.GestureTouchListener
import app.ui.click.DebouncedClickListener
import app.upload.progress.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DownloadFragment : BaseFragment(), CoroutineScope {

    private lateinit var layoutManager: LinearLayoutManager
    lateinit var downloadAdapter: UploadProgressAdapter
    private lateinit var job: Job
    /**
     * Set back to false by ClearDownloadsCoroutine once a clear has finished.
     */
    var isClearing: Boolean = false

    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * File ids waiting to be set to status 3 by the next status sync. Each id is removed once a
     * file with that id is found.
     */
    val pendingFileIds = ArrayList<Long>()
    /**
     * Files counted in the summary. It starts as a copy of the shared pending list but becomes
     * that same list object after the first sync.
     */
    var fileList = ArrayList<UploadFileModel>()
    /**
     * The shared pending list itself; the adapter shows its entries with status 0 to 4.
     */
    var downloads = ArrayList<UploadFileModel>()
    /**
     * View lookups by id. The cache is emptied in onDestroyView, so a new view hierarchy is
     * searched afresh.
     */
    private val cachedViews: MutableMap<Int, View> = LinkedHashMap()


    /**
     * Main dispatcher plus the fragment's Job: launched coroutines run on the UI thread and are
     * all cancelled in onDestroy. Reading this before onAttach fails because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /** Looks views up by id and keeps them until the view is destroyed; null while there is no view. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? {
        // A hit returns the cached view. A miss searches the current view and caches only a view
        // that was found, so a missing id is looked up again on the next call.
        var found = cachedViews[id]
        if (found == null) {
            found = view?.findViewById<View>(id) ?: return null
            cachedViews[id] = found
        }
        // Unchecked cast: if the requested type does not match the view's real class, the
        // ClassCastException surfaces at the caller.
        return found as T
    }

    /**
     * Shows either the list with its summary or the empty state, depending on whether fileList has
     * entries.
     */
    fun updateProgressView() {
        if (fileList.size > 0) {
            findCachedView<LinearLayout>(R.id.llFileTransferStatusDownload)?.visibility =
                View.VISIBLE
            findCachedView<RecyclerView>(R.id.rvDownload)?.visibility = View.VISIBLE
            findCachedView<LinearLayout>(R.id.nodatauploadlayout)?.visibility =
                View.GONE
            findCachedView<RelativeLayout>(R.id.relDataFound)?.visibility = View.VISIBLE

            if (fileList.size > 0) {
                // Progress 100 counts as finished and -1 as not started; all others are in
                // progress. For example, 5 files with 2 at 100 and 1 at -1 give 2 in progress.
                val finished = fileList.filter { it.fileProgress == 100 }
                val notStarted = fileList.filter { it.fileProgress == -1 }
                val inProgressCount = fileList.size - finished.size - notStarted.size
                var totalFileSize = 0L
                // Sums the remaining bytes of the files. Every file needs non-null fileSize and
                // restFileSize, or the !! throws.
                for (i in fileList.indices) {
                    fileList[i].fileSize!!
                    fileList[i].endChunk
                    totalFileSize += fileList!![i].restFileSize!!
                }
                // Picks the unit from thresholds of 1024^3 and 1024^2 bytes and shows two
                // decimals. For example, 1,572,864 bytes gives 1.50 MB, while exactly 1,048,576
                // bytes is not above the MB limit and gives 1024.00 KB.
                var totalFileSizeStr =
                    if (totalFileSize > 1073741824L) "" + String.format(
                        "%.2f",
                        totalFileSize / 1073741824f
                    ) + " GB" else
                        if (totalFileSize > 1048576L) "" + String.format(
                            "%.2f",
                            totalFileSize / 1048576f
                        ) + " MB" else
                            "" + String.format(
                                "%.2f",
                                totalFileSize / 1024f
                            ) + " KB"
                findCachedView<TextView>(R.id.tvProgress)?.text =
                    getProgressLabelTextForUploadDownloadScreen(
                        fileList.size,
                        inProgressCount,
                        totalFileSizeStr
                    )
                // The cancel button is shown by default and hidden below when nothing is in
                // progress.
                findCachedView<TextView>(R.id.tvCancelDownload)?.visibility = View.VISIBLE
                findCachedView<RecyclerView>(R.id.rvDownload)?.visibility = View.VISIBLE
                findCachedView<LinearLayout>(R.id.nodatauploadlayout)?.visibility =
                    View.GONE
                if (notStarted.size == fileList.size) {
                    findCachedView<TextView>(R.id.tvCancelDownload)?.visibility = View.GONE
                }
                // When every file is finished or not started, the label shows zero in progress and
                // a size of 0.0 instead of the computed total.
                if (fileList.size == finished.size + notStarted.size) {
                    findCachedView<TextView>(R.id.tvCancelDownload)?.visibility = View.GONE
                    findCachedView<TextView>(R.id.tvProgress)?.text =
                        getProgressLabelTextForUploadDownloadScreen(
                            fileList.size,
                            0,
                            "0.0"
                        )
                }
            } else {
                AppLogger.debug("UploadFragment", "else")

                resetProgressLabel()
            }
        } else {
            // Empty list: hides the list, summary and cancel button, and shows the empty-state
            // layout.
            findCachedView<TextView>(R.id.tvCancelDownload)?.visibility = View.GONE
            findCachedView<LinearLayout>(R.id.llFileTransferStatusDownload)?.visibility =
                View.GONE
            findCachedView<RecyclerView>(R.id.rvDownload)?.visibility = View.GONE
            findCachedView<LinearLayout>(R.id.nodatauploadlayout)?.visibility =
                View.VISIBLE
            findCachedView<RelativeLayout>(R.id.relDataFound)?.visibility = View.GONE
        }
    }

    fun updateAdapter() {
        // Only statuses 0 to 4 reach the adapter. Models with any other status stay in downloads
        // but are not shown.
        var downloadList =
            downloads.filter { it.fileStatus == 4 || it.fileStatus == 3 || it.fileStatus == 2 || it.fileStatus == 1 || it.fileStatus == 0 }
        downloadAdapter.setUploads(downloadList, "download")
    }

    /**
     * Writes the summary with zero in progress and a size of 0.0; any exception is printed and
     * ignored.
     */
    private fun resetProgressLabel() {
        try {
            findCachedView<TextView>(R.id.tvProgress)?.text =
                getProgressLabelTextForUploadDownloadScreen(
                    fileList!!.size,
                    0,
                    "0.0"
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here so that coroutineContext is usable from attach onward; it is cancelled in
        // onDestroy.
        job = Job()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mFragment = this
        val view: View = inflater.inflate(R.layout.download_layout, container, false)
        view.setOnTouchListener(GestureTouchListener(requireContext(), this))
        return view
    }

    override fun onDestroy() {
        // Removes the pending status sync so the self-rescheduling loop stops with the fragment.
        handler?.let { activeHandler ->
            runnable?.let { activeHandler.removeCallbacks(it) }
        }

        // Cancels any clear still running in this scope.
        job.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resetProgressLabel()
        findCachedView<TextView>(R.id.nodata)?.text =
            getString(R.string.empty_download_list)
        findCachedView<TextView>(R.id.tvCancelDownload)?.text =
            getString(R.string.cancel_download)
        findCachedView<RecyclerView>(R.id.rvDownload)?.visibility = View.GONE
        findCachedView<LinearLayout>(R.id.nodatauploadlayout)?.visibility = View.VISIBLE
        layoutManager = LinearLayoutManager(activity)
        findCachedView<RecyclerView>(R.id.rvDownload)?.layoutManager = layoutManager
        findCachedView<RecyclerView>(R.id.rvDownload)?.isNestedScrollingEnabled = true
        findCachedView<RecyclerView>(R.id.rvDownload)?.setHasFixedSize(true)
        // RemoveDownloadAction routes a row's remove action to clearDownload with that row's
        // model.
        downloadAdapter = UploadProgressAdapter(
            requireActivity(),
            RemoveDownloadAction(this@DownloadFragment),
            PauseResumeAction(this@DownloadFragment),
            EmptyIntCallback,
            UploadActionHandler(this@DownloadFragment)
        )
        // fileList gets its own copy while downloads shares the pending list, so until the first
        // sync, removing from one does not affect the other.
        fileList = ArrayList(BaseActivity.pendingUploadFiles)
        downloads = BaseActivity.pendingUploadFiles
        findCachedView<RecyclerView>(R.id.rvDownload)?.adapter = downloadAdapter
        // Must come after the adapter is created, since updateAdapter uses the lateinit
        // downloadAdapter.
        updateAdapter()
        updateProgressView()
        // Starts the 1.5 second status polling loop.
        scheduleStatusSync()
        // The !! throws if the layout lacks the cancel button.
        findCachedView<TextView>(R.id.tvCancelDownload)!!.setOnClickListener(object :
            DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // alreadyClicked is set back to false 500 ms after the dialog is opened.
                if (checkClickState(alreadyClicked)) {
                    showCancelConfirmation()
                    v.postDelayed({ alreadyClicked = false }, 500)
                }
            }
        })
    }

    private fun scheduleStatusSync() {
        // The null check keeps at most one runnable scheduled. syncDownloadStatus clears handler
        // before calling here again, and that keeps the loop repeating.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
            runnable = Runnable { syncDownloadStatus() }
            handler?.postDelayed(runnable!!, 1500)
        }
    }

    private fun showCancelConfirmation() {
        showAlertDialog(
            getString(R.string.confirmation_title),
            getString(R.string.cancel_download_process),
            actionHandler = CancelAllDownloadsListener(this@DownloadFragment)
        )
    }

    /** Sets pending downloads to status 3, refreshes the screen and schedules the next check. */
    private fun syncDownloadStatus() {
        // From here on, fileList and downloads are the same list object.
        fileList = BaseActivity.pendingUploadFiles
        if (pendingFileIds.isNotEmpty() && fileList.isNotEmpty()) {
            // Iterates a copy because matching ids are removed from pendingFileIds inside the
            // loop.
            for (pendingId in ArrayList(pendingFileIds)) {
                for (j in 0 until fileList.size) {
                    // Failures, such as a host that is not a DbBaseActivity, are printed, and the
                    // scan continues with the next file.
                    try {
                        if (fileList[j].fileId == pendingId) {
                            pendingFileIds.remove(fileList[j].fileId)
                            fileList[j].fileStatus = 3
                            (context as DbBaseActivity).updateFileToDb(fileList[j])
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        updateProgressView()
        updateAdapter()
        // Handler is cleared first so that scheduleStatusSync creates a new one and posts the next
        // run after 1.5 seconds.
        handler = null
        runnable = null
        scheduleStatusSync()
    }

    /**
     * Hands deletion to the host. The fragment must be attached to an UploadActivity, or the cast
     * throws.
     */
    fun cancelDownload(uploadFileModel: UploadFileModel) {
        (context as UploadActivity)
            .deleteFileAsync(uploadFileModel, false)
    }

    fun clearDownload(uploadFileModel: UploadFileModel?) {
        // Launches on the main dispatcher in this fragment's scope. A null model clears every
        // listed download not in status 4; a given model clears only that one.
        launch { ClearDownloadsCoroutine(this@DownloadFragment, uploadFileModel).run(this) }
    }

    /**
     * Passes the model to the host UploadActivity with the download mode string; the same cast
     * rule as cancelDownload applies.
     */
    fun retryDownload(uploadFileModel: UploadFileModel) {
       (context as UploadActivity)
            .updateFileInDbAndMutableList(uploadFileModel, "download")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views of the destroyed hierarchy so findCachedView does not return them for
        // the next view.
        cachedViews.clear()
    }
}
