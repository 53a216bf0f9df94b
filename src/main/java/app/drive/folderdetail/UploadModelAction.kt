/*
 * Adapts UploadFragment to a plain (UploadFileModel) -> Unit callback that hands each model to
 * launchUploadCoroutine.
 */
package app.drive.folderdetail

import com.lansabex.brity.drive.data.upload.UploadFileModel

class UploadModelAction(fragment: UploadFragment) : (UploadFileModel) -> Unit {

    private val fragment: UploadFragment

    init {
        this.fragment = fragment
    }

    override fun invoke(model: UploadFileModel) {
        fragment.launchUploadCoroutine(model)
    }

}
