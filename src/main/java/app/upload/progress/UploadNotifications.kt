/*
 * Drives the dashboard's transfer-progress box and a matching ongoing notification, plus a few
 * file, network and snackbar helpers. updateUploadUi counts list entries by fileStatus and
 * transferType, gets its text from buildUploadSummary (which gets its percentage from
 * calculateUploadProgress), and posts the first notification through showUploadNotification. It
 * then sets the box's visibility and may schedule one of the hide functions on the main looper.
 * The shared state is the BaseApplication statics (completed counters, uploading/downloading
 * flags, notification manager and builder) and the "upload_ui" boolean in
 * AppPreferences.mainPrefs. The hide functions set that flag to true, and updateUploadUi sets it
 * back to false while entries are active or done.
 */
package app.upload.progress

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.docviewer.model.PdfContentInfo
import androidx.core.app.NotificationCompat
import app.auth.TokenHolder
import app.network.api.RetrofitManager
import app.network.api.getHmac
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.upload.util.UploadWorkUtil
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Zeroes both shared completed counters, hides the box, reloads the upload list and records
 * "upload_ui" = true so later updateUploadUi calls keep the box hidden; mainPrefs is created on
 * first use if still null. The prefs step is skipped when the view has no context.
 */
fun hideUploadLayoutNow(upload: RelativeLayout?, view: View) {
        BaseApplication.completedUploadCount = 0
        BaseApplication.completedDownloadCount = 0
        upload?.visibility = View.GONE
        UploadWorkUtil.reloadUploadList()
        view.context?.let { ctx ->
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs = SharedPrefs(ctx, "Pref1", 0, true)
            }
            AppPreferences.mainPrefs!!.putBoolean("upload_ui", true)
        }
        }

/**
 * Same steps as hideUploadLayoutNow with the box hidden first; updateUploadUi schedules it 5 s
 * after the list becomes empty.
 */
fun hideUploadLayoutAndReset(upload: RelativeLayout?, view: View) {
        upload?.visibility = View.GONE
        BaseApplication.completedUploadCount = 0
        BaseApplication.completedDownloadCount = 0
        UploadWorkUtil.reloadUploadList()
        view.context?.let { ctx ->
            if (AppPreferences.mainPrefs == null) {
                AppPreferences.mainPrefs = SharedPrefs(ctx, "Pref1", 0, true)
            }
            AppPreferences.mainPrefs!!.putBoolean("upload_ui", true)
        }
        }

    /**
     * Cancels the snackbar's timer before forwarding the click, so the scheduled task never runs
     * after the action was taken.
     */
    fun onSnackbarActionClick(timer: Timer, listener: View.OnClickListener, v: View) {
        timer.cancel()
        listener.onClick(v)
    }

    /**
     * Shows a long snackbar whose action goes through onSnackbarActionClick, and arms a Timer that
     * is cancelled either by that click or by its own task.
     */
    fun showActionSnackbar(rootView: View, text: String, actionText: String, listener: View.OnClickListener) {
        val timer = Timer()
        val snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG)
        val actionClickListener = View.OnClickListener { v ->
            onSnackbarActionClick(timer, listener, v)
        }
        snackbar.setAction(actionText, actionClickListener)
        snackbar.show()

        // The task's only work is to cancel its timer, which ends the timer's background thread.
        val timerTask = object : TimerTask() {
            override fun run() {
                timer.cancel()
            }
        }
        // The delay in milliseconds is whatever value the snackbar reports as its duration.
        timer.schedule(timerTask, snackbar.duration.toLong())
    }

    /**
     * Requests one byte range of a document with a blocking OkHttp call, so it must run off the
     * main thread; the caller owns the returned Response and has to close it. The query values and
     * the hmac input all come from the bundle inside contentInfo.
     */
    @Throws(IOException::class)
    fun fetchPdfRange(contentInfo: PdfContentInfo, startIndex: Long, endIndex: Long): Response {
        val client: OkHttpClient = RetrofitManager.createTlsClient()
        val requestBuilder = Request.Builder()
        // The second argument is added to the start, so it acts as a length: start 100 and
        // endIndex 50 give the header "bytes=100-149".
        val rangeEnd = startIndex + endIndex - 1

        requestBuilder.addHeader("Range", "bytes=$startIndex-$rangeEnd")
        requestBuilder.addHeader("Cache-Control", "no-cache")
        requestBuilder.addHeader("Content-Type", "application/octet-stream")
        // Throws NullPointerException when no token, auth or tuid is held.
        requestBuilder.addHeader("tuid", TokenHolder.token?.auth?.tuid!!)
        // The hmac input is the four bundle strings concatenated in this order: path, objtId,
        // ONPST_ID, INCOM_LINK_URL; missing keys add nothing. The result must be non-null or the
        // next line throws.
        val hmac = getHmac(
            contentInfo.bundle.getString("DOWNLOAD_PATH", "") + contentInfo.bundle.getString("objtId", "") + contentInfo.bundle.getString(
                "ONPST_ID",
                ""
            ) + contentInfo.bundle.getString(
                "INCOM_LINK_URL",
                ""
            )
        )
        requestBuilder.addHeader("hmac", hmac!!)
        // The download path is appended to the base URL as is, while the three query values are
        // URL-encoded as UTF-8.
        requestBuilder.url(
            "${app.network.api.ServerConfig.baseUrl()}${
                contentInfo.bundle.getString(
                    "DOWNLOAD_PATH",
                    ""
                )
            }?objtId=${URLEncoder.encode(contentInfo.bundle.getString("objtId", ""), "UTF-8")}&onpstId=${
                URLEncoder.encode(contentInfo.bundle.getString(
                    "ONPST_ID",
                    ""
                ), "UTF-8")
            }&incomLinkUrl=${URLEncoder.encode(contentInfo.bundle.getString("INCOM_LINK_URL", ""), "UTF-8")}"
        )

        return client.newCall(requestBuilder.build()).execute()
    }


/**
 * mkdirs also creates missing parent folders; its boolean result is ignored, so a failed creation
 * goes unnoticed here.
 */
fun createDriveFolder() {
    val folderPath = Environment.getExternalStorageDirectory().toString() +
            "/Drive"

    val driveFolder = File(folderPath)
    if (!driveFolder.exists()) {
      driveFolder.mkdirs()
    }
}

/**
 * Picks the unit by strict comparison, so exactly 1073741824 bytes shows as "1024.00 MB". For
 * example, 1572864 bytes gives 1.50 MB, and 512 bytes gives "0.50 KB". The decimal separator
 * follows the default locale.
 */
fun formatFileSize(sizeInBytes: Long): String {
    val formattedSize: String
    when {
        sizeInBytes > 1073741824 ->  formattedSize =
            java.lang.String.format("%.2f", (sizeInBytes / 1073741824.0).toFloat()) + " GB"
        sizeInBytes > 1048576 -> formattedSize =
            java.lang.String.format("%.2f", (sizeInBytes / 1048576.0).toFloat()) + " MB"
        else -> formattedSize =java.lang.String.format("%.2f", (sizeInBytes / 1024.0).toFloat()) + " KB"

    }
    return formattedSize
}

/**
 * Deletes children depth first and stops at the first failure, so a false result can leave a
 * partly emptied folder. A path that is neither a folder nor a file, such as one that does not
 * exist, returns false.
 */
fun deleteRecursively(dir: File): Boolean {
    if (dir.isDirectory) {
        val children = dir.list()
        if (children != null) {
            for (i in children.indices) {
                // A folder can only be deleted once it is empty, so every child must succeed
                // before dir.delete() runs.
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir.delete()
    } else if (dir.isFile) {
        return dir.delete()
    } else {
        return false
    }
}

    /**
     * Refreshes the progress box inside view from the current transfer list. It assumes the view
     * holds R.id.uploading with its text and progress bar, and that its context is a
     * DashboardActivity whenever the uploadJustFinished flag is set. Status 1 is counted as
     * unfinished, 2 as completed and 3 as failed; all three are counted across both transfer
     * types.
     */
    fun updateUploadUi(view: View, uploadList: ArrayList<UploadFileModel>) {

        val uploading: RelativeLayout = view.findViewById(R.id.uploading)
        val uploadingtv: TextView = uploading.findViewById(R.id.uploadingxx)
        val dialog_lni_progress: ProgressBar =
            uploading.findViewById(R.id.progressBar2) as ProgressBar


        val completedFiles = uploadList.filter {
            it.fileStatus == 2
        } as ArrayList
        val uploadCompletedFiles = uploadList.filter {
            it.transferType.equals("upload")

        } as ArrayList

        val pending = uploadList.filter {

            it.transferType.equals("download")

        } as ArrayList
        val uploads = uploadCompletedFiles.filter {
            it.fileStatus == 2
        } as ArrayList
        val uploadsComplete: Int = uploads.size
        val downloadCompletedFiles = pending.filter {
            it.fileStatus == 2
        } as ArrayList
        val downloadsComplete: Int = downloadCompletedFiles.size
        val totalcompleted: Int = completedFiles.size
        val faildFiles = uploadList.filter {
            it.fileStatus == 3

        } as ArrayList
        val failed: Int = faildFiles.size
        val notcompletedFiles = uploadList.filter {
            it.fileStatus == 1
        } as ArrayList
        val notcompleted: Int = notcompletedFiles.size

        // A non-empty list updates text, progress and visibility; an empty list only tidies up
        // after transfers have stopped.
        if (uploadList.size > 0) {
            val uploadText =
                buildUploadSummary(view.context, uploadList)
            if (uploadText != "4") {
                uploadingtv.text = uploadText
                dialog_lni_progress.progress = calculateUploadProgress(uploadList)
            }
            // The notification is built only once, while no manager is stored yet; later updates
            // go through updateNotificationProgress.
            if (BaseApplication.notificationManager == null) {
                showUploadNotification(view.context, uploadText)
            }

            // Hides the box while the matching transfer flag is set and at least one entry of that
            // type has status 2. Otherwise the box shows only if the user has not hidden it
            // ("upload_ui" false) and something is unfinished, completed or failed.
            if (BaseApplication.downloading && downloadsComplete > 0) {
                uploading.visibility = View.GONE
            } else if (BaseApplication.uploading && uploadsComplete > 0) {
                uploading.visibility = View.GONE
            }else {
                var uploadingFiles = true

                val appInstance = BaseApplication.getInstance()
                if (appInstance != null) {
                    if (AppPreferences.mainPrefs == null) {
                        AppPreferences.mainPrefs =
                            SharedPrefs(appInstance, "Pref1", 0, true)
                    }
                    uploadingFiles = AppPreferences.mainPrefs!!.getBoolean("upload_ui", false)
                }

                if (!uploadingFiles && (notcompleted > 0 || totalcompleted > 0 || failed > 0)) {
                    uploading.visibility = View.VISIBLE
                } else {
                    uploading.visibility = View.GONE
                }
            }

            // Any unfinished or completed entry clears the hidden flag, so the next refresh can
            // show the box again.
            if (notcompleted > 0 || totalcompleted > 0) {
                val appInstance = BaseApplication.getInstance()
                if (appInstance != null) {
                    if (AppPreferences.mainPrefs == null) {
                        AppPreferences.mainPrefs =
                            SharedPrefs(appInstance, "Pref1", 0, true)
                    }
                    AppPreferences.mainPrefs!!.putBoolean("upload_ui", false)
                }
            }
            // Resets the one-shot flag before restoring the dashboard's bottom view, so this runs
            // once per finished upload.
            if (BaseApplication.uploadJustFinished) {
                BaseApplication.uploadJustFinished = false
                (view.context as DashboardActivity).setBottomViewVisible(true)
            }

            // buildUploadSummary only produces text containing the Total string once nothing is in
            // progress, so this shows the final summary and then hides it after 5 s through
            // hideUploadLayoutLater.
            if (uploadText.contains(view.context.getString(R.string.Total))) {
                var uploadingFiles = true

                val appInstance = BaseApplication.getInstance()
                if (appInstance != null) {
                    if (AppPreferences.mainPrefs == null) {
                        AppPreferences.mainPrefs =
                            SharedPrefs(appInstance, "Pref1", 0, true)
                    }
                    uploadingFiles = AppPreferences.mainPrefs!!.getBoolean("upload_ui", false)
                }

                if (!uploadingFiles) {
                    uploading.visibility = View.VISIBLE


                    Handler(Looper.getMainLooper()).postDelayed(
                        { hideUploadLayoutLater(uploading, view) },
                        5000
                    )



                }
            }



        } else {
            // Runs only when a notification has been posted and the view belongs to the dashboard.
            // When neither transfer flag is set and the box was not hidden by the user, the reset
            // is delayed 5 s so the last state stays readable.
            if (BaseApplication.notificationManager != null && view.context != null && view.context is DashboardActivity) {
                if (!BaseApplication.uploading) {
                    if (!BaseApplication.downloading) {
                        var uploadingFiles = true

                        val appInstance = BaseApplication.getInstance()
                        if (appInstance != null) {
                            if (AppPreferences.mainPrefs == null) {
                                AppPreferences.mainPrefs =
                                    SharedPrefs(appInstance, "Pref1", 0, true)
                            }
                            uploadingFiles = AppPreferences.mainPrefs!!.getBoolean("upload_ui", false)
                        }

                        if (!uploadingFiles) {
                            Handler(Looper.getMainLooper()).postDelayed(
                                { hideUploadLayoutAndReset(uploading, view) },
                                5000
                            )
                        } else {
                            uploading.visibility = View.GONE
                        }
                    } else {
                        uploading.visibility = View.GONE
                    }
                } else {
                    uploading.visibility = View.GONE
                }



                // The list is empty in this branch, so the condition reduces to
                // completedDownloadCount > 0.
                if (BaseApplication.completedDownloadCount > 0 && (uploadList.isEmpty() || (uploadList.any {
                        !it.transferType.equals("download")
                    }))
                ) {

                    (view.context as DashboardActivity).setBottomViewVisible(true)

                    Handler(Looper.getMainLooper()).postDelayed({
                        hideUploadLayoutNow(uploading, view)
                    }, 5000)
                }

                // Cancels id 0, reposts it as not ongoing, then cancelAll() removes every
                // notification of the app, so nothing from this manager remains afterwards.
                if (BaseApplication.notificationManager != null) {
                    BaseApplication.notificationManager?.cancel(0)
                    BaseApplication.uploadNotificationBuilder?.setOngoing(false)
                    BaseApplication.notificationManager?.notify(0, BaseApplication.uploadNotificationBuilder?.build())
                    BaseApplication.notificationManager?.cancelAll()
                }
            }
        }

    }

    /**
     * Same steps as hideUploadLayoutAndReset; updateUploadUi schedules it 5 s after showing the
     * final summary.
     */
    fun hideUploadLayoutLater(upload: RelativeLayout?, view: View) {
        upload?.visibility = View.GONE
        BaseApplication.completedUploadCount = 0
        BaseApplication.completedDownloadCount = 0
        UploadWorkUtil.reloadUploadList()
        val ctx = view.context
        ctx?.let {

                if (AppPreferences.mainPrefs == null) {
                  AppPreferences.mainPrefs = SharedPrefs(it, "Pref1", 0, true)
                }
                AppPreferences.mainPrefs!!.putBoolean("upload_ui", true)

        }


    }


/**
 * Returns the average fileProgress over entries whose status is not 4, capped at 100, using
 * integer division. For example, progress values 50, 100 and 30 give 180 / 3 = 60.
 */
fun calculateUploadProgress(uploadFiles: ArrayList<UploadFileModel>): Int {

        val files = uploadFiles
        if (files.size > 0) {
            // This value will be used to pass percentage value to the progress bar.
            var percentage = 0
            var size = 0

            val fileData = ArrayList<UploadFileModel>()

            // Status 4 entries are left out of both the sum and the divisor.
            for (i in files.indices) {
                if (files[i].fileStatus != 4) {
                    fileData.add(files[i])
                }
            }

            // When every entry has status 4, dividing by zero throws ArithmeticException, and the
            // empty catch leaves percentage at 0.
            try {
                for (i in 0 until fileData.size) {
                    size += fileData[i].fileProgress
                }
                size /= fileData.size
                percentage = if (size >= 100) {
                    100
                } else {
                    size
                }

            } catch (e: Exception) {

            }
            return percentage
        }
    return 0
    }



/**
 * Stores the notification manager and a new builder in BaseApplication and posts notification id 0
 * as ongoing; updateNotificationProgress and updateUploadUi reuse both.
 */
fun showUploadNotification(context: Context, description: String) {
    BaseApplication.notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /*Android O requires a Notification Channel.*/
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = context.resources.getString(R.string.efssLight_title)
        /*Create a channel to get the notifications on that particular channel.*/
        val mChannel = NotificationChannel("id", name, NotificationManager.IMPORTANCE_LOW)
        // Configure the notification channel.
        mChannel.setSound(null, null)
        // Lights and vibration are turned off alongside the null sound, so the low-importance
        // channel stays silent.
        mChannel.enableLights(false)
        mChannel.lightColor = Color.BLUE
        mChannel.enableVibration(false)
        BaseApplication.notificationManager?.createNotificationChannel(mChannel)
    }

    // The channel id given here must match the one created above for the notification to appear on
    // Android O and later.
    BaseApplication.uploadNotificationBuilder = NotificationCompat.Builder(context, "id")
    BaseApplication.uploadNotificationBuilder!!.setSmallIcon(R.drawable.ic_notification_upload)
    BaseApplication.uploadNotificationBuilder!!.setContentTitle(context.getString(R.string.efssLight_title))
    BaseApplication.uploadNotificationBuilder!!.setContentText(description)
    BaseApplication.uploadNotificationBuilder!!.setDefaults(0)
    BaseApplication.uploadNotificationBuilder!!.setAutoCancel(false)
    // An ongoing notification cannot be swiped away; updateUploadUi clears this flag before
    // cancelling.
    BaseApplication.uploadNotificationBuilder!!.setOngoing(true)
    BaseApplication.notificationManager?.notify(0, BaseApplication.uploadNotificationBuilder!!.build())
}

/**
 * Reuses the stored builder and posts under the same id 0, so the existing notification is updated
 * in place. It relies on showUploadNotification having stored the builder and manager; both are
 * reached through safe calls.
 */
fun updateNotificationProgress(progress: Int, description: String) {
    BaseApplication.uploadNotificationBuilder?.setProgress(100, progress, false)
    BaseApplication.uploadNotificationBuilder?.setContentText(description)
    BaseApplication.uploadNotificationBuilder?.setOngoing(true)

    // The download icon is used when the shared upload list is null or empty; otherwise the upload
    // icon is used.
    val iconId = if (SuperBaseActivity.uploadFileList.value == null || SuperBaseActivity.uploadFileList.value!!.isEmpty()) {
        R.drawable.ic_notification_download
      } else {
        R.drawable.ic_notification_upload
      }
    BaseApplication.uploadNotificationBuilder?.setSmallIcon(iconId)
    BaseApplication.uploadNotificationBuilder?.setWhen(System.currentTimeMillis())
    BaseApplication.notificationManager?.notify(0, BaseApplication.uploadNotificationBuilder?.build())
}

// Builds the summary text shown in the upload box and used as the notification text.
fun buildUploadSummary(context: Context, uploadList: ArrayList<UploadFileModel>): String {
    // Entries are first split by transferType and then counted by fileStatus 0 to 3; entries with
    // other status values are ignored in both groups.
    val uploadCompletedFiles = uploadList.filter {
        it.transferType.equals("upload")
    } as ArrayList

    val faildUploads = uploadCompletedFiles.filter {
        it.fileStatus == 3
    } as ArrayList

    val faildUploadsnew = uploadCompletedFiles.filter {
        it.fileStatus == 0
    } as ArrayList

    val notcompleted = uploadCompletedFiles.filter {
        it.fileStatus == 1 
    } as ArrayList

    val notCompleteds = uploadCompletedFiles.filter {
        it.fileStatus == 2
    } as ArrayList

    val totalUploadCompleted = uploadCompletedFiles.filter {
        it.fileStatus in 0..3
    } as ArrayList
    // The shared completed counters are added on top of list counts, so totalUpload includes
    // completedCount as well. For example, one upload at status 1, one at status 2 and
    // completedCount 1 give totalUpload = 1 + 1 + 1 = 3.
    val completedCount = BaseApplication.completedUploadCount + BaseApplication.completedDownloadCount
    val totalUpload = faildUploadsnew.size + faildUploads.size + notcompleted.size + notCompleteds.size + completedCount

    val downloadCompletedFiles = uploadList.filter {
        it.transferType.equals("download") 
    } as ArrayList

    val notCompletedsdwnl = downloadCompletedFiles.filter {
        it.fileStatus == 2
    } as ArrayList
    val notcompletedDownlud = downloadCompletedFiles.filter {
        it.fileStatus == 1
    } as ArrayList
    val faildDownloadsPaused = downloadCompletedFiles.filter {
        it.fileStatus == 3
    } as ArrayList
    val faildDownload = downloadCompletedFiles.filter {
        it.fileStatus == 0
    } as ArrayList
    val totalDownload = downloadCompletedFiles.filter {
        it.fileStatus in 0..3
    } as ArrayList
    // Unlike totalUpload, the download total does not include completedCount.
    val totalDownloadCompleted = faildDownloadsPaused.size + faildDownload.size + notCompletedsdwnl.size + notcompletedDownlud.size
    val totalComplete = totalUpload + totalDownloadCompleted

    val files = ArrayList<UploadFileModel>()
    files.addAll(totalUploadCompleted)
    files.addAll(totalDownload)
    // The percentage is computed over the whole list, uploads and downloads together.
    val currentProgress = calculateUploadProgress(uploadList)
    val taskPause = faildUploads.size + faildDownloadsPaused.size
    val notStart = faildUploadsnew.size + faildDownload.size

    // The first matching case wins; every non-empty result starts either with a count and
    // percentage or with the Total summary, which updateUploadUi checks for.
    return when {
        totalUpload > 0 || totalDownloadCompleted > 0 -> {
            when {
                // The mixed-transfer message needs status 2 entries of both types, and its divisor
                // is totalComplete, the sum of both totals.
                notCompleteds.isNotEmpty() && notCompletedsdwnl.size > 0 ->
                    completedCount.toString() +
                            "/" + totalComplete + " " + context.getString(R.string.file_transfer_message) + "(" + currentProgress.toString() + "%)"
                // && binds tighter than ||, so any status 1 upload alone selects this case. In the
                // example above, this gives "1/3" followed by the uploading message and the
                // percentage.
                totalUploadCompleted.isNotEmpty() && notCompleteds.isNotEmpty() || notcompleted.isNotEmpty() ->
                    completedCount.toString() + "/" + totalUpload + "  " +
                            context.getString(R.string.file_uploading_message) + "(" + currentProgress.toString() + "%)"
                // With downloads present, an unfinished or status 2 download shows progress;
                // otherwise the Total summary shows paused (status 3) and not started (status 0)
                // counts.
                totalDownload.isNotEmpty() ->
                    if (notcompletedDownlud.size > 0 || notCompletedsdwnl.size > 0) {
                        completedCount.toString() + "/" + totalDownloadCompleted + " " +
                                context.getString(R.string.file_downloading_message) + "(" + currentProgress.toString() + "%)"
                    } else {
                        context.getString(R.string.Total) + " " + totalDownloadCompleted + "  " +
                                "(" + context.getString(R.string.Completed) + ": " + completedCount.toString() + " " +
                                context.getString(R.string.Paused) + ": " + taskPause.toString() + " " +
                                context.getString(R.string.Failed) + ": " + notStart.toString() + ")"
                    }
                // Reached when the list has nothing in statuses 0 to 3 for either type but the
                // shared completed counters are positive.
                taskPause > 0 || notStart > 0 || completedCount > 0 ->
                    context.getString(R.string.Total) + " " + totalComplete + "  " +
                            "(" + context.getString(R.string.Completed) + ": " + completedCount.toString() + " " +
                            context.getString(R.string.Paused) + ": " + taskPause.toString() + " " +
                            context.getString(R.string.Failed) + ": " + notStart.toString() + ")"
                else -> ""
            }
        }
        // Outer fallback for when neither total is positive; an entirely empty result returns "".
        taskPause > 0 || notStart > 0 || completedCount > 0 ->
            context.getString(R.string.Total) + " " + totalComplete + "  " +
                    "(" + context.getString(R.string.Completed) + ": " + completedCount.toString() + " " +
                    context.getString(R.string.Paused) + ": " + (faildUploads.size + faildDownloadsPaused.size).toString() + " " +
                    context.getString(R.string.Failed) + ": " + (faildUploadsnew.size + faildDownload.size).toString() + ")"

        else -> ""
    }
}
