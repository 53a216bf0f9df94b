/*
 * Keeps a drive item list in LiveData that outlives configuration changes; nothing here loads it,
 * so the owner must post it.
 */
package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.common.DriveItem

class DriveItemsViewModel(application: Application) : AndroidViewModel(application) {

    // Holds the drive items list
    val driveItems = MutableLiveData<List<DriveItem>>()
}
