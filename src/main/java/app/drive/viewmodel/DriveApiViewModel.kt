/*
 * Turns drive operations into methods that each return a fresh LiveData: listing, search, version
 * history, recycle bin, links, copy, delete, restore, workgroup creation and retention requests.
 * Most methods build a call from ApiClientFactory.createApi(), pass it with a new MutableLiveData
 * to DriveSearchApiCaller.enqueue, and return that LiveData before the answer arrives. Three
 * differ: getRecentActivity uses createApi(1), copyFolder enqueues with CopyMoveCallback, and
 * getFileFolderHistory maps each response to its data. The public list LiveData fields are state
 * that screens observe. Only four of them are written here, through the post methods, from
 * responses the caller already holds.
 */
package app.drive.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.lansabex.brity.drive.data.file.FileFolderInfo

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.ChangeRetReqWrkgrpFolder
import com.lansabex.brity.drive.data.common.ChangeRetentionRequest
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.common.DriveRequest
import com.lansabex.brity.drive.data.common.FrequentDrive
import com.lansabex.brity.drive.data.common.RecentActivityData
import com.lansabex.brity.drive.data.common.RecentSearchItem
import com.lansabex.brity.drive.data.common.RecylebinItem
import com.lansabex.brity.drive.data.common.RecylebinItemItem
import com.lansabex.brity.drive.data.common.RequestDataResponse
import com.lansabex.brity.drive.data.common.RestoreModel
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.SharedWithData
import com.lansabex.brity.drive.data.common.UsersResponse
import com.lansabex.brity.drive.data.copymove.CopyLinkRequest
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import com.lansabex.brity.drive.data.copymove.CopyRequestPojo
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.drive.DestFolder
import com.lansabex.brity.drive.data.drive.DriveItemVersionHistory
import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.lock.DrivePublicLinkConfig
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateApproverUseYnData
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateWrkGrpRequest
import com.lansabex.brity.drive.fragment.createworkgroup.model.approver.ApproverData
import com.lansabex.brity.drive.fragment.createworkgroup.model.createWorkGroup.CreateWrkGpResData

import app.network.api.ApiClientFactory
import app.data.repository.CopyMoveCallback
import app.data.repository.DriveSearchApiCaller

import java.util.Locale

import retrofit2.Call

/**
 * ViewModel for drive API operations
 */
class DriveApiViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Of these fields, this class writes only folderItems, searchItems, sharedWithItems and
     * trashItems; no method here sets the rest.
     */
    val recentItems: MutableLiveData<List<DriveItem>> = MutableLiveData()
    val sharedWithItems: MutableLiveData<List<DriveItem>> = MutableLiveData()
    val folderItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val searchItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val instantSearchItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val trashItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val recycleBinItems : MutableLiveData<List<RecylebinItemItem>> = MutableLiveData()
    val frequentItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val publicLinkConfig : MutableLiveData<DrivePublicLinkConfig> = MutableLiveData()
    val favoriteItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val rootItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    val workgroupItems : MutableLiveData<List<DriveItem>> = MutableLiveData()
    /**
     * Get RecentActivity data from API
     */
    fun getRecentActivity(
        userId: String?,
        limit: String?,
        searchAfter: String,
        size: String,
        selectedValue: String
    ): LiveData<ApiResponse<ArrayList<RecentActivityData>>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<ArrayList<RecentActivityData>>>()
        
        // Only this method uses createApi(1). Arguments are matched by position, so selectedValue
        // goes second, ahead of limit, even though it is the last parameter.
        val call = ApiClientFactory.createApi(1).getRecent(
            userId,
            selectedValue,
            limit,
            searchAfter,
            size
        )
        
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Get SharedWith data from API
     */
    fun getSharedWith(objId: String): LiveData<ApiResponse<SharedWithData>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<SharedWithData>>()
        val call = ApiClientFactory.createApi().getSharedWithData(objId)
        
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }
    /**
     * postValue lets this run from a background thread. If the response's data is null, observers
     * get null, not an empty list, and a later post before the main thread runs replaces this one.
     */
    fun postFolderItems(fileList: ApiResponse<DriveItems>) {
        folderItems.postValue(fileList.data?.list)
    }

    fun postSearchItems(fileList: ApiResponse<DriveItems>) {
        searchItems.postValue(fileList.data?.list)
    }

    fun postSharedWithItems(fileList: ApiResponse<DriveItems>) {
        sharedWithItems.postValue(fileList.data?.list)
    }



    fun postTrashItems(fileList: ApiResponse<DriveItems>) {
        // Like the other post methods, a response whose data is null posts null here.
        trashItems.postValue(fileList.data?.list)
    }
    /**
     * Get DriveItems data from API
     */
    fun getDriveItemsList(
        sortOrder: String,
        sortField: String,
        nextToken: String?,
        category: String,
        keyword: String = "",
        expirationUsedRecentlyCodes: String = "",
        objGrp:String? = null,
        objtId:String?= null,
        fromDtm:String? = null,
        toDtm:String? = null

    ): LiveData<ApiResponse<DriveItems>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<DriveItems>>()
        // Every page asks for 20 items. The order is positional and differs from the parameter
        // list: fromDtm and toDtm come before nextToken, and objGrp and objtId come last.
        // Reordering either side changes what the server receives.
        val call = ApiClientFactory.createApi().driveItemsList(
            "20",
            sortOrder,
            sortField,
            category,
            keyword,
            expirationUsedRecentlyCodes,
            fromDtm,
            toDtm,
            nextToken,
            objGrp,
            objtId
        )
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }


    fun getSingleItem(
        objIds: String,
        ownerId: String? = null,
        isEfss: Boolean = true
    ): LiveData<ApiResponse<DriveItems>>{
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<DriveItems>>()
        val requests = ArrayList<CopyLinkRequest>()
        // The endpoint takes a list, so the one object is wrapped as a single-element list;
        // ownerId may stay null, and isEfss is true unless the caller says otherwise.
        requests.add(CopyLinkRequest(objIds,ownerId))
        val call = ApiClientFactory.createApi().getSingleItemData(isEfss,requests)

        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    fun addDeleteFrequentFolder(objtId : List<String>, type : String): LiveData<ApiResponse<Boolean>>{
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Boolean>>()
        val requests = ArrayList<FrequentDrive?>()
       objtId.forEach {
           // Only a type equal to "add" stamps each entry with System.currentTimeMillis(); any
           // other value, such as "remove", gives null. For ids ["a", "b"] with "add", two entries
           // are built, and each reads the clock on its own, so their times can differ by a
           // millisecond.
           requests.add(FrequentDrive(it, if("add" == type) System.currentTimeMillis() else null))
       }

        val call = ApiClientFactory.createApi().addDeleteFrequentFolder(requests)

        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    fun getCurrentManageLink(
            ownerId: String,
            objId: String
        ): LiveData<ApiResponse<ManageLinkModel>>{
            val apiCaller = DriveSearchApiCaller
            val mutableData = MutableLiveData<ApiResponse<ManageLinkModel>>()

            // ownerId comes before objId here, the same order that updateManageLink uses.
            val call = ApiClientFactory.createApi().getCurrentManageLink(ownerId,objId)
            apiCaller.enqueue(call, mutableData)
            return mutableData
    }


    /**
     * One page of the version history; the LiveData carries the list, or null when the call fails
     * or the answer holds no data.
     */
    fun getFileFolderHistory(objtId: String, onpstId: String, limit: String, offset: String): LiveData<List<DriveItemVersionHistory>?> {
        val mutableData = MutableLiveData<ApiResponse<ArrayList<DriveItemVersionHistory>?>>()
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().getFileFolderHistory(objtId, onpstId, limit, offset), mutableData)
        // Transformations.map gives a LiveData that follows mutableData and emits only
        // response?.data, so observers never see the ApiResponse wrapper. The source is observed
        // only while the mapped LiveData has active observers.
        return Transformations.map(mutableData) { response -> response?.data }
    }

    fun getRequestDetails(driveRequestId: String): LiveData<ApiResponse<RequestDataResponse?>> {
        val mutableData = MutableLiveData<ApiResponse<RequestDataResponse?>>()
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().getRequestDetails(driveRequestId), mutableData)
        return mutableData
    }

    @Suppress("UNCHECKED_CAST")
    fun getUsers(userIds: String, options: Map<String, String>): LiveData<ApiResponse<ArrayList<UsersResponse?>?>> {
        val mutableData = MutableLiveData<ApiResponse<ArrayList<UsersResponse?>?>>()
        // Kotlin's Map key type is invariant, so this unchecked cast is needed to fit a signature
        // with nullable keys and values. The same map object is passed on, not a copy.
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().getUsers(userIds, options as Map<String?, String?>), mutableData)
        return mutableData
    }

    fun confirmCancelRequestPermission(driveRequestId: String): LiveData<ApiResponse<DriveRequest>>{
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<DriveRequest>>()

        val call = ApiClientFactory.createApi().confirmCancelRequestPermission(driveRequestId)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Get folder contents from API; workgroup folders use the unauthorized folder detail call
     */
    fun getFolderDetails(
        folderId: Any,
        size: String,
        sortOrder: String,
        sortField: String,
        optsId: Any,
        searchAfter: String,
        fromData:String
    ): LiveData<ApiResponse<DriveItems>> {
        // Declared lateinit because the if below assigns it; both branches do, so enqueue never
        // reads it unset.
        lateinit var call:Call<ApiResponse<DriveItems>>
        val apiCaller = DriveSearchApiCaller
          val mutableData = MutableLiveData<ApiResponse<DriveItems>>()
        // Only the exact string "workgroup" picks the unauthorized call; any other fromData,
        // including other casing, uses getFolderDetails.
        if(fromData=="workgroup"){
            // On this path folderId is not sent, and "workgroup" is passed as the last argument.
            call = ApiClientFactory.createApi().getUnAuthorizedFolderDetail(sortField,
                size,optsId,sortOrder,searchAfter,"workgroup") as Call<ApiResponse<DriveItems>>
        }else{
             call = ApiClientFactory.createApi().getFolderDetails(folderId, sortField,
                size,optsId,sortOrder,searchAfter)
        }
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Copy items to the destination folder
     * @param list Items to copy
     * @param destinationData Destination folder
     */
    fun copyFolder(
        list: ArrayList<Drive>,
        destinationData: DestFolder
    ): LiveData<ApiResponse<CopyMoveData>> {
        val mutableData = MutableLiveData<ApiResponse<CopyMoveData>>()
        val requestPojo = CopyRequestPojo(destinationData,list)
        val call = ApiClientFactory.createApi().copyFolder(
            requestPojo
        )
        // This does not go through DriveSearchApiCaller. mutableData is handed only to
        // CopyMoveCallback, so it alone can set the result.
        call.enqueue(CopyMoveCallback(mutableData))

        return mutableData
    }

    /**
     * Get maxNonComplianceWords from API
     */
    /** One file or folder's info, with its common info and share targets. */
    fun getFileFolderInfo(objectId: String?, onpstId: String?): LiveData<ApiResponse<FileFolderInfo?>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<FileFolderInfo?>>()
        // A null objectId or onpstId is replaced by an empty string before sending. The two
        // leading true arguments are the same on every call.
        val call = ApiClientFactory.createApi().getFileFolderInfo(true, true, objectId ?: "", onpstId ?: "")
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    fun getMaxNonComplianceWords(): LiveData<ApiResponse<String>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<String>>()
        val call = ApiClientFactory.createApi().getMaxNonComplianceWords()

        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Get one page of the recycle bin's items from API, 20 at a time; a null searchAfter is left
     * out of the query
     */
    fun getRecyleWordExpirationItemList(
        searchAfter: String?,
        sortOrder: String,
        sortField: String,
        category: String,
        trackTotal: Boolean
    ): LiveData<ApiResponse<DriveItems>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<DriveItems>>()
        // searchAfter comes first here, unlike getDriveItemsList where the token is near the end;
        // trackTotal is forwarded as given, and the page size is fixed at 20.
        val call = ApiClientFactory.createApi().getRecyleViewItemList(
            searchAfter, "20", sortOrder, sortField, category, trackTotal
        )
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Get one page of a recycle bin folder's items from API
     */
    fun getRecycleViewFolderList(onpstId: String, recycleMap: Map<String, Any?>): LiveData<ApiResponse<RecylebinItem>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<RecylebinItem>>()
        @Suppress("UNCHECKED_CAST")
        val call = ApiClientFactory.createApi().getRecycleViewFolderList(onpstId, recycleMap as Map<String?, Any?>)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Delete Recycle Bin from API
     */
    fun deleteRecycleBin(deleteJsonArray: JsonArray): LiveData<ApiResponse<Boolean>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Boolean>>()
        // The array is sent as the caller built it; nothing here adds to it or checks its
        // contents.
        val call = ApiClientFactory.createApi().deleteRecycleBin(deleteJsonArray)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Delete Drive from API
     */
    fun deleteFolder(objectid: ArrayList<DeleteDrive>): LiveData<ApiResponse<Boolean>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Boolean>>()
        val call = ApiClientFactory.createApi().deleteFolder(objectid)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }


    /**
     * Restore Files from API
     */
    fun restoreFiles(objIdRecycleBin: String,deleteFrom:String?): LiveData<ApiResponse<RestoreModel>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<RestoreModel>>()
        // deleteFrom may be null and is forwarded as is, next to the recycle-bin id.
        val call = ApiClientFactory.createApi().restoreFiles(objIdRecycleBin,deleteFrom)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }


    /**
     * Remove my access to a shared item
     */
    fun removeMyAccess(shareData: ShareData): LiveData<ApiResponse<Any>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Any>>()
        // The answer type is Any, so observers get whatever the converter produces and must not
        // rely on a particular data shape.
        val call = ApiClientFactory.createApi().removeMyAccess(shareData)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Update the permission of a managed link
     */
    fun updateManageLink(
        ownerId: String, objId:String,
        permission: String
    ): LiveData<ApiResponse<Any>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Any>>()
        // permission is forwarded unchanged; nothing here checks its value.
        val call = ApiClientFactory.createApi().updateManageLinkData(ownerId,objId,permission)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    /**
     * Create a workgroup
     */
    /** Whether a workgroup creation request goes to the system (CREATE_WORKGROUP request/system). */
    fun requestSystem(): LiveData<ApiResponse<String?>> {
        val mutableData = MutableLiveData<ApiResponse<String?>>()
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().requestSystem(), mutableData)
        return mutableData
    }

    /** The approvers a workgroup creation request can be sent to. */
    fun getApprovers(): LiveData<ApiResponse<ArrayList<ApproverData?>?>> {
        val mutableData = MutableLiveData<ApiResponse<ArrayList<ApproverData?>?>>()
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().approver(), mutableData)
        return mutableData
    }

    /** Whether creating a workgroup needs an approver. */
    fun approverUseYn(): LiveData<ApiResponse<CreateApproverUseYnData?>> {
        val mutableData = MutableLiveData<ApiResponse<CreateApproverUseYnData?>>()
        DriveSearchApiCaller.enqueue(ApiClientFactory.createApi().workgroupCrtApproveUseYn(), mutableData)
        return mutableData
    }

    fun createWorkGroup(data: CreateWrkGrpRequest): LiveData<ApiResponse<CreateWrkGpResData>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<CreateWrkGpResData>>()
        // The request is sent as given. The approverUseYn and getApprovers results are separate
        // calls, and this method does not check them.
        val call = ApiClientFactory.createApi().createWorkGrp(data)

        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    fun addRecentSearch(folderId: String, onpstId: String):
            LiveData<ApiResponse<Boolean>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Boolean>>()
        // Only onpstId is set on the request body; folderId travels as a separate argument to
        // addRecentSearch.
        val recentSearchItem  = RecentSearchItem()
        recentSearchItem.onpstId = onpstId
        val call = ApiClientFactory.createApi().addRecentSearch(recentSearchItem,folderId)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

    fun sendChangeRetentionRequest(requestType:String,request: ChangeRetentionRequest):
            LiveData<ApiResponse<Boolean>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<Boolean>>()
        // uppercase uses Locale.ROOT, so the sent value does not vary with the device's locale.
        val call = ApiClientFactory.createApi().sendChangeRetentionRequest(requestType.uppercase(Locale.ROOT),request)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }
    fun sendChgRetentionReqWrkGrpFolder(requestType:String,wrkGrpreq: ChangeRetReqWrkgrpFolder):
            LiveData<ApiResponse<JsonObject>> {
        val apiCaller = DriveSearchApiCaller
        val mutableData = MutableLiveData<ApiResponse<JsonObject>>()
        // Uses the same locale-independent uppercasing as sendChangeRetentionRequest.
        val call = ApiClientFactory.createApi().sendChgRetentionReqWrkGrpFolder(requestType.uppercase(Locale.ROOT),wrkGrpreq)
        apiCaller.enqueue(call, mutableData)
        return mutableData
    }

}
