/*
 * Deletes stored download records and cancels all PRDownloader downloads on the IO dispatcher,
 * waits for both to finish, and only then clears BaseActivity.pendingUploadFiles.
 */
package app.drive.login.listeners

import com.lansabex.brity.drive.activity.common.BaseActivity

import app.upload.util.UploadWorkUtil

import com.downloader.PRDownloader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class StartupCoroutine {
    suspend fun clearAppDownloads(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.IO) {
            UploadWorkUtil.dao?.deleteByTransferType("download")
            PRDownloader.cancelAll()
        }
        job.await()
        // This runs after await, on the caller's dispatcher rather than on IO.
        BaseActivity.pendingUploadFiles.clear()
    }
}
