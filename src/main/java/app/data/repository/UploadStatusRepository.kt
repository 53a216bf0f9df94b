/*
 * Wraps the upload database and its DAO for upload and download status rows. The constructor gets
 * the shared database instance, then the DAO and the observable list of all uploads. The other
 * methods forward inserts, progress updates and deletes to the DAO and report results through Ref
 * holders passed in by the caller. If getting the DAO throws, the exception is only printed and
 * both the DAO and uploads stay null. Later calls then do nothing, except deleteUpload, which
 * throws.
 */
package app.data.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import app.upload.dao.UploadFileDao
import app.upload.progress.AppLogger
import kotlin.jvm.internal.Ref

class UploadStatusRepository (application: Context) {
    private val database: UploadDataBase?
    private var uploadDao: UploadFileDao? = null
    var uploads: LiveData<List<UploadFileModel>>? = null

    init {
        database = UploadDataBase.getInstance(application)
        try {
            // The !! turns a null database or DAO into an exception, which the catch below
            // absorbs.
            uploadDao = database?.getUploadDao()!!
            uploads = uploadDao?.getAllUploads()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * insertStatus is set to true once the call returns, whether or not a DAO was present.
     */
    fun insertUpload(uploadFileModel: UploadFileModel, insertStatus: Ref.BooleanRef) {
        uploadDao?.insertUploadFile(uploadFileModel)
        insertStatus.element = true
    }

    fun updateUploadStatus(uploadFileModel: UploadFileModel) {
        // A safe call skips its arguments, so restFileSize!! throws only when a DAO exists; a null
        // setCookie is sent as an empty string.
        val updateStatus: Int? = uploadDao?.updateTransferProgress(
            uploadFileModel.fileId, uploadFileModel.fileStatus,
            uploadFileModel.fileProgress, uploadFileModel.restFileSize!!,
            uploadFileModel.startChunk, uploadFileModel.endChunk,
            uploadFileModel.setCookie?:""
        )
        AppLogger.error("StatusUpdate", "DB Update status: $updateStatus")
    }

    fun deleteUpload(uploadFileModel: UploadFileModel, deletedCount: Ref.IntRef) {
        // Deletes the rows for fileId and returns how many went through deletedCount, where zero
        // means there was none. It throws if the DAO is null.
        val deletedRows: Int = uploadDao?.deleteByFileId(uploadFileModel.fileId)!!
        AppLogger.error("UploadWorkManager", "DB Delete status: $deletedRows")
        deletedCount.element = deletedRows
    }

    fun updateDownloadStatus(uploadFileModel: UploadFileModel) {
        uploadDao?.updateProgressByDownloadId(
            uploadFileModel.downloadId, uploadFileModel.fileStatus,
            uploadFileModel.fileProgress, uploadFileModel.restFileSize!!.toInt()
        )
    }

    fun closeDatabase() {
        // Drop the shared database instance
        if (database != null) {
            database.close()
            // The closed instance is no longer held in the shared field.
            UploadDataBase.INSTANCE = null
        }
    }

    fun enableSecureDelete() {
        val statsGet = uploadDao?.countByQuery(SimpleSQLiteQuery("PRAGMA secure_delete = ON"))
        uploadDao?.deleteAllUploads()?.let {
            AppLogger.debug(
                "STATUS_DB",
                statsGet.toString() + ""
            )
        }
    }

    fun deleteDatabase(context: Context) {
        if (database != null) {
            try {
                // Runs only when an instance was obtained, and deletes the database file by its
                // fixed name without closing it first.
                context.deleteDatabase("KnoxDriveDatabase")
            } catch (e: Exception) {
                AppLogger.debug("errorDBDelete", "delete")
            }
        }
    }
}
