/*
 * On cancel, clears the file model's session id and resumes its upload through UploadWorkManager;
 * onConfirm does nothing.
 */
package app.transfer

import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.service.base.UploadWorkManager
import e.g.a.a.g.callback.ActionCallback

class UploadCallback(private val fileModel: UploadFileModel, private val workManager: UploadWorkManager) : ActionCallback {
    override fun onCancel() {
        fileModel.sessionid = ""
        workManager.resumeUpload(fileModel)
    }

    override fun onConfirm() {

    }
}
