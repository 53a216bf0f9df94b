/*
 * Wraps five calls used for department search and partner registration, each returning its answer
 * as LiveData. Every method makes a new MutableLiveData and a call from
 * ApiClientFactory.createApi(), and passes both to StarredApiCaller.enqueue. It returns the
 * LiveData at once, before any answer arrives. The class keeps no state, so each call gets its own
 * LiveData for observers to attach to.
 */
package app.drive.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.addRegisterPartner.PartnerApproverModelUser
import com.lansabex.brity.drive.fragment.addRegisterPartner.ProcessPayLoad
import com.lansabex.brity.drive.fragment.addRegisterPartner.RegisterPartnerModelResponse
import com.lansabex.brity.drive.fragment.addRegisterPartner.SearchDepartmentItem

import app.network.api.ApiClientFactory
import app.data.repository.StarredApiCaller

/**
 * ViewModel for department search operations
 */
class DepartmentSearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * tenantId and deptEngNmLike go to searchKeyDepartmentResult unchanged; nothing here trims or
     * checks them.
     */
    fun searchDepartments(tenantId: String, deptEngNmLike: String): LiveData<ApiResponse<ArrayList<SearchDepartmentItem>>> {
        val apiCaller = StarredApiCaller
        val mutableData = MutableLiveData<ApiResponse<ArrayList<SearchDepartmentItem>>>()
        val call = ApiClientFactory.createApi().searchKeyDepartmentResult(tenantId, deptEngNmLike)
        
        // Observers see nothing until StarredApiCaller sets a value on this LiveData. A second
        // search returns a different LiveData, so an observer left on the first one gets only the
        // first search's answer.
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /** The approver a partner registration goes to. */
    fun getPartnerApproverData(): LiveData<ApiResponse<PartnerApproverModelUser>> {
        val mutableData = MutableLiveData<ApiResponse<PartnerApproverModelUser>>()
        StarredApiCaller.enqueue(ApiClientFactory.createApi().getPartnerApprover(), mutableData)
        return mutableData
    }

    /** Whether the partner's e-mail can be used for a new account in the tenant. */
    fun getValidateEmailData(tenantId: String, userLoginId: String): LiveData<ApiResponse<String>> {
        val mutableData = MutableLiveData<ApiResponse<String>>()
        StarredApiCaller.enqueue(ApiClientFactory.createApi().validateEmail(tenantId, userLoginId), mutableData)
        return mutableData
    }

    /** Registers the partner accounts in the form. */
    fun getPostPartnerFormData(tenantId: String, payLoad: ArrayList<Any>): LiveData<ApiResponse<RegisterPartnerModelResponse>> {
        val mutableData = MutableLiveData<ApiResponse<RegisterPartnerModelResponse>>()
        // The ArrayList constructor copies payLoad into a new ArrayList<Any?> to match the
        // endpoint's element type, so the caller's own list object is not the one sent.
        StarredApiCaller.enqueue(ApiClientFactory.createApi().postPartnerFormData(tenantId, ArrayList<Any?>(payLoad)), mutableData)
        return mutableData
    }

    /** Sends the approval request of a registration. */
    fun getProcessPartnerFormData(payLoad: ProcessPayLoad): LiveData<ApiResponse<String>> {
        val mutableData = MutableLiveData<ApiResponse<String>>()
        StarredApiCaller.enqueue(ApiClientFactory.createApi().processPartnerFormData(payLoad), mutableData)
        return mutableData
    }
}
