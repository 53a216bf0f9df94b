/*
 * Fetches the system configuration list: getSystemConfig makes a new MutableLiveData, builds the
 * API client, and passes the call and holder to the inherited enqueue, returning the holder before
 * any answer is posted.
 */
package app.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.policy.SysConfigData
import java.util.ArrayList

object SysConfigRepository : BaseApiCaller() {

    fun getSystemConfig(): LiveData<ApiResponse<ArrayList<SysConfigData>>> {
        val data: MutableLiveData<ApiResponse<ArrayList<SysConfigData>>> = MutableLiveData()

        val api = ApiClientFactory.createApi()
        val call = api.getSystemConfig()
        enqueue(call, data)

        return data
    }
}
