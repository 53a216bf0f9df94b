/*
 * Download listener tied to one UploadFileModel and to the activity that shows feedback. An error
 * resets the model's status to 0 and passes the model to UploadWorkUtil.updateProgress, adding a
 * not-enough-space toast only for a disk-full write failure. A completed download increments the
 * app-wide completedDownloadCount and logs the model's name, status and progress.
 */
package app.drive.common.listeners

import app.ui.toast.ToastHelper
import com.downloader.Error
import com.downloader.OnDownloadListener
import app.upload.progress.AppLogger
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel

class UploadProgressListener(
    private val uploadModel: UploadFileModel,
    private val activity: BaseActivity
) : OnDownloadListener {

    override fun onError(error: Error?) {
        uploadModel.fileStatus = 0
        UploadWorkUtil.updateProgress(uploadModel)
        // A null error still gets the status reset and the progress update; only the toast check
        // is skipped.
        if (error != null) {
            val activities = activity
            if (error.connectionException?.message?.contains("write failed: ENOSPC (No space left on device)") == true) {
                val message = activities.getString(R.string.not_enough_space)
                ToastHelper.showToast(activities, message)
            }
        }
    }

    override fun onDownloadComplete() {
        BaseApplication.completedDownloadCount = BaseApplication.completedDownloadCount.inc()
        AppLogger.error(
            "DownloadProgress",
            "Download completed ${uploadModel.fileName} ${uploadModel.fileStatus} ${uploadModel.fileProgress}"
        )
    }
}
