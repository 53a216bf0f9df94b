package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.data.repository.UploadStatusRepository

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    val repository: UploadStatusRepository = UploadStatusRepository(application)

    /**
     * Starts without a value. Its type admits null, so observers must handle null as well as true
     * and false.
     */
    var loading: MutableLiveData<Boolean?> = MutableLiveData()
}
