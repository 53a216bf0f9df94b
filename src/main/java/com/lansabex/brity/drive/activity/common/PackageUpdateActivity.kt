/*
 * Downloads an APK from a URL kept in shared preferences, shows the progress, and hands the
 * finished file to the system installer. onCreate reads the URL and calls startDownload, which
 * builds an ApkDownloadTask that reports to downloadListener. Integer callbacks redraw the
 * progress bar and percent label. The boolean callback either opens the APK with an ACTION_VIEW
 * intent and closes the task's activities, or deletes the file and offers a retry dialog. The
 * listener, deleteApkFile and the back handler all share downloadTask, which each retry replaces.
 */
package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import app.transfer.ApkDownloadTask
import app.ui.click.DebouncedClickListener
import app.ui.toast.ToastHelper
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import e.g.a.a.g.settings.ToggleListener
import e.g.a.a.g.callback.ActionHandler
import com.lansabex.brity.drive.R

class PackageUpdateActivity : BaseActivity() {

    private var updateUrl: String? = null
    private var downloadTask: ApkDownloadTask? = null
    /**
     * Set by the first back press and cleared by a background thread two seconds later, so only a
     * second press inside that window exits.
     */
    private var exitRequested = false // 退出标志位初始化
    private var apkName = ""

    private val downloadListener = object : ToggleListener {

        override fun onIntChanged(progress: Int) {
            AppLogger.d("BaseActivity", "downloadProgress ---")
            findViewById<ProgressBar>(R.id.pgDownload).progress = progress
            // For example, 42 shows "42% " plus the downloading string plus "...", while 100 shows
            // "100% " plus the completed string with no ellipsis.
            val textValue = progress.toString() + "% " + getString(if (progress < 100) R.string.downloading else R.string.Completed) + if (progress < 100) "..." else ""
            findViewById<TextView>(R.id.tvPercent).text = textValue
        }

        override fun onBooleanChanged(isSuccess: Boolean) {
            AppLogger.d("BaseActivity", "downloadFinished ---")
            if (isSuccess) {
                val apkFileIntent = Intent(Intent.ACTION_VIEW)
                val mimeType = "application/vnd.android.package-archive"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val uriFromFile = FileProvider.getUriForFile(this@PackageUpdateActivity, "com.lansabex.brity.drive.fileprovider", downloadTask?.apkFile!!)
                    apkFileIntent.data = uriFromFile
                    apkFileIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                } else {
                    val uriFromFile = Uri.fromFile(downloadTask?.apkFile)
                    apkFileIntent.setDataAndType(uriFromFile, mimeType)
                    apkFileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                startActivity(apkFileIntent)
                // Closes this activity and those below it with the same affinity, leaving the
                // installer in front.
                finishAffinity()
            } else {
                deleteApkFile()
                showAlertDialog(message = getString(R.string.network_connect_error), negativeText = getString(R.string.cancel), listener = ErrorActionHandler(this@PackageUpdateActivity))
            }
        }
    }

    private fun deleteApkFile() {
        // apkName keeps the last name it was given, so it is only empty if no task has ever
        // exposed a file; the null check below still guards a task whose file is missing.
        downloadTask?.apkFile?.name?.let { apkName = it }
        if (!TextUtils.isEmpty(apkName)) {
            val newApk = downloadTask?.apkFile

            if (newApk != null && newApk.exists()) {
                val delete = newApk.delete()
                AppLogger.w("PackageUpdateActivity", "apk file has been deleted : $delete")
            }
        } else {
            AppLogger.w("PackageUpdateActivity", "apkName is empty, please check!!!")
        }
    }

    private class ErrorActionHandler(private val activity: PackageUpdateActivity) : ActionHandler {
        override fun performAction(actionId: Int) {
            // Action 1001 restarts the download with a new task and the same URL, 1002 closes the
            // app's activities, and any other ID is ignored.
            when (actionId) {
                1001 -> activity.startDownload()
                1002 -> {
                    activity.finishAffinity()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyFontScale(resources.configuration, 1.0f)
        setContentView(R.layout.activity_package_update)

        // Creates the shared preferences holder on first use, so the read below does not hit a
        // null.
        if (AppPreferences.prefs == null) {
            AppPreferences.prefs = SharedPrefs(this, "Pref1", 0, true)
        }
        updateUrl = AppPreferences.prefs!!.getString("app_update_url", "")
        if (AppPreferences.prefs == null) {
            AppPreferences.prefs = SharedPrefs(this, "Pref1", 0, true)
        }
        AppPreferences.prefs!!.getString("app_latest_build_version", "")
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.knox_drive_update)

        findViewById<ImageView>(R.id.ivBack).apply {
            visibility = View.VISIBLE
            setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(view: View) {
                    // The gate is reopened 500 ms after the back action, so later taps on the icon
                    // are handled again.
                    if (updateActive(isActive)) {
                        onBackPressed()
                        view.postDelayed({
                            isActive = false
                        }, 500)
                    }
                }
            })
        }

        startDownload()
    }

    override fun onBackPressed() {
        if (!exitRequested) {
            exitRequested = true
            val exitMessage = getString(R.string.app_finish)
            ToastHelper.showToast(this, exitMessage)
            // 2초 후 종료 요청 상태 해제
            Thread {
                try {
                    Thread.sleep(2000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                exitRequested = false
            }.start()
        } else {
            // Runs only on the second press: the partial APK is removed, the task is cancelled,
            // and the exit toast is hidden before the activities close.
            deleteApkFile()
            downloadTask?.cancel(true)
            ToastHelper.currentToast?.cancel()
            finishAffinity()
        }
    }

    private fun startDownload() {
        // The bar is reset on every call, so a retry from the error dialog starts again from zero.
        findViewById<ProgressBar>(R.id.pgDownload).max = 100
        findViewById<ProgressBar>(R.id.pgDownload).progress = 0
        downloadTask = ApkDownloadTask(downloadListener, this)
        downloadTask?.execute(updateUrl)
    }

}
