package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.repository.SysConfigRepository
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerItem
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerPayload

/**
 * The change-owner screen's requests.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /** The users whose names match the change-owner search. */
    fun instantSearchChangeOwner(params: Map<String, Any>): LiveData<ApiResponse<ArrayList<ChangeOwnerItem>>> {
        val data: MutableLiveData<ApiResponse<ArrayList<ChangeOwnerItem>>> = MutableLiveData()
        SysConfigRepository.enqueue(ApiClientFactory.createApi().instantSearchChangeOwner(HashMap<String?, Any?>(params)), data)
        return data
    }

    /** Hands the selected items to the new owner. */
    fun submitChangeOwner(payload: ChangeOwnerPayload): LiveData<ApiResponse<Any>> {
        val data: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
        SysConfigRepository.enqueue(ApiClientFactory.createApi().submitChangeOwner(payload), data)
        return data
    }
}
