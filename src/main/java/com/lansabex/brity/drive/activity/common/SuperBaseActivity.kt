/*
 * Shared base for screens that queue uploads, copy links, run fingerprint unlock and manage the
 * watermark overlay service. Uploads enter through uploadFile or uploadClipData, which check the
 * size limit and call insertDataInDB. insertDataInDB builds an UploadFileModel, puts it at the
 * head of the shared uploadFileList LiveData, requests pending uploads and writes the model to the
 * repository on a background thread. Fingerprint unlock uses BiometricPrompt on API 28 and up and
 * the SpassFingerprint SDK below it, guarded by isFingerprintPromptActive. On success it closes
 * LockActivity or verifies in PassCodeActivity, whichever is on top. The watermark service is
 * stopped in onPause and started again by checkOverlayPermission, or when the overlay permission
 * screen returns with request code 920.
 */
package com.lansabex.brity.drive.activity.common

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.samsung.android.sdk.pass.SpassFingerprint
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.auth.passcode.LockActivity
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.service.WatermarkService
import com.lansabex.docviewer.model.PdfContentInfo
import app.crash.Constants
import app.upload.progress.AppLogger
import app.data.repository.UploadStatusRepository
import app.ui.viewmodel.ProfileViewModel
import app.ui.AdvancedHandler
import app.ui.toast.ToastHelper
import app.auth.PassCodeManager
import app.auth.TokenHolder
import app.upload.util.UploadWorkUtil
import app.security.storage.AppPreferences
import app.security.storage.FingerprintUtil
import app.device.identity.DriveHelper
import app.media.files.ImageFileHelper
import e.g.a.a.g.passcode.PasscodeMarker
import kotlin.jvm.internal.Ref.BooleanRef
import java.io.File

/**
 * Also serves as the chunk reader for PdfContentInfo, so a PDF viewer can pull byte ranges through
 * DriveHelper.
 */
abstract class SuperBaseActivity : AbstractBaseActivity(),
    PdfContentInfo.OnReadChunkDataListener {
    /**
     * onPause sets this handler's paused flag, and runOrDefer posts its delayed retry through it.
     */
    val advancedHandler = AdvancedHandler()
    /**
     * Written only by updateActive.
     */
    var isActive = false
    /**
     * Holds the Retry/Cancel dialog built after the user cancels a biometric prompt.
     */
    var authDialog: AlertDialog? = null
    /**
     * uploadClipData dereferences this with !!, so it must be set before that method is called.
     */
    var uploadViewModel: ProfileViewModel? = null
    /**
     * Set in onPause. While it is true, runOrDefer defers its work and onUserInteraction skips the
     * passcode refresh.
     */
    var isPaused = false
    /**
     * Keeps runOrDefer to at most one queued retry while paused. It is read and set under lock.
     */
    var isPendingAction = false

    /** The activity in the foreground. */
    val topActivity: Activity?
        get() = BaseApplication.currentActivity

    /** Fingerprint unlock is on (stored use 2). */
    val isFingerprintEnabled: Boolean
        get() = AppPreferences.getFingerprintUse(this) == 2
    var textValue: String? = null
    var shareViewModel: ProfileViewModel? = null
    /**
     * Monitor that runOrDefer uses to check and set isPendingAction as one step.
     */
    val lock = Any()

    /**
     * Must run on the main thread, because uploadFileList.setValue is only allowed there. If file
     * is given, its name, path and length are used and name, path and fileSize are ignored.
     */
    fun insertDataInDB(
        viewModel: ProfileViewModel,
        file: File? = null,
        name: String = "",
        path: String = "",
        fileSize: Long = 0,
        onpstId: String,
        onpstFolderId: String,
        transferType: String = "upload"
    ) {
        // When checkTransferNetwork() returns false, nothing is queued and the caller gets no sign of
        // it.
        if (!checkTransferNetwork(null)) return
        // The insert no longer blocks, so calls in a loop can share a millisecond; the next free
        // value keeps fileId unique.
        val currentTime = maxOf(System.currentTimeMillis(), lastFileId + 1)
        // lastFileId is in the companion object, so ids keep rising across all activity instances.
        // For example, two calls in millisecond 5000 get ids 5000 and 5001.
        lastFileId = currentTime
        val fileModel = UploadFileModel(currentTime)
        // file.length() is read for both fileSize and restFileSize, so both start equal to the
        // full size.
        if (file != null) {
            fileModel.fileName = file.name
            fileModel.filePath = file.path
            fileModel.fileSize = file.length()
            fileModel.restFileSize = file.length()
        } else {
            fileModel.fileName = name
            fileModel.filePath = path
            fileModel.fileSize = fileSize
            fileModel.restFileSize = fileSize
        }
        // New entries start at progress 0 and fileStatus 1. clearCompletedUploads later counts
        // entries with status 3 and 4.
        fileModel.fileProgress = 0
        fileModel.fileStatus = 1
        if (BaseApplication.versionUploadPath != null) {
            fileModel.uploadPath = BaseApplication.versionUploadPath
        } else {
            // Constants.currentFolderPath is used as uploadPath only when BaseApplication.versionUploadPath is
            // null.
            fileModel.uploadPath = Constants.currentFolderPath
        }
        // The folder id goes into onpstid, while onpstId goes into obj.
        fileModel.onpstid = onpstFolderId
        fileModel.obj = onpstId
        val token = TokenHolder.token
        // With no token, tuid and chip stay at the model's defaults.
        if (token != null) {
            fileModel.tuid = token.auth.tuid
            fileModel.chip = token.auth.chip
        }
        fileModel.transferType = transferType
        // The current list is reused and then set again. Because setValue is called even when the
        // list object is the same, observers are still notified.
        var tempList: ArrayList<UploadFileModel>? = (uploadFileList.getValue())
        if (tempList == null) {
            tempList = ArrayList<UploadFileModel>()
        }
        // Index 0 puts the newest upload at the head of the list.
        tempList.add(0, fileModel)
        uploadFileList.setValue(tempList)
        UploadWorkUtil.requestPendingUploads(this)
        val repository = viewModel.repository
        // The repository gets this holder and may fill it in during insertUpload.
        val result = BooleanRef()
        // The insert runs in the background, and loading is set on the main thread only after
        // it has finished.
        AsyncTask.execute {
            AppLogger.error(
                "UploadRepository",
                "inserting data.."
            )
            repository.insertUpload(fileModel, result)
            runOnUiThread {
                // Loading is set to true only after insertUpload has returned, and setting it is
                // posted to the main thread as LiveData.setValue requires.
                viewModel.loading.value = true
            }
        }
    }

    /**
     * Puts url on the clipboard as plain text with the label "link". A null url becomes the text
     * "null" through the string template.
     */
    fun copyLink(url: String?, isShareScreen: Boolean) {
        val clipboard =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip =
            ClipData.newPlainText("link", "$url")
        clipboard.setPrimaryClip(clip)
        // S_V2 is API 32, so API 33 and up return here and rely on the system's own copy
        // confirmation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            // Only show a toast for Android 12 and lower.
            return
        }
        // isShareScreen only picks which message string the toast shows.
        if (isShareScreen) {
            ToastHelper.showToast(
                this,
                getString(R.string.share_copy_msg)
            )
        } else {
            ToastHelper.showToast(
                this,
                getString(R.string.copy_link_clipboard)
            )
        }
    }

    /**
     * Sets isActive to the opposite of resume and returns that same value. For example,
     * resume=true sets isActive to false and returns false.
     */
    fun updateActive(resume: Boolean): Boolean {
        var rs = true
        if (resume) {
            rs = false
            isActive = false
        } else {
            isActive = true
        }
        return rs
    }

    override fun finish() {
        // Passing 0, 0 removes the closing transition animation. It has to run before
        // super.finish().
        overridePendingTransition(0, 0)
        super.finish()
    }

    /**
     * Request code 920 is the overlay permission screen opened by checkOverlayPermission. The code
     * below does nothing without a signed-in user.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (TokenHolder.getUser() != null) {
            if (requestCode == 920) {
                if (!Settings.canDrawOverlays(this)) {
                    // Without the overlay permission, finishAffinity closes every activity in this
                    // task.
                    finishAffinity()
                } else if (TokenHolder.token != null) {
                    startService(Intent(this, WatermarkService::class.java))
                }
            }
        }
    }

    /**
     * The watermark service is stopped on every pause. checkOverlayPermission or the 920 result is
     * what starts it again.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true
        AppLogger.debug(AdvancedHandler.TAG, "::AdvancedHandler::pause")
        advancedHandler.paused.set(true)
        stopService(Intent(this, WatermarkService::class.java))
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Activities that implement PasscodeMarker, and paused ones, do not refresh the passcode
        // timer.
        if (this !is PasscodeMarker && !isPaused) {
            PassCodeManager.getInstance().refreshService()
        }
    }

    /**
     * Hides the upload notification when nothing in uploadFileList is left outside status 3. It
     * also clears BaseActivity.pendingUploadFiles when every tracked entry has status 4. Any null
     * entry makes the !! throw.
     */
    fun clearCompletedUploads() {
        var tempList: ArrayList<UploadFileModel>? = (uploadFileList.getValue())
        var count = 0
        if (tempList != null) {
            for (item in tempList) {
                if (item!!.fileStatus == 3) {
                    count++
                }
            }
        }
        // Example: three items, all with status 3, give count 3, which equals size 3, so the
        // notification is cleared. A null or empty list takes the same path.
        if (tempList == null || tempList.isEmpty() || tempList.size == count) run {
            val notificationManager = BaseApplication.notificationManager
            if (notificationManager != null) {
                notificationManager.cancel(0)
                BaseApplication.uploadNotificationBuilder?.setOngoing(false)
                // Notification 0 is posted again as not ongoing and then removed by cancelAll, so
                // no ongoing upload notification remains.
                notificationManager.notify(
                    0,
                    BaseApplication.uploadNotificationBuilder?.build()
                )
                notificationManager.cancelAll()
            }
        }
        // Joins the static pending files with the current LiveData list before checking status 4.
        val pendingUpload =
            ArrayList<UploadFileModel?>()
        if (!BaseActivity.pendingUploadFiles.isEmpty()) {
            pendingUpload.addAll(BaseActivity.pendingUploadFiles)
        }
        tempList = (uploadFileList.getValue())
        if (tempList != null && !tempList.isEmpty()) {
            pendingUpload.addAll(tempList)
        }
        if (pendingUpload.size > 0) {
            var cancelCount = 0
            for (item in pendingUpload) {
                if (item!!.fileStatus == 4) {
                    cancelCount++
                }
            }
            // Example: two pending files and one list item, all with status 4, give cancelCount 3,
            // which equals size 3. Only pendingUploadFiles is cleared, and uploadFileList is left
            // as it is.
            if (pendingUpload.size == cancelCount) run {
                Log.e("BaseActivity", "clearDatabaseAllCompletedFile")
                BaseActivity.pendingUploadFiles.clear()
            }
        }
    }

    /**
     * isFingerprintPromptActive allows only one prompt at a time. Every callback clears it so that a later call
     * can start a new prompt.
     */
    fun startFingerprint() {
        try {
            // This is a no-op unless the stored fingerprint use is 2 and a fingerprint is
            // registered.
            if (isFingerprintEnabled) {
                val baseContext = baseContext
                if (FingerprintUtil.isFingerprintRegistered(baseContext) && !isFingerprintPromptActive) {
                    isFingerprintPromptActive = true
                    // API 28 and up use the platform BiometricPrompt. Older devices use
                    // SpassFingerprint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        FingerprintUtil.showFingerprintPrompt(baseContext,
                            object : BiometricPrompt.AuthenticationCallback() {
                                override fun onAuthenticationError(
                                    errorCode: Int,
                                    errString: CharSequence
                                ) {
                                    super.onAuthenticationError(errorCode, errString)
                                    this@SuperBaseActivity.isFingerprintPromptActive = false
                                    val builder: AlertDialog.Builder
                                    // Only user-cancel and no-biometrics errors show a dialog. Any
                                    // other error just clears isFingerprintPromptActive.
                                    if (BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED == errorCode) {
                                        builder =
                                            AlertDialog.Builder(
                                                ContextThemeWrapper(
                                                    this@SuperBaseActivity,
                                                    R.style.MyDialogStyle
                                                )
                                            )
                                        builder.setTitle(getString(R.string.notice))
                                            .setMessage("$errString.")
                                            .setCancelable(false).setPositiveButton(
                                                getString(R.string.Retry),
                                                DialogInterface.OnClickListener { dialog, id ->
                                                    dialog?.cancel()
                                                    // Retry works because isFingerprintPromptActive was already cleared
                                                    // above, so the guard in startFingerprint lets the
                                                    // call through.
                                                    startFingerprint()
                                                })
                                            .setNegativeButton(
                                                getString(R.string.Cancel),
                                                DialogInterface.OnClickListener { dialog, id ->
                                                    dialog?.cancel()
                                                    stopFingerprint()
                                                })
                                        // The dialog is kept in authDialog so that other code can
                                        // reach it.
                                        authDialog = builder.create()
                                        authDialog!!.show()
                                        if (authDialog != null) {
                                            authDialog!!.show()
                                        }
                                    } else if (BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS == errorCode) {
                                        // When no biometrics are enrolled, the dialog's actions go
                                        // to SecurityActionListener, which opens security settings
                                        // or stores fingerprint use 1.
                                        showAlertDialog(
                                            getString(R.string.fingerprint_auth),
                                            getString(R.string.fingerprint_auth_notice),
                                            negativeText = getString(R.string.cancel),
                                            listener = SecurityActionListener(this@SuperBaseActivity)
                                        )
                                    }
                                }

                                // The top activity is checked again at callback time, because the
                                // activity in front may have changed while the prompt was showing.
                                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                                    super.onAuthenticationSucceeded(result)
                                    this@SuperBaseActivity.isFingerprintPromptActive = false
                                    // The cast to PassCodeActivity assumes that
                                    // the check above means topActivity is one.
                                    // Otherwise the cast throws ClassCastException.
                                    if (topActivity is LockActivity) {
                                        (topActivity as LockActivity).onClose()
                                    } else if (topActivity is PassCodeActivity) {
                                        (topActivity as PassCodeActivity).verifyUserAccount()
                                    }
                                }

                                // Help messages clear the flag without showing anything to the
                                // user.
                                override fun onAuthenticationHelp(
                                    helpCode: Int,
                                    helpString: CharSequence
                                ) {
                                    super.onAuthenticationHelp(helpCode, helpString)
                                    this@SuperBaseActivity.isFingerprintPromptActive = false
                                }

                                // A failed match only clears the flag, so startFingerprint can be
                                // called again.
                                override fun onAuthenticationFailed() {
                                    super.onAuthenticationFailed()
                                    this@SuperBaseActivity.isFingerprintPromptActive = false
                                }
                            })
                    } else {
                        // A new SpassFingerprint is made for each call. The final true argument is
                        // passed to startIdentifyWithDialog.
                        val spass = SpassFingerprint(baseContext)
                        spass.startIdentifyWithDialog(baseContext, object :
                            SpassFingerprint.IdentifyListener {
                            override fun onFinished(eventStatus: Int) {
                                this@SuperBaseActivity.isFingerprintPromptActive = false
                                // Only eventStatus 0 unlocks, and 16 shows the mismatch toast. Any
                                // other status only clears isFingerprintPromptActive.
                                if (eventStatus == 0) {
                                    if (topActivity is LockActivity) {
                                        (topActivity as LockActivity).onClose()
                                    } else if (topActivity is PassCodeActivity) {
                                        (topActivity as PassCodeActivity).verifyUserAccount()
                                    }
                                } else if (16 == eventStatus) {
                                    ToastHelper.showToast(
                                        this@SuperBaseActivity,
                                        R.string.fingerprint_mismatch
                                    )
                                }
                            }

                            override fun onReady() {
                                // onReady sets the flag again, so it stays true until onFinished
                                // clears it.
                                this@SuperBaseActivity.isFingerprintPromptActive = true
                            }

                            override fun onStarted() {
                            }

                            override fun onCompleted() {
                            }
                        }, true)
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // Only IllegalStateException and IllegalArgumentException are caught and logged. Any
            // other exception reaches the caller.
            AppLogger.error("SuperBaseActivity", "startFinger occurred error !! with : " + e.message)
        } catch (e: IllegalArgumentException) {
            AppLogger.error("SuperBaseActivity", "startFinger occurred error !! with : " + e.message)
        }
    }

    /**
     * Does nothing unless fingerprint use is 2 and a fingerprint is registered.
     */
    fun stopFingerprint() {
        AppLogger.debug("SuperBaseActivity", "stopFinger")
        if (isFingerprintEnabled) {
            val baseContext = baseContext
            if (FingerprintUtil.isFingerprintRegistered(baseContext)) run {
                // isFingerprintPromptActive is cleared before any cancel attempt, so startFingerprint can run
                // again even if the cancel fails.
                isFingerprintPromptActive = false
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On API 28 and up, return@run leaves the block after clearing the flag,
                        // and nothing is cancelled here.
                        return@run
                    }
                    try {
                        val spass = SpassFingerprint(baseContext)
                        // Any exception from the Spass cancel is printed and ignored, so
                        // stopFingerprint does not throw from this call.
                        spass.cancelIdentify()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: IllegalStateException) {
                    AppLogger.error("SuperBaseActivity", e.toString())
                }
            }
        }
    }

    /**
     * Only acts for a signed-in user. Without the overlay permission, it opens the system page for
     * this package and the result comes back to onActivityResult with code 920.
     */
    fun checkOverlayPermission() {
        if (TokenHolder.getUser() != null) {
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
                )
                // 920 must match the request code that onActivityResult checks.
                startActivityForResult(intent, 920)
            } else if (TokenHolder.token != null) {
                val activityManager =
                    getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val runningAppProcessInfo: MutableList<ActivityManager.RunningAppProcessInfo>? =
                    activityManager.runningAppProcesses
                // isNotInForeground stays true unless some foreground process lists this package. A null
                // runningAppProcesses also leaves it true.
                var isNotInForeground = true
                if (runningAppProcessInfo != null) {
                    for (appProcess in runningAppProcessInfo) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (activeProcess in appProcess.pkgList) {
                                // The match is made on the package name, so any foreground process
                                // that lists this package counts.
                                if (activeProcess == getPackageName()) isNotInForeground = false
                            }
                        }
                    }
                }
                // The watermark is only started while this app is in the foreground.
                if (!isNotInForeground) {
                    startService(Intent(this, WatermarkService::class.java))
                }
            }
        }
    }

    /**
     * When paused, this posts at most one retry of itself. When not paused, it clears
     * isInitialized, opens the lock screen and clears isPendingAction so that a later pause can
     * queue again.
     */
    fun runOrDefer() {
        if (isPaused) {
            AppLogger.warn("SuperBaseActivity", "activity is paused. post action delayed!!")
            synchronized(lock) {
                if (!isPendingAction) {
                    isPendingAction = true
                    // When the posted retry runs, it calls this method again and checks isPaused
                    // once more.
                    advancedHandler.postAdvanced { runOrDefer() }
                }
            }
        } else {
            // isInitialized is in the companion object, so clearing it affects all activities.
            isInitialized = false
            openLockScreen()
            isPendingAction = false
        }
    }

    /**
     * Returns the bytes from startPosition to startPosition+size exactly as DriveHelper gives
     * them, including null.
     */
    override fun readPdfChunkData(
        contentInfo: PdfContentInfo,
        startPosition: Long,
        size: Long
    ): ByteArray? {
        return DriveHelper.downloadPdfChunk(contentInfo, startPosition, size)
    }

    /**
     * A null filepath does nothing. A blank folder id shows a toast and queues nothing.
     */
    fun uploadFile(uploadViewModel: ProfileViewModel, filepath: String?, onpstId: String, onpstFolderId: String) {
        if (filepath != null) {
            if (onpstFolderId.isBlank()) {
                ToastHelper.showToast(this, "FolderId is missing")
            } else {
                val file = File(filepath)
                // The limit includes its end value: with a max of 100, a 100-byte file is queued
                // and a 101-byte file shows the size error. A path that doesn't exist has length
                // 0, so it passes. A null max size throws.
                if (file.length() <= AppPreferences.getMaxDownloadSize()!!.toLong()) {
                    insertDataInDB(uploadViewModel, file, onpstId = onpstId, onpstFolderId = onpstFolderId)
                } else {
                    showFileSizeError(file.getName())
                }
            }
        }
    }

    /**
     * The parameter order is onpstFolderId then onpstId, which is the reverse of uploadFile. The
     * view model comes from the uploadViewModel field, not from a parameter.
     */
    fun uploadClipData(data: ClipData?, onpstFolderId: String, onpstId: String) {
        if (data != null) {
            if (!onpstFolderId.isBlank()) {
                val itemCount: Int = data.getItemCount()
                var oversizedFileNames = ""
                for (i in 0 until itemCount) {
                    // Items with no uri, or whose uri gives no file path, are skipped without any
                    // message.
                    val uri: Uri = data.getItemAt(i).getUri() ?: continue
                    val filepath: String =
                        ImageFileHelper.getFilePath(this, uri) ?: continue
                    val file = File(filepath)
                    if (file.length() <= AppPreferences.getMaxDownloadSize()!!.toLong()) {
                        // Each accepted item is queued on its own, so a multi-file selection adds
                        // several entries to the head of uploadFileList.
                        insertDataInDB(uploadViewModel!!, file, onpstId = onpstId, onpstFolderId = onpstFolderId)
                    } else {
                        // Example: a.pdf and b.mov are both too large, so the string becomes
                        // "a.pdf, b.mov" and one error is shown for both after the loop.
                        oversizedFileNames = if (oversizedFileNames.isEmpty()) file.getName() else oversizedFileNames + ", " + file.getName()
                    }
                }
                if (oversizedFileNames.isNotEmpty()) {
                    showFileSizeError(oversizedFileNames)
                }
            } else {
                ToastHelper.showToast(this, "FolderId is missing")
            }
        }
    }

    /**
     * These values are shared by every activity in the process, not kept per instance.
     */
    companion object {
        /**
         * Last id handed out by insertDataInDB. Each new id is larger than the one before.
         */
        var lastFileId = 0L
        var isLocked = false
        /**
         * Starts true, and runOrDefer sets it to false before opening the lock screen.
         */
        var isInitialized = true
        var isDebugMode = false
        var isBottomSheetOpen = false
        var isDashboardVisible = false
        var openSettings = false
        /**
         * Shared upload queue, newest first. insertDataInDB and clearCompletedUploads read and
         * write it, and all activities see the same list.
         */
        val uploadFileList: MutableLiveData<ArrayList<UploadFileModel>?> =
            MutableLiveData<ArrayList<UploadFileModel>?>()
    }
}
