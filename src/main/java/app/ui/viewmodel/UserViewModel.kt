package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerItem
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerPayload
import com.lansabex.brity.drive.data.policy.SysConfigData
import app.data.repository.SysConfigRepository
import app.auth.TokenHolder
import okhttp3.RequestBody
import java.util.ArrayList

class UserViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A null userId is passed to getUserData unchanged. SysConfigRepository is used only for its
     * enqueue, and the LiveData is returned before the result arrives.
     */
    fun loadUserData(userId: String?): LiveData<ApiResponse<ArrayList<User>>> {
        val data: MutableLiveData<ApiResponse<ArrayList<User>>> = MutableLiveData()
        val repository = SysConfigRepository
        val api = ApiClientFactory.createApi()
        val call = api.getUserData(userId)
        repository.enqueue(call, data)
        return data

    }

    fun getSysConfig(): LiveData<ApiResponse<ArrayList<SysConfigData>>> = SysConfigRepository.getSystemConfig()

    fun logout(): LiveData<ApiResponse<Any>> {
        val data: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
        SysConfigRepository.enqueue(ApiClientFactory.createApi().logout(), data)
        return data
    }

    /** The reasons a retention-change request can give. */
    fun getReasonData(): LiveData<ApiResponse<Any>> = request(ApiClientFactory.createApi().getReasonDataCall())

    /** The reasons a non-compliance exception request can give. */
    fun getReasonDataNonCp(): LiveData<ApiResponse<Any>> = request(ApiClientFactory.createApi().getReasonNonCpData())

    /** The search target (approval system) of a request of this type; its handler then asks for the administrators. */
    fun getUserRequestDocumentAdministratorData(type: String): LiveData<ApiResponse<Any>> =
        request(ApiClientFactory.createApi().getUserRequestSystem(type)!!)

    /** The administrators of the category whose names match the search text. */
    fun getUserRequestDocumentAdministratorData(category: String, searchTarget: String): LiveData<ApiResponse<Any>> =
        request(ApiClientFactory.createApi().getDocumentAdministrators(category, searchTarget))

    /** The users whose names match the change-owner search. */
    fun instantSearchChangeOwner(params: Map<String, Any>): LiveData<ApiResponse<ArrayList<ChangeOwnerItem>>> {
        val data: MutableLiveData<ApiResponse<ArrayList<ChangeOwnerItem>>> = MutableLiveData()
        SysConfigRepository.enqueue(ApiClientFactory.createApi().instantSearchChangeOwner(HashMap<String?, Any?>(params)), data)
        return data
    }

    /** Hands the selected items to the new owner. */
    fun submitChangeOwner(payload: ChangeOwnerPayload): LiveData<ApiResponse<Any>> = request(ApiClientFactory.createApi().submitChangeOwner(payload))

    /** Uploads the picked profile picture; the answer carries the stored object's id. */
    fun uploadProfile(body: RequestBody, hmac: String): LiveData<ApiResponse<Any>> = request(ApiClientFactory.createApi().uploadProfile(body, hmac))

    /** Sets the signed-in user's profile photo to the uploaded object. */
    fun updateProfileImage(photoPath: String): LiveData<ApiResponse<Any>> =
        request(ApiClientFactory.createApi().putProfileImage(TokenHolder.user?.userId, photoPath))

    private fun request(call: retrofit2.Call<out ApiResponse<*>?>): LiveData<ApiResponse<Any>> {
        val data: MutableLiveData<ApiResponse<Any>> = MutableLiveData()
        SysConfigRepository.enqueue(call, data)
        return data
    }
}
