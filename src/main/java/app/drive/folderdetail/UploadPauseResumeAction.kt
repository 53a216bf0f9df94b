package app.drive.folderdetail

import app.upload.progress.AppLogger
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.data.upload.UploadFileModel

/** Handles pause/resume transitions for a single upload row.
 *
 *  - status 1 / 2 → 3  (cancels the upload work)
 *  - status 3 / 0 → 2  (starts the upload work when the network is available)
 */
class UploadPauseResumeAction(private val fragment: UploadFragment) : (UploadFileModel) -> Unit {

    /**
     * Toggles one upload row between running and paused by its fileStatus, and updates the worker
     * queue to match.
     */
    override fun invoke(model: UploadFileModel) {
        // The id is removed first, so only the pause branch leaves it in pausedFileIds.
        fragment.pausedFileIds.remove(model.fileId)
        when (model.fileStatus) {
            3, 0 -> {
                // Offline, fileStatus keeps 3 or 0 and only the alert shows.
                if (fragment.checkNetworkConnection()) {
                    // Status is set before uploadFile so it sees the new state.
                    model.fileStatus = 2
                    fragment.uploadFile(model)
                    UploadWorkUtil.enqueueUploadWork(fragment.requireActivity(), model.fileId)
                } else {
                    fragment.showUploadDownloadInternetAlert()
                }
            }
            1, 2 -> {
                // Pausing records the id and cancels the queued work before uploadFile sees status
                // 3.
                model.fileStatus = 3
                fragment.pausedFileIds.add(model.fileId)
                UploadWorkUtil.cancelUploadWork(fragment.requireActivity(), model.fileId)
                fragment.uploadFile(model)
            }

            else -> {}
        }
        (fragment.activity as UploadActivity).clearCompletedUploads()

        // Every status, including unmatched ones, reaches this log after completed uploads are
        // cleared.
        AppLogger.error("UploadFragment", "handlePauseResume=$model")
    }
}
