package com.lansabex.brity.drive.utils.transfer

import android.content.Context
import android.os.AsyncTask
import app.data.repository.UploadStatusRepository
import app.upload.util.UploadWorkUtil
import com.downloader.PRDownloader
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import kotlin.jvm.internal.Ref

/**
 * Keeps the stored transfer list in step with the running downloads and uploads.
 */
object TransferManager {

    var transferService: TransferService? = null
        get() {
            if (field == null) {
                field = TransferService(UploadStatusRepository(BaseApplication.instance))
            }
            return field
        }

    /** Stores the progress and status of a running download. */
    fun updateTransfer(model: UploadFileModel) {
        // the listeners run on the main thread, which Room refuses
        AsyncTask.execute { transferService?.repository?.updateDownloadStatus(model) }
    }

    /** Stops every running download and the scheduled upload work. */
    fun stopTransfers(context: Context) {
        PRDownloader.cancelAll()
        UploadWorkUtil.cancelAllUploadWork(context)
    }

    class TransferService(val repository: UploadStatusRepository) {
        fun addDownload(model: UploadFileModel) {
            repository.insertUpload(model, Ref.BooleanRef())
        }

        fun cancelAll() {
            PRDownloader.cancelAll()
        }
    }
}
