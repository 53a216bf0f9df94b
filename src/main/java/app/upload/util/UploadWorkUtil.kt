/*
 * Starts, cancels and tracks file uploads through WorkManager, keeping the shared list in
 * SuperBaseActivity.uploadFileList in step with the Room DAO. Callers reach it through the object
 * or its instance property; the first access opens the database, so the application instance must
 * exist by then. requestPendingUploads picks the next unrequested file, requestUpload marks it in
 * the list and the database, and enqueueUploadWork schedules one unique job per row id. Database
 * writes run on AsyncTask's executor, so they are not ordered against the enqueue or against later
 * reads.
 */
package app.upload.util

import android.content.Context
import android.os.AsyncTask
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.upload.dao.UploadFileDao
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.service.base.UploadWorkManager
import java.util.concurrent.TimeUnit

object UploadWorkUtil {
    val instance: UploadWorkUtil get() = this


    /**
     * Null when the database could not be obtained; every DAO call uses ?. and is then silently
     * skipped.
     */
    var dao:UploadFileDao?=null
    private var database:UploadDataBase?=null

    init {
        database = UploadDataBase.getInstance(BaseApplication.getInstance())
        dao = database?.getUploadDao()
    }

    fun enqueueUploadWork(context: Context, rowId: Long) {
        val constraintsBuilder = Constraints.Builder()
        val constraints = constraintsBuilder.build()
        val params = HashMap<String,Any>()
        params["rowId"] = rowId
        val data = Data.Builder().putAll(params).build()

        val application = BaseApplication.getInstance()
        val serverType = BaseApplication.serverType
        // package name check; its result is not used
        if ((serverType == null || !serverType.contains("EXT_AWS"))
            && !"https://m.filehub.example".contains("stg-m.filehub.example")
            && !"https://m.filehub.example".contains("m.filehub.example")
            && !"https://m.filehub.example".contains("kd-ext-stg.dev.filehub.example")) {
            application.applicationContext?.packageName == "com.lansabex.brity.drive"
        }
        // The work is tagged with the row id so that cancelUploadWork can cancel it by tag; on
        // retry, LINEAR backoff waits 10 s times the attempt count, e.g. 10 s, then 20 s, then 30
        // s.
        val work = OneTimeWorkRequest.Builder(UploadWorkManager::class.java).setInputData(data).addTag(rowId.toString()).setConstraints(
            constraints).setBackoffCriteria(BackoffPolicy.LINEAR,10000L, TimeUnit.MILLISECONDS).build()
        // KEEP makes a second request for the same row id a no-op while its unique work is still
        // unfinished.
        WorkManager.getInstance(context).beginUniqueWork(rowId.toString(), ExistingWorkPolicy.KEEP,work).enqueue()
        AppLogger.error("RoomDBUtil", "Workmanagercalled")
    }

    fun requestUpload(context: Context,uploadFileModel: UploadFileModel?){
        val list=SuperBaseActivity.uploadFileList.value
        // A null list throws here; an empty one gives the range 0..-1, so the loop does not run.
        for (i in 0..(list!!.size-1)){
            if(SuperBaseActivity.uploadFileList.value!![i].fileId==uploadFileModel!!.fileId){
                SuperBaseActivity.uploadFileList.value!![i].isFileRequested=true
            }
        }
        uploadFileModel!!.isFileRequested=true
        // The flag is written in the background, so the worker enqueued below may start before the
        // write lands.
        AsyncTask.execute {
            dao?.setFileRequested(uploadFileModel.fileId,uploadFileModel.isFileRequested)
        }
        enqueueUploadWork(context, uploadFileModel.fileId)
    }

    fun cancelUploadWork(context: Context, rowId : Long){
        WorkManager.getInstance(context).cancelAllWorkByTag(rowId.toString())
        AppLogger.error("RoomDBUtil", "cancelUploadWorkrowId=" + rowId)
    }

    fun cancelAllUploadWork(context: Context){
        WorkManager.getInstance(context).cancelAllWork()
        AppLogger.error("RoomDBUtil", "cancelAllWork")
    }

    fun updateProgress(uploadFileModel: UploadFileModel) {
        AsyncTask.execute {
            // The !! throws on the executor thread, not in the caller, if restFileSize is null.
            dao?.updateProgressByDownloadId(uploadFileModel.downloadId, uploadFileModel.fileStatus,uploadFileModel.fileProgress,uploadFileModel.restFileSize!!.toInt())
        }
    }

    fun requestPendingUploads(context: Context) {
        try {
            // Comparing with == true or == false leaves out entries whose isFileRequested is null,
            // so they are counted in none of the three lists.
            val progressUploadFilesUploading = SuperBaseActivity.uploadFileList.value!!.filter {it.fileStatus == 2 && it.isFileRequested == true}
            val progressUploadFilesPaused = SuperBaseActivity.uploadFileList.value!!.filter { it.fileStatus == 1 && it.isFileRequested == true}
            val progressUploadFileCompleted = SuperBaseActivity.uploadFileList.value!!.filter { it.isFileRequested == false}
            AppLogger.error("RoomDBUtil", "handleRequestNew rawFiles=" + progressUploadFileCompleted.size +
            " progressFiles_RAW=" + (progressUploadFilesUploading.size + progressUploadFilesPaused.size))
            // Starts at most one upload per call, and only while fewer than 5 requested files have
            // status 2 or 1. For example, 3 + 1 = 4 requests the first unrequested file, while 4 +
            // 1 = 5 requests none.
            if (progressUploadFileCompleted.isNotEmpty() && (progressUploadFilesUploading.size + progressUploadFilesPaused.size < 5)){
                val uploadFileModel = progressUploadFileCompleted[0]
                requestUpload(context, uploadFileModel)
            }
        }catch (e:Exception){
            // Any failure, including a null list, is logged and swallowed, so callers get no
            // signal.
            AppLogger.debug("w", "w$e")
        }
    }

    fun reloadUploadList() {
        val currentFileList=SuperBaseActivity.uploadFileList.value
        // The list reference is captured on the calling thread, and the reset then mutates those
        // same objects in the background.
        AsyncTask.execute {
            resetUploadList(currentFileList)
        }
    }

    fun resetUploadList(currentFileList: ArrayList<UploadFileModel>?) {
        if (currentFileList.isNullOrEmpty())
            return
        for (i in 0..currentFileList.size - 1) {
            for (i in 0..currentFileList.size - 1) {
                // Each file is marked not uploaded in memory, and each DAO write is queued as its
                // own background task.
                currentFileList[i].isUploaded = false
                val uploadFile = currentFileList[i]
                AsyncTask.execute {
                    dao?.setUploaded(uploadFile.fileId, uploadFile.isUploaded)
                }
            }
        }
        // postValue is used because this runs off the main thread, and it republishes the same
        // list instance.
        SuperBaseActivity.uploadFileList.postValue(currentFileList)
    }

}
