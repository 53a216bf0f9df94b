/*
 * Deletes queued upload records and cancels all upload work on the IO dispatcher, then resets the
 * shared upload list; the caller suspends until these steps finish.
 */
package app.drive.login.listeners

import com.lansabex.brity.drive.activity.auth.login.BaseLoginActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity

import app.upload.util.UploadWorkUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class LoginDataCoroutine(private val activity: BaseLoginActivity) {
    suspend fun cancelUploads(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.IO) {
            // When the dao is null the delete is skipped, but cancellation and the list reset
            // still run.
            UploadWorkUtil.dao?.deleteUploadsByTransferType(
                "upload"
            )
            UploadWorkUtil.cancelAllUploadWork(activity)
            // postValue is used because this block runs off the main thread.
            SuperBaseActivity.uploadFileList.postValue(null)
        }
        job.await()
    }
}
