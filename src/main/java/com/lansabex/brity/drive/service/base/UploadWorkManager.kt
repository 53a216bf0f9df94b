/*
 * Runs one background upload for a single queued file, named by the rowId input, and sends it to
 * the server in chunks of at most 2 MiB. doWork loads the shared upload list from the in-memory
 * LiveData or the DAO, picks the matching entry and calls resumeUpload. resumeUpload either asks
 * for a new upload session through requestMetaData or continues from the saved offset with
 * uploadChunk. Each accepted chunk starts the next uploadChunk from its response callback, while
 * doWork loops on the volatile uploadInProgress flag until a callback or onStopped clears it.
 * Status and progress go to the shared list, to the DAO on AsyncTask threads and to the upload
 * notification. Failures reset the entry to status 0 and either save it or restart it through
 * markFileFailed.
 */
package com.lansabex.brity.drive.service.base

import android.app.Notification
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.auth.TokenHolder
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.progress.ProgressListener
import app.upload.dao.UploadFileDao
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.network.api.UploadRequestBody
import app.network.api.getHmac
import app.network.api2.ApiRequests
import app.transfer.UploadCallback
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import app.upload.progress.buildUploadSummary
import app.upload.progress.calculateUploadProgress
import app.upload.progress.showUploadNotification
import app.upload.progress.updateNotificationProgress
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import com.lansabex.brity.drive.data.upload.MetaDataRequestBody
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.network.model.NetworkResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

class UploadWorkManager(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Assigned in doWork from database; every use goes through dao?., so a call made before doWork
     * sets it does nothing.
     */
    private var dao: UploadFileDao? = null
    /**
     * Shared by doWork and the callbacks: set when requestMetaData starts, cleared when the file
     * is missing, the last chunk is accepted or the work is stopped.
     */
    @Volatile
    private var uploadInProgress = false
    /**
     * Held only so doWork can obtain the DAO from it.
     */
    private var database: UploadDataBase? = null
    override fun onStopped() {
        AppLogger.error("UploadWorkManager", "onStopped")
        // A stopped (paused or cancelled) upload gets no more callbacks, so doWork's wait ends here.
        uploadInProgress = false
    }

    override fun doWork(): Result {
        try {
            val workerData = inputData
            // rowId holds the fileId of the entry to upload; a missing key gives 0, and if no
            // entry has fileId 0 the loop below finds nothing and the worker returns success.
            val workId =
               workerData
                       .getLong("rowId", 0)
            AppLogger.error("UploadWorkManager", "1dowork called=" + workerData + "isStopped=" + isStopped)
                database = UploadDataBase.getInstance(applicationContext)
                dao = database?.getUploadDao()
                // Fills the shared list from the DAO when it is empty. Its postValue is delivered
                // later on the main thread, so the read below may still see the old value, and it
                // falls back to the DAO.
                loadUploadList()
                val uploadFileList = SuperBaseActivity.uploadFileList.value?.takeIf { it.isNotEmpty() }
                    ?: (dao?.getUploadFiles("upload") as? ArrayList<UploadFileModel>)
                // Status 4 is set only when the last chunk is accepted in uploadChunk, so finished
                // entries are skipped.
                val pendingList = uploadFileList?.filter({ item -> item.fileStatus != 4 })
                if (pendingList != null) {
                    val filterList = pendingList.filter({ item -> item.fileId == workId })
                    for (fileModel in filterList) {
                  // Status 3 returns retry, which leaves WorkManager to run this work again later
                  // under its backoff policy.
                  if (fileModel.fileStatus == 3) {
                            return Result.retry();
                        }
                        if (filterList.isNotEmpty()) {
                            // Only the first match is uploaded. resumeUpload starts the upload,
                            // and later chunks are sent from response callbacks, so the loop below
                            // is what keeps doWork from returning early.
                            resumeUpload(filterList[0])
                            // Keeps the worker alive until the callbacks clear the flag
                            while (uploadInProgress) {
                                AppLogger.error(
                                        "BackgroundUploading",
                                        "Uploading data for " + filterList[0].fileName + " " + workId + " Total " + pendingList.size
                                )
                            }
                        }
                    }
                }

            // Reached once the wait ends for any reason, such as a finished file, a failed chunk
            // or a stopped worker, and also when no entry matched; all of these return success.
            AppLogger.error("UploadWorkManager", "Data uploaded for $workId")
            return Result.success()
        } catch (exception: Exception) {
            // Any exception thrown while loading or starting ends the work with Result.failure, so
            // WorkManager does not schedule it again.
            exception.printStackTrace()
        }
        return Result.failure()
    }

    /**
     * Seeds SuperBaseActivity.uploadFileList from the DAO when it is null or empty. The summary
     * notification is shown only if no notification manager exists yet. A non-empty list is left
     * as it is.
     */
    private fun loadUploadList() {
        val uploadingFileList = SuperBaseActivity.uploadFileList.value
        AppLogger.error("UploadWorkManager", "uploadingFileList == null: " + (uploadingFileList == null))
        if (uploadingFileList!=null&&uploadingFileList.isNotEmpty()) {
            AppLogger.error("UploadWorkManager", "Fetching all records6")
        } else {
            val uploadList = dao?.getUploadFiles("upload") as ArrayList<UploadFileModel>
            SuperBaseActivity.uploadFileList.postValue(uploadList)
            AppLogger.error("UploadWorkManager", "Retrieved items size: " + uploadList.size)
            val summary = buildUploadSummary(applicationContext, uploadList)
            if (BaseApplication.notificationManager == null) showUploadNotification(applicationContext, summary)
        }
    }

    /**
     * Removes the first shared-list entry with the same fileId, in place. It deletes its DB row
     * off the calling thread, reposts the same list instance so observers refresh, and asks
     * UploadWorkUtil to handle what is still pending.
     */
    private fun removeFile(uploadFileModel: UploadFileModel) {
        val uploadFileList = SuperBaseActivity.uploadFileList.value
        AppLogger.error("UploadWorkManager", "Deleting File in DB")
        if (uploadFileList != null) {
            try {
                for (index in 0 until uploadFileList.size) {
                    if (uploadFileList[index].fileId == uploadFileModel.fileId) {
                        uploadFileList.removeAt(index)
                        break
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        // AsyncTask.execute queues the delete on a background executor, so it may complete after
        // the post and the pending-upload request below.
        AsyncTask.execute { dao?.deleteByFileId(uploadFileModel.fileId) }

        AppLogger.error("UploadWorkManager", "Local array list updated")
        SuperBaseActivity.uploadFileList.postValue(uploadFileList)
        AppLogger.error("UploadWorkManager", "Global array list updated")
        UploadWorkUtil.instance.requestPendingUploads(applicationContext)
    }

    /**
     * Opens a new server upload session for the file by sending its size and name. From the
     * response it stores the physical file id, session id, signature and selected cookies on the
     * model, then starts chunking from byte 0.
     */
    private fun requestMetaData(uploadFileModel: UploadFileModel) {
        val realPath: String = uploadFileModel.filePath!!
        val file = File(realPath)
        // Set before the existence check so doWork's wait covers the whole session request. The
        // missing-file exit, onFailure, a null body and a non-200 result each clear it again.
        uploadInProgress=true
        if (!file.exists()) {
            showErrorToast(BaseApplication.currentActivity?.getString(R.string.file_not_exist))
            removeFile(uploadFileModel)
            uploadInProgress = false
            return
        }
        val fileName = file.name
        val mutableLiveData: MutableLiveData<ApiResponse<DriveItemMetaData>> = MutableLiveData()
        val metaDataRequestBody: MetaDataRequestBody
        // Paths that contain the view_versions label use the five-argument body with null in the
        // third slot, which moves onpstid to the fourth.
        if (uploadFileModel.uploadPath?.contains(applicationContext.getString(R.string.view_versions))!!) {

            metaDataRequestBody = MetaDataRequestBody(file.length(), fileName, null, uploadFileModel.onpstid, uploadFileModel.obj)
        } else {
            metaDataRequestBody = MetaDataRequestBody(file.length(), fileName, uploadFileModel.onpstid, uploadFileModel.obj)
        }
        // The API client is built for this request from the current token's tuid and chip.
        // setMetaData is enqueued, so this method returns before the response arrives.
        ApiClientFactory.instance.createApi(
            tuid = TokenHolder.token?.auth?.tuid,
            chip = TokenHolder.token?.auth?.chip
        )
            .setMetaData(metaDataRequestBody).enqueue(object : Callback<ApiResponse<DriveItemMetaData>> {
                    override fun onFailure(call: Call<ApiResponse<DriveItemMetaData>>, t: Throwable) {
                        AppLogger.error(
                                "AppNetwork",
                                "Api url: " + call.request().url
                        )
                        AppLogger.error(
                                "AppNetwork",
                                "Failure: " + t.localizedMessage
                        )
                        handleUploadFailure(this@UploadWorkManager, t.localizedMessage, uploadFileModel)
                    }

                    override fun onResponse(
                            call: Call<ApiResponse<DriveItemMetaData>>,
                            response: Response<ApiResponse<DriveItemMetaData>>) {
                        // Keeps only the name=value part, the text before the first ';', of
                        // set-cookie headers that contain either marker, joined with commas: two
                        // such headers give "A=1,B=2". The result is stored even when empty and is
                        // passed to ApiRequests.uploadFile for each chunk.
                        var setCookies = StringBuilder()
                        if (response.headers() != null) {
                            val headersList: Map<String, List<String>> = response.headers().toMultimap()

                            val list = headersList["set-cookie"]
                            if (list != null) {
                                for (setCookie in list) {
                                    // The longer marker is tested first. It contains the shorter
                                    // one, so the else-if keeps one header from being appended
                                    // twice.
                                    if (setCookie.contains("AWSALBCORS")) {
                                        val value = setCookie.split(";")[0]
                                        if (setCookies.length == 0)
                                            setCookies.append(value)
                                        else
                                            setCookies.append(",").append(value)
                                    } else if (setCookie.contains("AWSALB")) {
                                        val value = setCookie.split(";")[0]
                                        if (setCookies.length == 0)
                                            setCookies.append(value) else
                                            setCookies.append(",").append(value)
                                    }
                                }
                            }
                            var setCookiesStr = setCookies.toString()
                            AppLogger.debug("", "")
                            uploadFileModel.setCookie = setCookiesStr
                        }
                            // A missing body only clears the flag. No status is saved, so the
                            // entry keeps whatever status it already had.
                            if(response.body()==null) {
                                AppLogger.error( "WorkManagerApiFailure","Api MetaData = null Error: "+uploadFileModel.fileName)
                                uploadInProgress = false
                                return
                            }
                            AppLogger.error("AppNetwork", "Response: "+response.toString()+" *** "+response.body().toString())
                            // Any result code other than 200 stores status 0. On the next run
                            // resumeUpload treats that as a request for a new session, unless
                            // isNetworkFailed is set.
                            if (response.body()!!.resultCode != 200){
                                AppLogger.error( "WorkManagerApiFailure","Api MetaData Error: "+uploadFileModel.fileName)
                                uploadFileModel.fileStatus=0
                                saveFileStatus(this@UploadWorkManager,uploadFileModel)
                                uploadInProgress = false
                                return
                            }
                        mutableLiveData.value = response.body()
                        //Create Signature
                            val urlString = "/drive/v1/upload/file/" + response.body()!!.data?.phyFileId + ";jsessionid=" + response.body()!!.data?.jsessionid
                            uploadFileModel.hmac= getHmac(urlString, TokenHolder.token?.auth?.chip)!!
                            //Initialize all Values
                            uploadFileModel.physicalid=response.body()!!.data?.phyFileId.toString()
                            uploadFileModel.sessionid= response.body()!!.data?.jsessionid.toString()
                            // Offsets are reset to 0 so the first read in uploadChunk starts at
                            // the beginning of the file. Status 2 lets each accepted chunk trigger
                            // the next one.
                            uploadFileModel.endChunk=0
                            uploadFileModel.startChunk=0
                            uploadFileModel.restFileSize=file.length()
                            uploadFileModel.fileStatus=2
                            // Persists the session fields so a later run can continue with
                            // uploadChunk instead of a new session; an absent cookie is stored as
                            // an empty string.
                            AsyncTask.execute { dao?.updateServerInfo(uploadFileModel.fileId,uploadFileModel.onpstid,uploadFileModel.obj,uploadFileModel.hmac,uploadFileModel.physicalid,uploadFileModel.sessionid,uploadFileModel.setCookie?:"") }
                            uploadChunk(uploadFileModel)
                        return
                    }
                })

    }

    /**
     * Sends the chunk that starts at endChunk. Its response callback then sends the next chunk,
     * finishes the file or handles the error, and the method itself returns once the request is
     * handed to ApiRequests.uploadFile.
     */
    fun uploadChunk(uploadFile: UploadFileModel) {
        // Checked before each chunk, so a stopped worker sends no further chunks; onStopped ends
        // the wait in doWork.
        if (isStopped) return
        if (!File(uploadFile.filePath).exists()) {
            showErrorToast(BaseApplication.currentActivity?.getString(R.string.file_not_exist))
            removeFile(uploadFile)
            uploadInProgress = false
            return
        }
        // The previous chunk's end is this chunk's start. startChunk and endChunk are Ints, so
        // offsets are held in Int range.
        val newStartByte = uploadFile.endChunk.toLong()
        val totalFileSize = uploadFile.fileSize!!
        val physicalid = uploadFile.physicalid
        val sessionid = uploadFile.sessionid
        var hmac = uploadFile.hmac
        var setCookie = uploadFile.setCookie
        val file = File(uploadFile.filePath)
        val fileInputStream = FileInputStream(file)
        // Chunks are at most 2 MiB
        val bufferSize: Int= if(file.length()-newStartByte>2097152L) 2097152 else (file.length()-newStartByte).toInt()
        val buffer=ByteBuffer.allocate(bufferSize)
        // A positional channel read fills the buffer from newStartByte without seeking the stream,
        // and use closes the stream afterwards. For a 5,000,000-byte file and start 4,194,304, the
        // buffer is 805,696 bytes.
        fileInputStream.use { it.channel.read(buffer, newStartByte) }
        val byteArray=buffer.array()
        val dataBytes = byteArray.copyOfRange(0, byteArray.size).run { this}



        // Worked example for 5,000,000 bytes. Start 0 gives end 2,097,152. Start 2,097,152 gives
        // end 4,194,304. At start 4,194,304 the remainder of 805,696 is not over 2 MiB, so end is
        // 5,000,000 and file_size_chunk becomes 0, which marks the last chunk. Otherwise
        // file_size_chunk holds the bytes left before this chunk.
        val newEndByte: Int
        var file_size_chunk = totalFileSize - newStartByte
        if (file_size_chunk > 2097152L) {
            newEndByte = 2097152 + newStartByte.toInt()
        } else {
            file_size_chunk = 0L
            newEndByte = totalFileSize.toInt()
        }
        val fileBody: RequestBody
        // Files under 2 MiB are sent in one chunk, sliced from a full read of the file and wrapped
        // with a progress listener. Larger files send the buffer bytes as a plain body without
        // per-chunk progress.
        if (totalFileSize < 2097152L) {
            val bytes = File(uploadFile.filePath).readBytes()
            val values = bytes.copyOfRange(newStartByte.toInt(), newEndByte)
            fileBody = UploadRequestBody(values, "application/octet-stream", object : ProgressListener {
                override fun onProgress(value: Int) {
                    if (value != 100)
                        if (BaseApplication.notificationManager != null) updateUploadNotification(this@UploadWorkManager)
                }
            })
        }else{
            fileBody = dataBytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())
        }

        //Common Body
        val range = "$newStartByte" + "_" + "$newEndByte"
        val content_length = "" + totalFileSize
        val c_Range = "" + totalFileSize
        val callback: ResultCallback? = object : ResultCallback {
            override fun onFailure(t: Throwable) {
                handleUploadFailure(this@UploadWorkManager, t.localizedMessage, uploadFile)
            }

            override fun onResponse(result: Any?) {
                // A null result sets status 0, queues this fileId's work again through
                // UploadWorkUtil and saves the status. The flag is not cleared in this branch.
                val response = result as ApiResponse<DriveItemMetaData>?
                if(response==null) {
                    uploadFile.fileStatus=0
                    UploadWorkUtil.instance.enqueueUploadWork(applicationContext,uploadFile.fileId)
                    saveFileStatus(this@UploadWorkManager, uploadFile)
                }
                else if (response.resultCode == 200) {
                    // Percent of the file sent so far: end 2,097,152 of 5,000,000 gives 41.94,
                    // stored as 41.
                    val percnt = (newEndByte.toDouble() * 100) / totalFileSize
                    if (file_size_chunk > 0) {
                        uploadFile.startChunk=newStartByte.toInt()
                        uploadFile.endChunk = newEndByte
                        uploadFile.fileProgress=percnt.toInt()
                        uploadFile.restFileSize=file_size_chunk
                        if (uploadFile.fileStatus==0) uploadFile.fileStatus=2
                        AppLogger.error("UploadWorkManager", "uploadFileModel==" + uploadFile)
                        val uploadFileList = SuperBaseActivity.uploadFileList.value
                        if (uploadFileList != null) {
                            for (index in 0 until uploadFileList.size) {
                                if (uploadFileList[index].fileId == uploadFile.fileId) {
                                    // Take over the status held in the shared list unless this file is done or that entry has status 1
                                    if (uploadFile.fileStatus != 4 && uploadFileList[index].fileStatus != 1) uploadFile.fileStatus = uploadFileList[index].fileStatus
                                    uploadFileList[index] = uploadFile
                                }
                            }
                            AsyncTask.execute { dao?.updateTransferProgress(uploadFile.fileId, uploadFile.fileStatus,uploadFile.fileProgress,uploadFile.restFileSize!!,uploadFile.startChunk,uploadFile.endChunk,uploadFile.setCookie?:"") }
                            SuperBaseActivity.uploadFileList.postValue(uploadFileList)
                            UploadWorkUtil.instance.requestPendingUploads(applicationContext)
                        }
                        // Only status 2 sends the next chunk. A status taken over from the shared
                        // list above, such as a changed one, ends the chain after this chunk.
                        if (uploadFile.fileStatus==2)  uploadChunk(uploadFile)
                    } else {
                        // Last chunk accepted: status 4 marks the file done, so doWork's filter
                        // skips it from now on, and clearing the flag below ends doWork's wait.
                        uploadFile.fileStatus=4
                        uploadFile.isUploaded=true
                        uploadFile.startChunk=newStartByte.toInt()
                        uploadFile.endChunk = newEndByte
                        uploadFile.fileProgress=percnt.toInt()
                        uploadFile.restFileSize=file_size_chunk

                        val uploadFileList = SuperBaseActivity.uploadFileList.value
                        AppLogger.error("UploadWorkManager", "Update File in DB")
                        if (uploadFileList != null) {
                            try {
                                for (index in 0 until uploadFileList.size) {
                                    if (uploadFileList[index].fileId == uploadFile.fileId) {
                                        // Only the status is copied into the shared entry here,
                                        // while the intermediate path above replaces the whole
                                        // entry with uploadFile.
                                        uploadFileList[index].fileStatus = uploadFile.fileStatus
                                        break
                                    }
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }

                        }

                        AsyncTask.execute { dao?.updateTransferProgress(uploadFile.fileId, uploadFile.fileStatus,uploadFile.fileProgress,uploadFile.restFileSize!!,uploadFile.startChunk,uploadFile.endChunk,uploadFile.setCookie?:"") }
                        AppLogger.error("UploadWorkManager", "Local array list updated")
                        SuperBaseActivity.uploadFileList.postValue(uploadFileList)
                        AppLogger.error("UploadWorkManager", "Global array list updated")
                        UploadWorkUtil.instance.requestPendingUploads(applicationContext)
                        // Counters in BaseApplication record a completed upload for code outside
                        // this worker.
                        BaseApplication.completedUploadCount +=1
                        AppLogger.error("UploadWorkManager", "complete")
                        BaseApplication.uploadJustFinished=true
                        uploadInProgress = false
                    }
                    if (BaseApplication.notificationManager != null) updateUploadNotification(this@UploadWorkManager)
                    return
                } else if (response.resultCode == NetworkResult.AUTH_TOKEN_EXPIRED.codeValue.toInt()) {
                    val responseCode = response.resultCode
                    val callback: ActionCallback? = UploadCallback(uploadFile, this@UploadWorkManager)
                    if (ApiClientFactory.instance.isNetworkAvailable(0)) ApiErrorHandler.instance.handleApiError(responseCode.toString(), callback) else uploadInProgress = false
                }
                else {
                    // Every other result code lands here, and the status 0 set after this block is
                    // saved for all of them.
                    var appendMsg: String? = null
                    // Server error: show a message, reset offsets and progress to the start of the
                    // file, drop the cookie, and restart through markFileFailed.
                    if(response.resultCode==NetworkResult.INTERNAL_SERVER_ERROR.codeValue.toInt()){
                        val message =applicationContext.getString(R.string.internal_server_exception)
                        AppLogger.error("WorkManagerApiFailure", "Api Error:message= "+message)
                        showErrorToast(message)
                        uploadFile.fileStatus = 0
                        uploadFile.fileProgress=0
                        uploadFile.endChunk=0
                        uploadFile.startChunk=0
                        uploadFile.setCookie=null
                        uploadFile.restFileSize=uploadFile.fileSize
                        markFileFailed(this@UploadWorkManager, uploadFile)

                    }else{
                        val data = response.data
                        // With null data, or an objtNm none of the checks below match, the upload
                        // ends here with the status 0 saved at the end.
                        if(data!=null) {
                            val objtNm = data.objtNm
                            AppLogger.error("WorkManagerApiFailure", "Api Error: " + objtNm+" uploadFile: "+uploadFile)
                            if (objtNm.contains("drive.text.upld.noAuthFolder")) {
                                // The message names the last segment of uploadPath split on ">":
                                // "a>b>c" gives "c". It is formatted into the revoked-access
                                // string.
                                val pathParts = uploadFile.uploadPath?.split(">")
                                if (pathParts != null) {
                                    appendMsg = pathParts[pathParts.size - 1]
                                }

                                val message = applicationContext.getString(R.string.upload_location_access_revoked)
                                val joinedMessage = String.format(message, appendMsg)
                                AppLogger.error("WorkManagerApiFailure", "Api Error:message= " + joinedMessage+" appendMsg: "+appendMsg)
                                showErrorToast(joinedMessage)
                                uploadFile.fileStatus=0
                                // Folder access is gone, so this file's queued work is cancelled
                                // and its entry and DB row are removed instead of retried.
                                UploadWorkUtil.instance.cancelUploadWork(applicationContext,uploadFile.fileId)
                                removeFile(uploadFile)
                                uploadInProgress = false
                            }
                            else if (objtNm.contains("drive.text.upld.notValidPhyFileId")) {
                                uploadFile.fileStatus = 0
                                uploadFile.fileProgress=0
                                uploadFile.endChunk=0
                                uploadFile.startChunk=0
                                uploadFile.setCookie=null
                                uploadFile.restFileSize=uploadFile.fileSize
                                markFileFailed(this@UploadWorkManager, uploadFile)
                            }
                            else if (response.resultCode==20101||objtNm.contains("drive.text.upId.WrongContentLength")) {

                                val message =applicationContext.getString(R.string.an_unexpected_error_occur)
                                AppLogger.error("WorkManagerApiFailure", "Api Error:message= "+message)
                                showErrorToast(message)
                                uploadFile.fileStatus = 0
                                uploadFile.fileProgress=0
                                uploadFile.endChunk=0
                                uploadFile.startChunk=0
                                uploadFile.setCookie=null
                                uploadFile.restFileSize=uploadFile.fileSize
                                markFileFailed(this@UploadWorkManager, uploadFile)
                            } else uploadInProgress = false
                        } else uploadInProgress = false
                    }
                    // Runs after whichever branch above was taken, including after a restart
                    // started by markFileFailed, so status 0 is written to the DB in each error
                    // case.
                    uploadFile.fileStatus = 0
                    saveFileStatus(this@UploadWorkManager, uploadFile)

                }
            }
        }
        ApiRequests.uploadFile(
                physicalid, sessionid, fileBody, range, hmac, c_Range, content_length, callback, uploadFile.tuid!!, setCookie
        )
    }
    /**
     * Shows a toast only when an activity is current and the message is non-null; otherwise the
     * error is only logged by the caller.
     */
    private fun showErrorToast(errorMessage: String?) {
        val activity = BaseApplication.currentActivity
        if (activity != null && errorMessage != null) {
            ToastHelper.showToast(activity,errorMessage)
        }
    }
    /**
     * Replaces the matching shared-list entry with the reset model, persists its progress fields,
     * reposts the list and calls resumeUpload. With status 0, that restart reuses the session
     * through uploadChunk if isNetworkFailed is set, and otherwise requests a new session.
     */
    private fun markFileFailed(uploadWorkManager: UploadWorkManager, uploadFileModel: UploadFileModel) {
        uploadWorkManager.run {
            uploadFileModel.run {
                val uploadFileList = SuperBaseActivity.uploadFileList.value
                // Save the file status to db here.
                AppLogger.error("UploadWorkManager", "UpdateFailed File in DB")
                if (uploadFileList != null) {
                    try {
                        for (index in 0 until uploadFileList.size) {
                            if (uploadFileList[index].fileId == uploadFileModel.fileId) {
                                uploadFileList[index] = uploadFileModel
                                break
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }

                // restFileSize is non-null here because every caller sets it from fileSize just
                // before the call.
                AsyncTask.execute { dao?.updateTransferProgress(uploadFileModel.fileId, uploadFileModel.fileStatus, uploadFileModel.fileProgress, uploadFileModel.restFileSize!!, uploadFileModel.startChunk, uploadFileModel.endChunk, uploadFileModel.setCookie?:"") }
                AppLogger.error("UploadWorkManager", "Local array list updated")
                SuperBaseActivity.uploadFileList.postValue(uploadFileList)
                resumeUpload(uploadFileModel)
            }
        }
        AppLogger.error("UploadWorkManager", "Global array list updated")
    }


    /**
     * Routes an upload entry to a new session or to the next chunk; entries of other transfer
     * types are ignored. An empty sessionid, status 1, or status 0 without a network failure go to
     * requestMetaData. Status 0 after a network failure, status 2 and other statuses with a
     * session go to uploadChunk from the saved endChunk.
     */
    fun resumeUpload(uploadFileModel: UploadFileModel) {
        if (uploadFileModel.transferType != "upload") return
        AppLogger.error("UploadWorkManager", "uploadFile: $uploadFileModel")
        if (uploadFileModel.sessionid.isEmpty()) {
            requestMetaData(uploadFileModel)
        } else if (uploadFileModel.fileStatus == 1) {
            requestMetaData(uploadFileModel)
        } else if (uploadFileModel.fileStatus == 0 && uploadFileModel.isNetworkFailed) {
            uploadChunk(uploadFileModel)
        } else if (uploadFileModel.fileStatus == 0) {
            requestMetaData(uploadFileModel)
        } else {
            uploadChunk(uploadFileModel)
        }
    }



    companion object {
        /**
         * Sets status 0 and marks isNetworkFailed when the message matches one of the connection
         * phrases, case-insensitively, or the exact certificate text; nothing here sets it back to
         * false. For example "Failed to connect to host" marks it, and the next resumeUpload with
         * status 0 then continues with uploadChunk on the existing session. Both fields are
         * persisted and the flag is cleared.
         */
        private fun handleUploadFailure(uploadWorkManager: UploadWorkManager, exceptionMessage: String?, uploadFileModel: UploadFileModel) {
            uploadWorkManager.run {
                uploadFileModel.run {
            fileStatus = 0
            Log.e("WorkManagerApiFailure", "Failure: $exceptionMessage")
            if (exceptionMessage?.let { it.contains("Failed to connect",true) } == true
                || exceptionMessage?.let { it.contains("SSL handshake aborted",true) } == true
                || exceptionMessage?.let { it.contains("connection abort",true) } == true
                || exceptionMessage == "java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.")
            {
                this.isNetworkFailed = true
            }
            AsyncTask.execute { dao?.setNetworkFailedAndStatus(this.fileId, this.isNetworkFailed, this.fileStatus) }
            uploadWorkManager.uploadInProgress = false
        }
            }
    }

        /**
         * Writes only fileId and fileStatus to the DAO on a background thread. run on the worker
         * is what gives this companion function access to the worker's dao.
         */
        fun saveFileStatus(uploadWorkManager: UploadWorkManager, uploadFileModel: UploadFileModel) {
            uploadWorkManager.run {
                AsyncTask.execute { dao?.setFileStatus(uploadFileModel.fileId, uploadFileModel.fileStatus) }
            }
        }
    /**
     * A non-empty shared list refreshes progress across all entries; an empty one cancels
     * notification 0 and rebuilds it through uploadNotificationBuilder, and only when a manager exists.
     */
    fun updateUploadNotification(uploadWorkManager: UploadWorkManager) {
        uploadWorkManager.run {
            var notification: Notification? = null
            if (SuperBaseActivity.uploadFileList.value != null && SuperBaseActivity.uploadFileList.value!!.size > 0) {

                val progress = calculateUploadProgress(SuperBaseActivity.uploadFileList.value!!)
                val summary = buildUploadSummary(applicationContext, SuperBaseActivity.uploadFileList.value!!)
                updateNotificationProgress(progress, summary)
            } else {
                val notificationManager = BaseApplication.notificationManager
                if (notificationManager != null) {
                    // Cancels notification 0, reposts it from the builder as non-ongoing, then
                    // cancelAll removes every notification this app has shown, including the one
                    // just posted.
                    notificationManager.cancel(0)
                    BaseApplication.uploadNotificationBuilder?.setOngoing(false)
                    notification = BaseApplication.uploadNotificationBuilder?.build()
                    notificationManager.notify(0, notification)
                    notificationManager.cancelAll()
                }
            }
        }
    }
    }
}
