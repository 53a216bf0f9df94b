/*
 * Cancels one given upload, or every upload whose fileStatus is not 4 when no file is given, while
 * a circular progress indicator is shown on the fragment. run picks the candidates, waits for the
 * nested job on the IO dispatcher, then refreshes the progress UI.
 */
package app.drive.folderdetail

import com.lansabex.brity.drive.app.BaseApplication
import com.lansabex.brity.drive.data.upload.UploadFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CancelUploadsCoroutine(private val scope: CoroutineScope, private val fragment: UploadFragment,
                             private val file: UploadFileModel?) {

    suspend fun run() {
        fragment.showCircularProgress()
        // filter builds a new list, so the job can remove items from fileListUpload while looping
        // over this copy without disturbing the iteration.
        val toCancelList = fragment.fileListUpload.filter { value -> value.fileStatus != 4 }
        scope.async(Dispatchers.IO) {
            CancelUploadsJobCoroutine(file, toCancelList, fragment).run()
        }.await()
        fragment.updateProgressUi()
        fragment.hideCircularProgress()
    }

    class CancelUploadsJobCoroutine(private val file: UploadFileModel?, private val toCancelList: List<UploadFileModel>, private val fragment: UploadFragment) {
        fun run(){
            if (file == null) {
                toCancelList.forEach { item ->
                    fragment.cancelUpload(item)
                    fragment.fileListUpload.remove(item)
                }
            } else {
                fragment.cancelUpload(file)
                fragment.fileListUpload.remove(file)
            }
            if (fragment.fileListUpload.isEmpty()) {
                BaseApplication.uploading = true
            }
        }
    }
}
