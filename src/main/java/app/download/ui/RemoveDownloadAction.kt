/*
 * Adapter remove callback: clears only the given download through the fragment's clearDownload.
 */
package app.download.ui

import com.lansabex.brity.drive.data.upload.UploadFileModel

class RemoveDownloadAction(private val fragment: DownloadFragment) : (UploadFileModel) -> Unit {

    override fun invoke(uploadFile: UploadFileModel) {
        fragment.clearDownload(uploadFile)
    }
}
