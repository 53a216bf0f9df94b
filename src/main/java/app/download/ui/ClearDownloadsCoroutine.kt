/*
 * Clears downloads for the download screen. The suspend run shows the progress overlay and takes a
 * snapshot of listed downloads whose status is not 4, on the calling thread. It then passes that
 * snapshot and the optional target model to ClearDownloadJob on the IO dispatcher and waits for it
 * to finish. Last, it refreshes the fragment's adapter, summary and overlay. ClearDownloadJob
 * reads and changes the fragment's fileList and downloads directly, so those lists are state
 * shared with the fragment.
 */
package app.download.ui

import com.downloader.PRDownloader
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Cancels [fileModel], or every listed download whose status is not 4 when it is null,
 * then refreshes the download screen of [fragment].
 */
class ClearDownloadsCoroutine(
    private val fragment: DownloadFragment,
    private val fileModel: UploadFileModel?
) {

    /**
     * Does the cancelling off the main thread. With a null model it works through the snapshot
     * list; otherwise it acts only on the single model.
     */
    class ClearDownloadJob(
        private val fileModel: UploadFileModel?,
        private val list: List<UploadFileModel>,
        private val fragment: DownloadFragment
    ) {

        fun run() {
            if (fileModel == null) {
                // Iterates the snapshot rather than fileList, so removing entries from fileList
                // here does not disturb the loop. These entries are removed from fileList only,
                // not from downloads.
                for (model in list) {
                    fragment.cancelDownload(model)
                    PRDownloader.cancel(model.downloadId.toInt())
                    fragment.fileList.remove(model)
                }
            } else {
                // A single target is removed from both downloads and fileList, so it leaves the
                // adapter rows as well as the summary count.
                PRDownloader.cancel(fileModel.downloadId.toInt())
                fragment.cancelDownload(fileModel)
                fragment.downloads.remove(fileModel)
                fragment.fileList.remove(fileModel)
            }
        }
    }

    suspend fun run(scope: CoroutineScope) {
        fragment.showGenericProgress()
        val list = ArrayList<UploadFileModel>()
        for (download in fragment.fileList) {
            if (download.fileStatus != 4) {
                list.add(download)
            }
        }
        // async followed by await keeps this coroutine suspended until the job ends, so the
        // refresh below sees the lists after removal.
        val job = scope.async(Dispatchers.IO) { ClearDownloadJob(fileModel, list, fragment).run() }
        job.await()
        // The running flag is cleared only when nothing is left listed. For example, cancelling
        // one of three downloads leaves it set.
        if (fragment.fileList.isEmpty()) {
            BaseApplication.isDownloadRunning = false
        }
        fragment.updateAdapter()
        fragment.isClearing = false
        fragment.updateProgressView()
        fragment.hideGenericProgress()
    }
}
