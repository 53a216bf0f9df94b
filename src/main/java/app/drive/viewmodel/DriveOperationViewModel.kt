/*
 * Holds screen state that is shared during drive operations: the selected items, a pending Intent,
 * and a set of Boolean LiveData flags. The setters use postValue, so background threads can call
 * them. Values reach observers on the main thread, and if several posts come before it runs, only
 * the last is kept.
 */
package app.drive.viewmodel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.lansabex.brity.drive.data.common.DriveItem

class DriveOperationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * No method here writes driveItems, intentResult, shareFlag, moveFlag or loadingFlag; callers
     * set them directly.
     */
    val driveItems: MutableLiveData<ArrayList<DriveItem>> = MutableLiveData()
    /**
     * A plain property, not LiveData, so changing it notifies no observer.
     */
    var intent: Intent? = null
    val shareFlag = MutableLiveData<Boolean>()
    val moveFlag = MutableLiveData<Boolean>()
    val deleteFlag = MutableLiveData<Boolean>()
    val intentResult = MutableLiveData<Intent>()
    val successFlag = MutableLiveData<Boolean>()
    val errorFlag = MutableLiveData<Boolean>()
    val refreshFlag = MutableLiveData<Boolean>()
    val loadingFlag = MutableLiveData<Boolean>()
    val cancelFlag = MutableLiveData<Boolean>()

    /** Whether a keyword search and a filter are applied to the search screen. */
    val searchApplied = MutableLiveData<Boolean>()
    val filterApplied = MutableLiveData<Boolean>()

    fun setSearchApplied(value: Boolean) {
        searchApplied.postValue(value)
    }

    fun setFilterApplied(value: Boolean) {
        filterApplied.postValue(value)
    }

    fun postErrorFlag(value: Boolean){
        errorFlag.postValue(value)
    }

    fun postSuccessFlag(value: Boolean){
        successFlag.postValue(value)
    }

    fun postRefreshFlag(value: Boolean){
        refreshFlag.postValue(value)
    }

    fun postCancelFlag(value: Boolean){
        cancelFlag.postValue(value)
    }

    fun postDeleteFlag(value: Boolean){
        deleteFlag.postValue(value)
    }
}
