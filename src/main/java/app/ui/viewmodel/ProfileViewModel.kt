/*
 * Lets the profile screen clear stored transfer records, either through the shared DAO or by
 * deleting the whole database via the repository, and exposes a loading flag.
 */
package app.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.data.repository.UploadStatusRepository
import app.upload.util.UploadWorkUtil

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    val repository: UploadStatusRepository = UploadStatusRepository(application)

    /** Removes every stored transfer record. */
    fun deleteAllTransfers() {
        // When UploadWorkUtil.dao is null, the call is skipped silently and nothing is deleted.
        UploadWorkUtil.dao?.deleteAllUploads()
    }

    /** Deletes the transfer database. */
    fun deleteTransferFiles(context: Context) = repository.deleteDatabase(context)

    /**
     * Starts with no value, and null is possible, so observers must tell unset or null apart from
     * false.
     */
    var loading: MutableLiveData<Boolean?> = MutableLiveData()
}
