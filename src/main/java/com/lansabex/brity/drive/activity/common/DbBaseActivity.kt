/*
 * Keeps upload and download records in step between in-memory lists and the repository reached
 * through shareViewModel. Entries of type "download" live in pendingUploadFiles, and all others
 * live in uploadFileList. Removal finds entries by equality, and replacement finds them by fileId.
 * Database writes run on AsyncTask threads. deleteFromDb blocks its caller until the repository
 * reports a count, and deleteFileAsync calls it from a background thread after posting the list
 * removal to the UI thread.
 */
package com.lansabex.brity.drive.activity.common

import android.os.AsyncTask
import app.upload.progress.AppLogger
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.data.upload.UploadFileModel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

open class DbBaseActivity : BaseActivity() {
    /**
     * Any type other than "upload" writes the download status. The method returns before the write
     * finishes.
     */
    fun updateFileToDb(model: UploadFileModel, type: String = "download") {
        // Room refuses the main thread, so the row is written on the AsyncTask executor.
        AsyncTask.execute {
        if (type == "upload") {
            shareViewModel?.repository?.updateUploadStatus(model)
        } else {
            shareViewModel?.repository?.updateDownloadStatus(model)
        }
        }
    }

    /**
     * Returns the count the repository puts into the IntRef, with -1 meaning not yet written, so
     * the caller spins until the pool task sets it. If shareViewModel is null, result stays null
     * and the !! throws NullPointerException.
     */
    fun deleteFromDb(file: UploadFileModel): Int {
        var result: Int? = null
        shareViewModel?.let { viewModel ->
            val repository = viewModel.repository
            // atomic: the loop below must see the pool thread's write (a plain field read may be hoisted out of it)
            val deletedCount = AtomicInteger(-1)
            // on the pool: deleteFileAsync waits here from AsyncTask's serial executor, which would never start a task queued on it
            AsyncTask.THREAD_POOL_EXECUTOR.execute { val count = Ref.IntRef(); repository.deleteUpload(file, count); deletedCount.set(count.element) }
            while (deletedCount.get() == -1)
                AppLogger.verbose("UploadRepository", "deleteing data..")
            result = deletedCount.get()
        }
        return result!!
    }

    fun removeFromList(file: UploadFileModel, type: String) {
        if (type == "download") {
            // Removes the first entry equal to file; a file not in the list is ignored.
            pendingUploadFiles.indexOf(file).let {
                if (it >= 0) {
                    pendingUploadFiles.removeAt(it)
                }
            }
        } else {
            uploadFileList.value?.indexOf(file)?.let {
                if (it >= 0) {
                    uploadFileList.value?.removeAt(it)
                }
            }
        }
    }

    fun updateFileInDbAndMutableList(file: UploadFileModel, type: String = "download") {
        if (type == "download") {
            // Replaces only the first entry with the same fileId. With no match the list is
            // unchanged, but the database write below still runs.
            for (i in 0 until pendingUploadFiles.size) {
                if (file.fileId == pendingUploadFiles[i].fileId) {
                    pendingUploadFiles[i] = file
                    break
                }
            }
        } else {
            val mList = uploadFileList.value
            mList?.let {
                for (i in 0 until mList.size) {
                    if (file.fileId == mList[i]?.fileId) {
                        mList[i] = file
                        break
                    }
                }
            }
            // The list is set back on value after the in-place edit, because the edit itself does
            // not go through the setter.
            uploadFileList.value = mList
        }
        updateFileToDb(file, type)

    }

    /**
     * Linear scan that returns the first pending entry whose downloadId matches, or null.
     */
    fun findByDownloadId(downloadId: Long): UploadFileModel? {
        for (file in pendingUploadFiles) {
            if (downloadId == file.downloadId) {
                return file
            }
        }
        return null
    }


    fun deleteFileAsync(model: UploadFileModel, isUpload: Boolean) {
        AsyncTask.execute {
            UploadWorkUtil.cancelUploadWork(this@DbBaseActivity, model.fileId)

            // The list edit is posted to the UI thread and may still be pending when the database
            // delete below starts.
            runOnUiThread {
            if(isUpload){
                removeFromList(model, "upload")
                // The same list is assigned again so that value is set after the removal.
                uploadFileList.value = uploadFileList.value
            }else{
                removeFromList(model, "download")
            }
            }

            // Blocks this worker thread, not the UI thread, until the repository reports how many
            // rows it deleted.
            val deletedCount = deleteFromDb(model)

            AppLogger.debug("isDelete_Data", "$deletedCount")
        }
    }
}
