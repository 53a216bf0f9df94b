/*
 * Singleton caller that builds the folder-location search request and passes it to the inherited
 * enqueue. Enqueue later posts the reply, or a code-202 response on failure, into a fresh
 * LiveData.
 */
package app.data.repository

import androidx.lifecycle.MutableLiveData
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.common.User
import app.network.api.ApiClientFactory

object DriveSearchApiCaller : BaseApiCaller() {
    var users: MutableLiveData<ApiResponse<ArrayList<User>>> = MutableLiveData()

    /**
     * Returns before the request completes. The LiveData stays empty until enqueue sets it.
     * addPermission is sent as category and objectType as onPstId.
     */
    fun searchLocations(
        folderId: String,
        addPermission: String?,
        objectType: String?
    ): MutableLiveData<ApiResponse<DriveItems>> {
        val data = MutableLiveData<ApiResponse<DriveItems>>()

        enqueue(
            ApiClientFactory.createApi().searchLocationList(
                folderId = folderId,
                size = null,
                sortOrder = "ASC",
                sortField = "objtNm",
                category = addPermission,
                onPstId = objectType,
                keyword = "FOLDER"
            ),
            data
        )

        return data
    }

}
