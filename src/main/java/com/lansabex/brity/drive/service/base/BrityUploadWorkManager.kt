/*
 * Uploads one queued file, chosen by the "rowId" input, to the drive server. It works as a chain
 * of asynchronous calls: doWork picks the row and calls resumeFile, which either opens a server
 * session through startUpload or continues at the stored offset through uploadChunk. Each chunk's
 * callback saves the new offsets and calls uploadChunk again, and mergeChunks is placed between
 * batches of counted chunks. The in-memory list in SuperBaseActivity.uploadFileList and the
 * database rows reached through uploadDao are kept in step as the chain runs. The volatile
 * uploadInProgress flag keeps doWork waiting until a callback ends the chain.
 */
package com.lansabex.brity.drive.service.base

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.auth.TokenHolder
import app.upload.dao.UploadFileDao
import e.g.a.a.g.callback.ResultCallback
import e.g.a.a.g.progress.ProgressListener
import app.network.api.ApiClientFactory
import app.network.api.UploadRequestBody
import app.network.api.getHmac
import app.network.api2.ApiRequests.ApiCallback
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
import com.lansabex.brity.drive.data.common.PayloadMergeUpload
import com.lansabex.brity.drive.data.upload.MetaDataRequestBody
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import com.lansabex.brity.drive.network.base.EfssRestApi
import com.lansabex.brity.drive.network.model.NetworkResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

/**
 * Worker that uploads the single queued file whose fileId matches the "rowId" input. It sends the
 * file in CHUNK_SIZE pieces, each successful chunk sending the next. Once chunkCount reaches
 * BaseApplication.uploadChunkCount, the counted ranges are merged on the server before more chunks are
 * sent.
 */
class BrityUploadWorkManager(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Set in doWork. The companion helpers reach the database only through uploadDao, so a call
     * made before doWork has run writes nothing.
     */
    private var uploadDatabase: UploadDataBase? = null
    /**
     * DAO used by every persistence helper in the companion object. Each helper checks it for null
     * first and does nothing when it is missing.
     */
    private var uploadDao: UploadFileDao? = null
    /**
     * Written by network callbacks on other threads and read by doWork's wait loop, so it is
     * volatile and each change is seen by the loop. It is set true in startUpload and set false
     * wherever a chain ends: on completion, on any error, or on a failure.
     */
    @Volatile
    private var uploadInProgress = false

    /**
     * Runs synchronously on WorkManager's background thread. The upload itself is carried by
     * callbacks, so the method holds its thread in a loop until uploadInProgress drops or the work
     * is stopped. Only then does it report success. Any exception thrown along the synchronous
     * path, including from startUpload, becomes Result.failure().
     */
    override fun doWork(): Result {
        try {
            // When the key is missing this is 0, and only a row whose fileId is 0 would then
            // match.
            val rowId = inputData.getLong("rowId", 0L)
            AppLogger.error("UploadWorkManager","1dowork called="+ inputData+"isStopped="+isStopped)

            // Must run before any helper below, because the helpers check uploadDao and write
            // nothing while it is null.
            uploadDatabase = UploadDataBase.getInstance(applicationContext)
            uploadDao = uploadDatabase?.getUploadDao()

            // Fills the shared list from the database only when it is null or empty. A list that
            // already holds entries is used as it is.
            loadPendingFiles()

            val currentFiles = SuperBaseActivity.uploadFileList.value
            // Status 4 is the value uploadChunk gives a file after its last chunk, so finished
            // rows are dropped here.
            val activeFiles = currentFiles?.filter { it.fileStatus != 4 }

            // Process specific file
            val targetFiles = activeFiles?.filter { it.fileId == rowId }
            // A matching row with status 3 ends the work with Result.retry(), so WorkManager
            // schedules this row again later. uploadChunk also sends nothing for status 3.
            targetFiles?.forEachIndexed { _, file ->
                if(file.fileStatus==3)
                {
                    return Result.retry()
                }
                if (targetFiles.isNotEmpty()) {
                    // Always resumes the first match, then busy-waits on the volatile flag.
                    // onStopped makes isStopped true, and that also ends the wait.
                    resumeFile(targetFiles[0])
                    // Wait until the current upload has finished
                    while (uploadInProgress && !isStopped) {
                    }
                }
            }

            AppLogger.error("UploadWorkManager","Data uploaded for $rowId")
            // Reached once the wait ends, whether the chain ended by finishing, by a handled error
            // or by a stop, so success here does not mean the bytes arrived.
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.failure()
        }
    }

    /**
     * Only logs. The stop takes effect through isStopped, which ends doWork's wait and makes
     * uploadChunk send no further chunk.
     */
    override fun onStopped() {
        AppLogger.error("UploadWorkManager","onStopped")
    }

    /**
     * Seeds SuperBaseActivity.uploadFileList from the database when it has nothing in it. It shows
     * the summary notification itself only when BaseApplication.notificationManager is null.
     */
    private fun loadPendingFiles() {
        val currentList = SuperBaseActivity.uploadFileList.value
        AppLogger.error("UploadWorkManager","uploadingFileList == null: " + (currentList == null))

        if (currentList != null && !currentList.isNullOrEmpty()) {
            AppLogger.error("UploadWorkManager", "Fetching all records6")
        } else {
            // Reads only rows whose transfer type is "upload". postValue hands the list to the
            // LiveData on the main thread, which replaces the shared value for every observer.
            val fetchedList = uploadDao?.getUploadFiles("upload") as ArrayList<UploadFileModel>
            SuperBaseActivity.uploadFileList.postValue(fetchedList)
            AppLogger.error("UploadWorkManager", "Retrieved items size: ${fetchedList.size}")

            // The title is built from the rows just fetched, before postValue has delivered them.
            val title: String = buildUploadSummary(applicationContext, fetchedList)
            val manager = BaseApplication.notificationManager

            if (manager == null) {
                showUploadNotification(applicationContext, title)
            }
        }
    }


    /**
     * Drops a row whose local file is gone or whose folder access was revoked. It removes the
     * first entry with the same fileId from the shared list in place, deletes the database row on
     * a background thread, reposts the list and asks UploadWorkUtil to schedule the pending
     * uploads.
     */
    private fun removeFile(uploadFile: UploadFileModel){

        val list = SuperBaseActivity.uploadFileList.value
        AppLogger.error("UploadWorkManager","Deleting File in DB")
        if (list != null) {
            try {
                // Breaks right after removeAt, so the loop never reads past the shortened list.
                // Only the first entry with a duplicate fileId is removed.
                for (i in list.indices) {
                    if (list[i].fileId == uploadFile.fileId) {
                        list.removeAt(i)
                        break
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        // The delete runs apart from this thread, so the row may still exist when
        // requestPendingUploads runs below.
        AsyncTask.execute {
            deleteFile(this@BrityUploadWorkManager,uploadFile)
        }

        AppLogger.error("UploadWorkManager","Local array list updated")
        // Reposting the same, now changed, list object makes observers see the removal.
        SuperBaseActivity.uploadFileList.postValue(list)
        AppLogger.error("UploadWorkManager","Global array list updated")


        UploadWorkUtil.requestPendingUploads(applicationContext)
    }
    /**
     * Only transfer type "upload" is handled, and other rows are ignored. An empty sessionid, or
     * status 1, opens a new server session through startUpload. Any other row continues at its
     * stored endChunk through uploadChunk, using the saved physicalid, sessionid, hmac and cookie.
     */
    private fun resumeFile(uploadFile: UploadFileModel){
        if (uploadFile.transferType == "upload") {
            AppLogger.error("UploadWorkManager", "uploadFile: $uploadFile")
            if (uploadFile.sessionid.isEmpty()) {
                startUpload(uploadFile)
            } else {
                if (uploadFile.fileStatus == 1) {
                    startUpload(uploadFile)
                } else {
                    uploadChunk(uploadFile)
                }
            }
        }
    }
    /**
     * Opens an upload session for the file. It sends the file size, name and target identifiers as
     * metadata, then stores the returned physical file id, session id and a freshly computed hmac,
     * and starts chunking at offset 0. A missing local file removes the row instead.
     */
    private fun startUpload(uploadFile: UploadFileModel){
        val file = File(uploadFile.filePath)
        // Raised before the existence check, so doWork waits until one of the branches below
        // clears it.
        uploadInProgress = true
        if (file.exists()) {
            val fileName = file.name
            val responseData = MutableLiveData<ApiResponse<DriveItemMetaData>>()
            // A target path containing the view_versions string counts as a new version of an
            // existing item. In that case onpstid moves to the fourth constructor argument and
            // null fills the third. A null uploadPath makes the !! throw, and doWork turns that
            // into Result.failure().
            val isVersionUpload = uploadFile.uploadPath?.contains(
                applicationContext.getString(R.string.view_versions)
            )!!
            val tuid =  TokenHolder.getToken()?.auth?.tuid
            val authChip= TokenHolder.getToken()?.auth?.chip
            val requestBody = if (isVersionUpload) {
                MetaDataRequestBody(file.length(), fileName, null, uploadFile.onpstid, uploadFile.obj)
            } else {
                MetaDataRequestBody(file.length(), fileName, uploadFile.onpstid, uploadFile.obj)
            }

                // The callback runs asynchronously, and the chunk chain and the flag reset both
                // happen inside it.
                ApiClientFactory.createApi(
                    tuid = tuid,
                    chip = authChip
                ).setMetaData(requestBody)
                .enqueue(object : Callback<ApiResponse<com.lansabex.brity.drive.data.common.DriveItemMetaData>> {
                    override fun onFailure(
                        call: Call<ApiResponse<com.lansabex.brity.drive.data.common.DriveItemMetaData>>,
                        t: Throwable
                    ) {
                        AppLogger.error(
                            "AppNetwork",
                            "Api url: ${call.request().url}"
                        )
                        AppLogger.error(
                            "AppNetwork",
                            "Failure: ${t.localizedMessage}"
                        )

                        onUploadFailure(this@BrityUploadWorkManager, t.localizedMessage, uploadFile)
                    }

                    override fun onResponse(
                        call: Call<ApiResponse<com.lansabex.brity.drive.data.common.DriveItemMetaData>>,
                        response: Response<ApiResponse<com.lansabex.brity.drive.data.common.DriveItemMetaData>>
                    ) {
                        // OkHttp's Headers.get returns the last value of a repeated header, so
                        // only one set-cookie value is kept. It is later passed to
                        // buildUploadRetrofit for each chunk request.
                        if(response.headers()!=null) {

                            val cookies = response.headers().toMultimap()["set-cookie"]
                                uploadFile.setCookie=response.headers()["set-cookie"]
                        }

                        if (response.body() != null){
                            AppLogger.error(
                                "AppNetwork",
                                "Response: ${response}" +" *** "+ response.body()
                            )
                        // A body with a non-200 resultCode sets status 0, saves that status and
                        // clears the flag. No session fields are stored, so the next resume opens
                        // a new session again.
                        if (response.body()!!.resultCode != 200) {
                            AppLogger.error(
                                "WorkManagerApiFailure",
                                "Api MetaData Error: ${uploadFile.fileName}"
                            )
                            uploadFile.fileStatus = 0
                            updateFileStatusInBackground(this@BrityUploadWorkManager, uploadFile)
                            uploadInProgress = false
                        } else {
                            responseData.value = response.body()

                            // The hmac input is the chunk upload path for this physical file id
                            // and session. It is signed with the token's chip, and uploadChunk
                            // sends the result unchanged with every chunk of this session.
                            val hmacString = "/drive/v1/upload/file/${response.body()!!.data?.phyFileId};jsessionid=${response.body()!!.data?.jsessionid}"

                            val encryptedHash = getHmac(hmacString, TokenHolder.getToken()?.auth?.chip)!!
                            uploadFile.hmac = encryptedHash
                            uploadFile.physicalid =response.body()!!.data?.phyFileId.toString()
                            uploadFile.sessionid=response.body()!!.data?.jsessionid.toString()
                            // All offsets and the merge counter start from zero for a fresh
                            // session, and restFileSize starts at the full length.
                            uploadFile.endChunk = 0
                            uploadFile.startChunk = 0
                            uploadFile.chunkCount=0
                            uploadFile.restFileSize = file.length()
                            uploadFile.fileStatus = 2

                            // Saves the server identifiers so a later resumeFile can continue
                            // without a new metadata call. The first chunk request is sent right
                            // away and does not wait for this write.
                            AsyncTask.execute {
                                saveUploadSession(this@BrityUploadWorkManager,uploadFile)
                            }
                            uploadChunk(uploadFile)
                        }
                            }else{
                                AppLogger.error(
                                    "WorkManagerApiFailure",
                                    "Api MetaData = null Error: ${uploadFile.fileName}"
                                )
                                // A null body only clears the flag. The row keeps its previous
                                // status and session fields.
                                uploadInProgress = false
                            }
                    }
                })
        } else {
            // Shows the toast only if an activity is in the foreground.
            showError(BaseApplication.getCurrentActivity()?.getString(R.string.file_not_exist))
            removeFile(uploadFile)
            uploadInProgress = false
        }
    }

    /**
     * Sends one chunk starting at uploadFile.endChunk, or schedules a merge once the counted
     * chunks reach BaseApplication.uploadChunkCount. Its callback calls this method again, so the
     * whole file is sent by a recursive callback chain. mergeChunks also calls it, which is why it
     * is not private.
     */
    fun uploadChunk(uploadFile: UploadFileModel) {
        // A stopped worker sends nothing more and leaves the offsets at the last confirmed chunk,
        // so a later resume starts there.
        if(!isStopped) {
            val file = File(uploadFile.filePath)
            if (file.exists()) {
                if (uploadFile.fileStatus != 3) {
                    // After uploadChunkCount chunks have been counted, a merge is scheduled instead of
                    // another chunk. The merge callback calls back in here when bytes remain.
                    if (uploadFile.chunkCount.toDouble() >= BaseApplication.uploadChunkCount) {
                        scheduleMerge(this, uploadFile, uploadFile.chunkList)
                    } else {
                        var chunkString = ""
                        val endChunk = uploadFile.endChunk
                        val fileSize = uploadFile.fileSize!!
                        val phsId = uploadFile.physicalid
                        val json_session_id = uploadFile.sessionid
                        val hmac = uploadFile.hmac
                        val setCookie= uploadFile.setCookie
                        val aFile = File(uploadFile.filePath)
                        // The buffer holds at most CHUNK_SIZE bytes. Reading starts at endChunk
                        // through the channel's positional read, which does not move a stream
                        // position.
                        val remainingBytes = aFile.length() - endChunk
                        val byteBuffer: ByteBuffer
                        byteBuffer = if (remainingBytes > CHUNK_SIZE) {
                            ByteBuffer.allocateDirect(CHUNK_SIZE)
                        } else {
                            ByteBuffer.allocateDirect(remainingBytes.toInt())
                        }

                        val aFileStream = FileInputStream(aFile)
                        aFileStream.use { it.channel.read(byteBuffer, endChunk.toLong()) }
                        var byteArray = byteBuffer.array()
                        byteArray = byteArray.copyOfRange(4, byteArray.size - 3)

                        // Ranges come from the stored fileSize, not the disk length. For example,
                        // with fileSize 5,000,000 and endChunk 0, restRange is 5,000,000 and
                        // enRange is 2,097,152. With endChunk 4,194,304, restRange 805,696 is not
                        // above CHUNK_SIZE, so enRange becomes 5,000,000 and restRange becomes 0
                        // to mark the last chunk.
                        var restRange = fileSize - endChunk
                        val enRange: Int
                        if (restRange > CHUNK_SIZE) {
                            enRange = CHUNK_SIZE + endChunk
                        } else {
                            enRange = fileSize.toInt()
                            restRange = 0L
                        }

                        AppLogger.debug("Rest_range", "" + uploadFile.restFileSize + ", " + restRange+"enrange "+enRange+"endrange "+endChunk)

                        // A file smaller than one chunk is sent from a fresh full read, sliced to
                        // endChunk..enRange, with a progress listener that updates the
                        // notification. Larger files send the buffer read above.
                        val requestBody: RequestBody = if(fileSize<CHUNK_SIZE) {
                            UploadRequestBody(File(uploadFile.filePath).readBytes().copyOfRange(endChunk, enRange), "application/octet-stream", object : ProgressListener {
                                override fun onProgress(progress: Int) {
                                     // The notification is updated only for progress below 100.
                                     // The chunk callback updates it again at completion.
                                     if (progress != 100) {
                                        if (BaseApplication.notificationManager != null){
                                             updateNotification(this@BrityUploadWorkManager)
                                        }
                                    }
                                }
                            })
                        } else {
                            RequestBody.create(
                                "application/octet-stream".toMediaTypeOrNull(),
                                byteArray
                            )
                        }

                         // Falls back to CHUNK_SIZE when the range is empty, for example an empty
                         // file where endChunk and enRange are both 0.
                         val chunkSize=if((enRange-endChunk)<=0)
                            CHUNK_SIZE
                        else
                            (enRange-endChunk)


                        // The "start_end" string is both this chunk's range header and the entry
                        // that gets added to chunkList for merging, for example "0_2097152".
                        chunkString = "$endChunk"+"_"+"$enRange"
                        var headerRange = chunkString
                        // Files of at least one chunk get the range repeated after a slash. This
                        // happens while a full chunk or more remains, or on any chunk after
                        // counting has begun. For example "0_2097152" becomes
                        // "0_2097152/0_2097152", while a 1,000,000-byte file sends plain
                        // "0_1000000".
                        if ((fileSize >= CHUNK_SIZE) && ((restRange >= CHUNK_SIZE) || uploadFile.chunkCount != 0)
                        ) {
                            headerRange += "/$headerRange"
                        }

                        val csize:String=""+ chunkSize ;
                        val fileSizeHeader:String=""+fileSize;
                        // The tuid comes from the row, not from TokenHolder. A null value throws
                        // here, before any request is sent.
                        val tuid =  uploadFile.tuid!!


                        ApiClientFactory.buildUploadRetrofit(tuid,setCookie)
                            .create(EfssRestApi::class.java).uploadFileToServerBrity(
                                phsId,
                                json_session_id,
                                requestBody,
                                "application/octet-stream",
                                headerRange,
                                hmac,
                                "*/*",
                                csize,
                                fileSizeHeader
                            ).enqueue(ApiCallback(object : ResultCallback {
                                // The body is cast to ApiResponse. A null response resets the
                                // status to 0, queues this fileId again through UploadWorkUtil,
                                // saves the status and ends the chain.
                                override fun onResponse(responseBody: Any?) {
                                    val response = responseBody as ApiResponse<*>?
                                    if (response == null) {
                                        uploadFile.fileStatus = 0
                                        UploadWorkUtil.enqueueUploadWork(
                                            applicationContext,
                                            uploadFile.fileId
                                        )
                                        updateFileStatusInBackground(this@BrityUploadWorkManager, uploadFile)
                                        uploadInProgress = false
                                    } else if (response.resultCode == 200) {
                                        // If the row was set to status 3 while the chunk was in
                                        // flight, nothing is updated and no next chunk is sent.
                                        if (uploadFile.fileStatus != 3) {
                                            // Progress is measured at the chunk's end offset, so
                                            // 2,097,152 of 5,000,000 gives 41.94, stored as 41.
                                            val percentage = enRange.toDouble() * 100 / fileSize

                                            // Offsets in memory move forward before the next call,
                                            // so the recursive uploadChunk reads from the new
                                            // endChunk.
                                            if (restRange > 0) {
                                                uploadFile.startChunk = endChunk
                                                uploadFile.endChunk = enRange
                                                uploadFile.fileProgress = percentage.toInt()
                                                uploadFile.restFileSize = restRange

                                                // Files whose size is below uploadChunkCount keep
                                                // chunking without counting ranges. Otherwise
                                                // status 2, or status 0 after a reset, counts the
                                                // range and continues, and any other status stops
                                                // the chain here.
                                                if (uploadFile.fileSize!!.toDouble() < BaseApplication.uploadChunkCount) {
                                                    uploadChunk(uploadFile)
                                                } else if (uploadFile.fileStatus == 2 || uploadFile.fileStatus == 0) {
                                                    uploadFile.chunkCount = uploadFile.chunkCount + 1
                                                    uploadFile.chunkList.add(chunkString)
                                                    uploadChunk(uploadFile)
                                                }

                                                AppLogger.debug("headerRange", headerRange+ "  chunkCount "+ uploadFile.chunkCount + " resrange "+ restRange)

                                                // Runs right after the next chunk request has been
                                                // queued, not after it completes.
                                                if (BaseApplication.notificationManager != null) {
                                                    updateNotification(this@BrityUploadWorkManager)
                                                }
                                            } else {
                                                // On the last chunk a merge is scheduled only if
                                                // chunks were counted. The final range is appended
                                                // first unless the count already equals
                                                // uploadChunkCount.
                                                if (uploadFile.chunkCount == BaseApplication.uploadChunkCount.toInt()) {
                                                    scheduleMerge(this@BrityUploadWorkManager,uploadFile, uploadFile.chunkList)
                                                } else if (uploadFile.chunkCount >= 1) {
                                                    uploadFile.chunkList.add(chunkString)
                                                    scheduleMerge(this@BrityUploadWorkManager,uploadFile, uploadFile.chunkList)
                                                }

                                                // The file is marked finished while any merge
                                                // scheduled just above is still waiting. That merge
                                                // reads restFileSize, which is set to 0 a few lines
                                                // below, well within its 2-second delay.
                                                uploadFile.fileStatus = 4
                                                uploadFile.isUploaded=true
                                                uploadFile.startChunk = endChunk
                                                uploadFile.endChunk = enRange
                                                uploadFile.fileProgress = percentage.toInt()
                                                uploadFile.restFileSize = restRange
                                                // Copies the finished status into the shared list's
                                                // entry so that doWork's status-4 filter and the
                                                // notification see it.
                                                val list = SuperBaseActivity.uploadFileList.value
                                                AppLogger.error("UploadWorkManager","Update File in DB")
                                                if (list != null) {
                                                    try {
                                                        for (i in list.indices) {
                                                            if (list[i].fileId == uploadFile.fileId) {
                                                                list[i].fileStatus = uploadFile.fileStatus
                                                                break
                                                            }
                                                        }
                                                    } catch (exception: Exception) {
                                                        exception.printStackTrace()
                                                    }
                                                }
                                                // Saves status, progress, offsets and cookie on a
                                                // background thread.
                                                AsyncTask.execute {
                                                    saveFile(this@BrityUploadWorkManager,uploadFile)
                                                }

                                                AppLogger.error("UploadWorkManager","Local array list updated")
                                                SuperBaseActivity.uploadFileList.postValue(list)
                                                AppLogger.error("UploadWorkManager","Global array list updated")

                                                // Asks UploadWorkUtil to schedule the next pending
                                                // uploads. itemsChanged and hasActionMode are shared
                                                // flags in BaseApplication that this worker only
                                                // sets.
                                                UploadWorkUtil.requestPendingUploads(applicationContext)
                                                BaseApplication.itemsChanged = true

                                                AppLogger.error("UploadWorkManager","complete")
                                                BaseApplication.hasActionMode = true
                                                // Clearing the flag here ends doWork's wait even if
                                                // a scheduled merge has not run yet.
                                                uploadInProgress = false
                                                AppLogger.debug("countChunk>>","${uploadFile.chunkCount} ${uploadFile.chunkList.size}")
                                            }

                                            // Runs after both branches, so the notification
                                            // reflects the offsets just stored.
                                            if (BaseApplication.notificationManager != null) {
                                                updateNotification(this@BrityUploadWorkManager)
                                            }

                                        }

                                    }
                                    else {
                                        var errorMessage:String? =null
                                        var appendMsg:String? =null
                                        // A server error resets every offset, the cookie and the
                                        // merge list. saveFailedFile then restarts the file
                                        // through resumeFile, and because the sessionid is kept
                                        // the restart goes through uploadChunk from offset 0.
                                        if (response.resultCode== NetworkResult.INTERNAL_SERVER_ERROR.codeValue.toInt()){
                                            errorMessage = applicationContext.getString(R.string.internal_server_exception)
                                            AppLogger.error("WorkManagerApiFailure","Api Error:message= $errorMessage")
                                            showError(errorMessage)
                                            uploadFile.fileStatus=0
                                            uploadFile.fileProgress=0
                                            uploadFile.startChunk=0
                                            uploadFile.endChunk=0
                                            uploadFile.setCookie=null
                                            uploadFile.restFileSize=uploadFile.fileSize
                                            uploadFile.chunkCount=0
                                            uploadFile.chunkList.clear()
                                            saveFailedFile(this@BrityUploadWorkManager,uploadFile)
                                          }else {
                                            // Other errors are told apart by the objtNm text in
                                            // the body's data.
                                            val data =response.data as DriveItemMetaData?
                                            if(data!=null){
                                                val objtNm = data.objtNm
                                                AppLogger.error("WorkManagerApiFailure", "Api Error: $objtNm uploadFile: $uploadFile")
                                                if(objtNm.contains("drive.text.upld.noAuthFolder")) {
                                                 // Takes the last ">"-separated segment of
                                                 // uploadPath, so "Home>Team>Docs" gives "Docs". It
                                                 // is formatted into the revoked-access message.
                                                 appendMsg = uploadFile.uploadPath?.split(">")?.toTypedArray()
                                                    ?.get(uploadFile.uploadPath?.split(">")!!.size - 1)

                                                 errorMessage = applicationContext.getString(R.string.upload_location_access_revoked)
                                                 errorMessage = java.lang.String.format("$errorMessage", appendMsg)
                                                AppLogger.error("WorkManagerApiFailure", "Api Error:message= $errorMessage appendMsg: $appendMsg")
                                                showError(errorMessage)
                                                uploadFile.fileStatus=0
                                                // Cancels this file's queued work and drops the row,
                                                // so it is not retried.
                                                UploadWorkUtil.cancelUploadWork(applicationContext,uploadFile.fileId)
                                                removeFile(uploadFile)
                                                uploadInProgress = false}
                                                else if(objtNm.contains("drive.text.upld.notValidPhyFileId")) {
                                                    uploadFile.fileStatus=0
                                                    uploadFile.fileProgress=0
                                                    uploadFile.startChunk=0
                                                    uploadFile.endChunk=0
                                                    uploadFile.setCookie=null
                                                    uploadFile.restFileSize=uploadFile.fileSize
                                                    uploadFile.chunkCount=0
                                                    uploadFile.chunkList.clear()
                                                    saveFailedFile(this@BrityUploadWorkManager, uploadFile)
                                                }
                                                else if(response.resultCode==20101 || objtNm.contains("drive.text.upId.WrongContentLength")) {
                                                errorMessage = applicationContext.getString(R.string.an_unexpected_error_occur)
                                                AppLogger.error("WorkManagerApiFailure", "Api Error:message= $errorMessage")
                                                showError(errorMessage)
                                                uploadFile.fileStatus=0
                                                uploadFile.fileProgress=0
                                                uploadFile.startChunk=0
                                                uploadFile.endChunk=0
                                                uploadFile.setCookie=null
                                                uploadFile.restFileSize=uploadFile.fileSize
                                                uploadFile.chunkCount=0
                                                uploadFile.chunkList.clear()
                                                saveFailedFile(this@BrityUploadWorkManager, uploadFile)
                                            } else uploadInProgress = false
                                            } else uploadInProgress = false
                                        }
                                        // Every error branch ends here. The status is forced to 0
                                        // and saved, including after a restart has already been
                                        // started by saveFailedFile.
                                        uploadFile.fileStatus = 0
                                        updateFileStatusInBackground(this@BrityUploadWorkManager, uploadFile)

                                    }
                                }

                                // Transport failures go to onUploadFailure, which sets status 0,
                                // clears the flag and may mark the row as network-failed.
                                override fun onFailure(t: Throwable) {
                                    onUploadFailure(
                                        this@BrityUploadWorkManager, t.getLocalizedMessage(),
                                        uploadFile
                                    )
                                }
                            }))
                    }
                }
            } else {
                showError(BaseApplication.getCurrentActivity()?.getString(R.string.file_not_exist))
                removeFile(uploadFile)
                uploadInProgress = false
            }
        }
    }



    /**
     * Called from worker and callback threads. It shows a toast only when there is a foreground
     * activity and a non-null message.
     */
    private fun showError(message: String?) {
        val currentActivity: Activity? = BaseApplication.getCurrentActivity()
        if (null != currentActivity && message != null) {
            ToastHelper.showToast(currentActivity, message)
        }
    }

    companion object {
        // Size of one upload chunk in bytes (2 MB)
        private const val CHUNK_SIZE = 2097152

        /**
         * Saves only the fileId and status, on a background thread so that callbacks do not block
         * on the database.
         */
        private fun updateFileStatusInBackground(
            brityUploadWorkManager: BrityUploadWorkManager,
            uploadFile: UploadFileModel
        ) {
            AsyncTask.execute {
                updateFileStatus(
                    brityUploadWorkManager,
                    uploadFile
                )
            }
        }

        private fun updateFileStatus(manager: BrityUploadWorkManager, uploadFile: UploadFileModel) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.setFileStatus(
                    uploadFile.fileId,
                    uploadFile.fileStatus
                )
            }
        }

        /**
         * Saves status, progress, restFileSize, offsets and cookie, with a null cookie saved as
         * "". A null restFileSize makes the !! throw inside the background task.
         */
        private fun saveFileProgress(
            manager: BrityUploadWorkManager,
            uploadFile: UploadFileModel
        ) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.updateTransferProgress(
                    uploadFile.fileId,
                    uploadFile.fileStatus,
                    uploadFile.fileProgress,
                    uploadFile.restFileSize!!,
                    uploadFile.startChunk,
                    uploadFile.endChunk, uploadFile.setCookie ?:""
                )
            }
        }

        /**
         * Writes the same columns as saveFileProgress. It is used when the last chunk completes.
         */
        private fun saveFile(manager: BrityUploadWorkManager, uploadFile: UploadFileModel) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.updateTransferProgress(
                    uploadFile.fileId,
                    uploadFile.fileStatus,
                    uploadFile.fileProgress,
                    uploadFile.restFileSize!!,
                    uploadFile.startChunk,
                    uploadFile.endChunk , uploadFile.setCookie?:""
                )
            }
        }

        /**
         * Saves the session fields set by startUpload, so resumeFile can continue a partly sent
         * file.
         */
        private fun saveUploadSession(
            manager: BrityUploadWorkManager,
            uploadFile: UploadFileModel
        ) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.updateServerInfo(
                    uploadFile.fileId, uploadFile.onpstid, uploadFile.obj,
                    uploadFile.hmac, uploadFile.physicalid, uploadFile.sessionid, uploadFile.setCookie ?:""
                )
            }
        }

        /**
         * Saves the network-failure flag together with the status that onUploadFailure has just
         * set to 0.
         */
        private fun saveNetworkFailure(
            manager: BrityUploadWorkManager,
            uploadFile: UploadFileModel
        ) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.setNetworkFailedAndStatus(
                    uploadFile.fileId,
                    uploadFile.isNetworkFailed,
                    uploadFile.fileStatus
                )
            }
        }

        /**
         * Deletes the database row for this fileId.
         */
        private fun deleteFile(manager: BrityUploadWorkManager, uploadFile: UploadFileModel) {
            if (manager.uploadDao != null) {
                manager.uploadDao?.deleteByFileId(uploadFile.fileId)
            }
        }

        /**
         * Sends the counted chunk ranges to the merge endpoint. The span runs from the first
         * entry's start to the last entry's end, so ["0_2097152","2097152_4194304"] sends start 0
         * and end 4,194,304. With an empty list nothing is sent and no callback runs.
         */
        private fun mergeChunks(
            chunkList: ArrayList<String>,
            uploadFile: UploadFileModel,
            brityUploadWorkManager: BrityUploadWorkManager
        ) {
            if (chunkList.size>0) {
                val startChunk: Long = chunkList[0].split("_").toTypedArray()[0].toLong()
                var endChunk: Long = chunkList[chunkList.size-1].split("_").toTypedArray()[1].toLong()
                val upload = PayloadMergeUpload(
                    chunkList, endChunk,
                    uploadFile.fileSize!!, uploadFile.physicalid, startChunk
                )

                AppLogger.debug("upload/merge ", "" + uploadFile.startChunk + ", " + uploadFile.endChunk+upload)
                val json_session_id =
                    uploadFile.sessionid

                val apiCallback: ResultCallback = object : ResultCallback {
                    override fun onResponse(responseBody: Any?) {
                        val response: ApiResponse<*>? = responseBody as ApiResponse<*>?
                        if (response != null && response.resultCode == 200) {
                            chunkList.clear()
                            uploadFile.chunkCount = 0
                            val restRange = uploadFile.restFileSize!!
                            // restFileSize was set by the chunk callback. Bytes still left resume
                            // chunking, and a finished file only refreshes the notification.
                            if (restRange > 0) {
                                brityUploadWorkManager.uploadChunk(uploadFile)
                            } else {
                                if (BaseApplication.notificationManager != null)
                                    updateNotification(brityUploadWorkManager)
                            }
                        } else {
                            // A null or non-200 merge response is handled like a transport
                            // failure: status 0 and the chain ends.
                            onUploadFailure(brityUploadWorkManager, null, uploadFile)
                        }
                    }

                    override fun onFailure(t: Throwable) {
                        onUploadFailure(brityUploadWorkManager, t.localizedMessage, uploadFile)
                    }
                }

                val cookies=uploadFile.setCookie
                // Requires a held token with auth info, otherwise the !! throws before the merge
                // request is sent.
                val tuid =TokenHolder.getToken()?.auth!!.tuid
                ApiClientFactory.createApi(2)
                    .mergeUploadFile(json_session_id, upload).enqueue(ApiCallback(apiCallback))
            }
        }

        /**
         * Runs mergeChunks on the main thread after 2000 ms. Fields the caller sets right after
         * scheduling, such as restFileSize on the last chunk, are in place when it runs. The same
         * list object is passed, so ranges added later are included too.
         */
        private fun scheduleMerge(
            brityUploadWorkManager: BrityUploadWorkManager,
            uploadFile: UploadFileModel,
            chunkList: ArrayList<String>
        ) {
            android.os.Handler(Looper.getMainLooper()).postDelayed({
                mergeChunks(
                    chunkList,
                    uploadFile, brityUploadWorkManager
                )
            }, 2000)
        }

        /**
         * Puts the reset model into the shared list in place of the entry with the same fileId,
         * saves its progress on a background thread, reposts the list, and then calls resumeFile
         * so the upload starts again from the reset offsets.
         */
        private fun saveFailedFile(manager: BrityUploadWorkManager, uploadFile: UploadFileModel){
            val list = SuperBaseActivity.uploadFileList.value
            AppLogger.error("UploadWorkManager","UpdateFailed File in DB")
            if (list != null) {
                try {
                    for (i in list.indices) {
                        if (list[i].fileId == uploadFile.fileId) {
                            list[i] = uploadFile
                            break
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            AsyncTask.execute {
                saveFileProgress(manager,uploadFile)
            }

            AppLogger.error("UploadWorkManager","Local array list updated")
            SuperBaseActivity.uploadFileList.postValue(list)

            // This call sits inside an error callback, so the new chain starts before the caller
            // has finished its own status update.
            manager.resumeFile(uploadFile)
            AppLogger.error("UploadWorkManager","Global array list updated")
        }

        /**
         * Ends the chain: status 0 and flag cleared, which lets doWork return. The listed
         * connection, SSL-abort and trust-anchor messages set isNetworkFailed, and the flag is
         * saved with the status. Other messages leave isNetworkFailed as it was.
         */
        private fun onUploadFailure(
            brityUploadWorkManager: BrityUploadWorkManager,
            message: String?,
            uploadFile: UploadFileModel
        ) {
            uploadFile.fileStatus = 0
            brityUploadWorkManager.uploadInProgress = false
            Log.e("WorkManagerApiFailure", "Failure: $message")
            if (message != null &&
                (message.contains(
                    "Failed to connect",
                    ignoreCase = true
                ) || message.contains(
                    "SSL handshake aborted",
                    ignoreCase = true
                ) || message.contains(
                    "connection abort",
                    ignoreCase = true
                ) || message == "java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.")
            ) {
                uploadFile.isNetworkFailed = true
            }
            AsyncTask.execute {
                saveNetworkFailure(brityUploadWorkManager, uploadFile)
            }
        }

        /**
         * Recomputes the overall progress and summary title from the shared list. With no entries,
         * it clears notification 0, reposts it as no longer ongoing and then cancels all
         * notifications.
         */
        private fun updateNotification(brityUploadWorkManager: BrityUploadWorkManager) {
            val currentList = SuperBaseActivity.uploadFileList.value
            if (currentList != null && currentList.isNotEmpty()) {
                val overallProgress = calculateUploadProgress(currentList)
                val title: String = buildUploadSummary(
                    brityUploadWorkManager.applicationContext,
                    currentList
                )

                updateNotificationProgress(overallProgress, title)
            }else{
                val notificationManager = BaseApplication.notificationManager
                if (notificationManager != null) {
                    notificationManager.cancel(0)
                    BaseApplication.uploadNotificationBuilder?.setOngoing(false)
                    notificationManager.notify(0, BaseApplication.uploadNotificationBuilder?.build())
                    notificationManager.cancelAll()
                }
            }
        }

    }

}
