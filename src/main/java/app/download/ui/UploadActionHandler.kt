/*
 * Dispatches string-coded actions from the download list. "ACTION_PAUSE_RESUME <fileId>" finds the
 * entry and asks PRDownloader for its status. An unknown download is restarted from zero through
 * the activity's downloadFile, while a known one is paused or resumed by fileStatus, after which
 * the list, adapter, database and active-transfer check are synced. An action containing "delete"
 * followed by a downloadId removes the entry from the list, the activity and the database, then
 * cancels the download. "more" opens the upload path of the adapter's sorted entry at the given
 * position.
 */
package app.download.ui

import e.g.a.a.g.callback.ActionListener
import com.downloader.Status
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.DbBaseActivity
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.app.BaseApplication
import com.downloader.PRDownloader

class UploadActionHandler(private val fragment: DownloadFragment) : ActionListener {
    override fun performAction(action: String, position: Int) {
        if (action.contains("ACTION_PAUSE_RESUME")) {
            // The id is the second space-separated token, for example "ACTION_PAUSE_RESUME 42"
            // gives "42", so the action must carry a space after its name.
            val id = action.split(" ")[1]
            var index = -1;
            // The loop never breaks, so with duplicate fileIds the last match wins; ids are
            // compared as strings.
            for (i in 0 until fragment.fileList.size) {
                if (fragment.fileList[i].fileId.toString() == id) index = i
            }
            // index stays -1 when nothing matches, and then the action does nothing; the size
            // check keeps the reads below in range.
            if (index != -1 && fragment.fileList.size > index) {
                val model = fragment.fileList[index]
                val downloadStatus =
                    PRDownloader.getStatus(model.downloadId.toInt())
                // Only the pause branch and an offline resume of status 3 put the id back.
                fragment.pendingFileIds.remove(model.fileId)
                when {
                    // For UNKNOWN, the stored record is reset to status 1, progress 0 and full
                    // size remaining, then handed to downloadFile again instead of being resumed.
                    downloadStatus == Status.UNKNOWN -> {
                        if (fragment.checkNetworkConnection()) {
                            val updatedFile =
                                (fragment.context as DbBaseActivity).findByDownloadId(model.downloadId)
                            if (updatedFile != null) {
                                updatedFile.fileStatus = 1
                                updatedFile.fileProgress = 0
                                updatedFile.restFileSize = updatedFile.fileSize
                                // Replaces the record in the shared pendingUploadFiles list at the
                                // position found by equality, so the record must already be in
                                // that list.
                                BaseActivity.pendingUploadFiles[BaseActivity.pendingUploadFiles.indexOf(
                                    updatedFile
                                )] = updatedFile
                                (fragment.context as BaseActivity).downloadFile(updatedFile)
                            }
                        } else fragment.showUploadDownloadInternetAlert()
                    }
                    else -> {
                        // Mirrors PauseResumeAction but drives PRDownloader directly. Status 3
                        // resumes to 2 when online, 1 or 2 pause to 3, and 0 resumes to 2 when
                        // online.
                        when {
                            // paused: resume when online
                            model.fileStatus == 3 -> {
                                if (fragment.checkNetworkConnection()) {
                                    model.fileStatus = 2
                                    PRDownloader.resume(model.downloadId.toInt())
                                } else {
                                    fragment.pendingFileIds.add(model.fileId)
                                    fragment.showUploadDownloadInternetAlert()
                                    // Returning here skips the adapter, database and transfer
                                    // updates below, so an offline resume leaves the stored state
                                    // untouched.
                                    return
                                }
                            }
                            // active: pause
                            model.fileStatus == 1 || model.fileStatus == 2 -> {
                                model.fileStatus = 3
                                fragment.pendingFileIds.add(model.fileId)
                                PRDownloader.pause(model.downloadId.toInt())
                            }
                            model.fileStatus == 0 -> {
                                if (fragment.checkNetworkConnection()) {
                                    model.fileStatus = 2
                                    PRDownloader.resume(model.downloadId.toInt())
                                } else {
                                    fragment.showUploadDownloadInternetAlert()
                                    return
                                }
                            }
                        }
                        // The new status is written back by index, then the adapter, the
                        // activity's database and mutable list, and its active-transfer check
                        // follow.
                        fragment.fileList[index].fileStatus = model.fileStatus
                        fragment.updateAdapter()
                        (fragment.context as UploadActivity).updateFileInDbAndMutableList(
                            model
                        )
                        (fragment.activity as UploadActivity).checkActiveTransfers()
                    }
                }
            }
        } else if (action.contains("delete")) {
            // Here the token is a downloadId, not a fileId; for example "delete 7" targets
            // downloadId 7.
            val downloadID = action.split(" ")[1]
            val uploadFileModelList = fragment.fileList.filter {
                it.downloadId == downloadID.toLong()
            }.toMutableList()
            if (uploadFileModelList.isNotEmpty()) {
                // Only the first entry with that downloadId is removed from the list, the
                // activity's list and the database.
                val modelIndex = fragment.fileList.indexOf(uploadFileModelList[0])
                fragment.fileList.removeAt(modelIndex)
                fragment.updateAdapter()
                (fragment.context as UploadActivity).removeFromList(uploadFileModelList[0], "download")
                (fragment.context as UploadActivity).deleteFromDb(uploadFileModelList[0])
            }
            // Sets the application-wide downloading flag to true once no entries remain.
            if (fragment.fileList.isEmpty()) BaseApplication.downloading = true
            // The cancel runs even when no list entry matched the id.
            PRDownloader.cancel(downloadID.toInt())
        } else if (action == "more") {
            // Uses the adapter position in its sorted list. A null uploadPath is passed as an
            // empty string.
            fragment.seeMorePath(fragment.downloadAdapter.sortedUploads[position].uploadPath ?: "")
        }
    }
}
