package app.drive.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.fragment.addRegisterPartner.SearchDepartmentItem

import app.network.api.ApiClientFactory
import app.data.repository.StarredApiCaller

/**
 * ViewModel for department search operations
 */
class DepartmentSearchViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each call returns a new LiveData that stays empty until the response arrives; observe the
     * instance from the latest search.
     */
    fun searchDepartments(tenantId: String, deptEngNmLike: String): LiveData<ApiResponse<ArrayList<SearchDepartmentItem>>> {
        // The response is delivered through StarredApiCaller rather than DriveSearchApiCaller.
        val apiCaller = StarredApiCaller
        val mutableData = MutableLiveData<ApiResponse<ArrayList<SearchDepartmentItem>>>()
        val call = ApiClientFactory.createApi().searchKeyDepartmentResult(tenantId, deptEngNmLike)
        
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }
}
