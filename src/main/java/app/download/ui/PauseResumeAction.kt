/*
 * Toggles pause and resume for one transfer entry, driven by its numeric fileStatus. Status 3
 * becomes 2 and has upload work enqueued when online. Status 1 or 2 becomes 3 and has its work
 * cancelled. Status 0 becomes 2 and is enqueued when online. pendingFileIds is cleared of the id
 * first and gets it back only when the entry ends paused or waits for the network. The hosting
 * activity then rechecks active transfers.
 */
package app.download.ui

import app.upload.progress.AppLogger
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.data.upload.UploadFileModel

class PauseResumeAction(private val fragment: DownloadFragment) : Function1<UploadFileModel, Unit> {
    override fun invoke(model: UploadFileModel) {
        // Removed up front so that each branch decides afresh whether the id stays pending.
        fragment.pendingFileIds.remove(model.fileId)
        when {
            // paused: resume when online
            model.fileStatus == 3 -> {
                if (fragment.checkNetworkConnection()) {
                    model.fileStatus = 2
                    fragment.retryDownload(model)
                    UploadWorkUtil.enqueueUploadWork(fragment.requireActivity(), model.fileId)
                } else {
                    fragment.pendingFileIds.add(model.fileId)
                    fragment.showUploadDownloadInternetAlert()
                }
            }
            // active: pause
            model.fileStatus == 1 || model.fileStatus == 2 -> {
                model.fileStatus = 3
                fragment.pendingFileIds.add(model.fileId)
                UploadWorkUtil.cancelUploadWork(fragment.requireActivity(), model.fileId)
                fragment.retryDownload(model)
            }
            // Offline, status 0 shows the alert but, unlike status 3, does not mark the id as
            // pending.
            model.fileStatus == 0 -> {
                if (fragment.checkNetworkConnection()) {
                    model.fileStatus = 2
                    fragment.retryDownload(model)
                    UploadWorkUtil.enqueueUploadWork(fragment.requireActivity(), model.fileId)
                } else {
                    fragment.showUploadDownloadInternetAlert()
                }
            }
        }
        (fragment.activity as UploadActivity).checkActiveTransfers()
        AppLogger.error("UploadFragment", "handlePauseResume=$model")
    }
}
