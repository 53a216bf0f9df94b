/*
 * Declares the Retrofit contract the app uses to reach its server. Each method binds one HTTP verb
 * and route, plus its path, query, header and body values, to a Call whose payload is wrapped in
 * ApiResponse. Routes sit under the /auth, /drive and /common prefixes. They cover sign-in, OTP
 * and devices; folder listing, upload, copy, move and deletion; sharing and public links; requests
 * and approvals; help center, notifications and config lookups. No state lives here: Retrofit
 * generates the implementation, and each returned Call sends nothing until it is executed or
 * enqueued, and it can run only once. Several routes are bound by more than one method, with
 * different parameters or payload types, so one endpoint can be read into different models.
 */
package com.lansabex.brity.drive.network.base

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppInitInfo
import com.lansabex.brity.drive.data.common.AppTenant
import com.lansabex.brity.drive.data.common.Authority
import com.lansabex.brity.drive.data.common.CancelRequest
import com.lansabex.brity.drive.data.common.ChangeRetReqWrkgrpFolder
import com.lansabex.brity.drive.data.common.ChangeRetentionRequest
import com.lansabex.brity.drive.data.common.CheckTarget
import com.lansabex.brity.drive.data.common.CreateDrive
import com.lansabex.brity.drive.data.common.Device
import com.lansabex.brity.drive.data.common.DomainModel
import com.lansabex.brity.drive.data.common.DriveItem
import com.lansabex.brity.drive.data.common.DriveItemMetaData
import com.lansabex.brity.drive.data.common.DriveItemSize
import com.lansabex.brity.drive.data.common.DriveItems
import com.lansabex.brity.drive.data.common.DriveRequest
import com.lansabex.brity.drive.data.common.FrequentDrive
import com.lansabex.brity.drive.data.common.HelpCenter
import com.lansabex.brity.drive.data.common.MaxViewHistoryModel
import com.lansabex.brity.drive.data.common.OneToOneQuesModel
import com.lansabex.brity.drive.data.common.PathInfoData
import com.lansabex.brity.drive.data.common.PathResponse
import com.lansabex.brity.drive.data.common.PayloadMergeUpload
import com.lansabex.brity.drive.data.common.ReasonModel
import com.lansabex.brity.drive.data.common.RecentActivityData
import com.lansabex.brity.drive.data.common.RecentSearchItem
import com.lansabex.brity.drive.data.common.RecylebinItem
import com.lansabex.brity.drive.data.common.RequestDataResponse
import com.lansabex.brity.drive.data.common.RestoreModel
import com.lansabex.brity.drive.data.common.SearchResult
import com.lansabex.brity.drive.data.common.ShareData
import com.lansabex.brity.drive.data.common.SharedWithData
import com.lansabex.brity.drive.data.common.Token
import com.lansabex.brity.drive.data.common.TokenStatus
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.common.UsersResponse
import com.lansabex.brity.drive.data.copymove.CopyLinkRequest
import com.lansabex.brity.drive.data.copymove.CopyLinkRequestModel
import com.lansabex.brity.drive.data.copymove.CopyMoveData
import com.lansabex.brity.drive.data.copymove.CopyRequestPojo
import com.lansabex.brity.drive.data.copymove.MoveDrive
import com.lansabex.brity.drive.data.drive.DeleteDrive
import com.lansabex.brity.drive.data.drive.DriveAvailability
import com.lansabex.brity.drive.data.drive.DriveItemVersionHistory
import com.lansabex.brity.drive.data.drive.ViewerFile
import com.lansabex.brity.drive.data.file.FileFolderInfo
import com.lansabex.brity.drive.data.findPwd.Data
import com.lansabex.brity.drive.data.lock.DriveItemPublicLink
import com.lansabex.brity.drive.data.lock.DriveNewPublicLink
import com.lansabex.brity.drive.data.lock.DrivePublicLinkConfig
import com.lansabex.brity.drive.data.manage.ManageLinkModel
import com.lansabex.brity.drive.data.manage.ManageRequestApproveReject
import com.lansabex.brity.drive.data.manage.ManageRequestModel
import com.lansabex.brity.drive.data.notification.NotificationViews
import com.lansabex.brity.drive.data.notification.PushNotificationItem
import com.lansabex.brity.drive.data.notification.PushNotificationRequest
import com.lansabex.brity.drive.data.policy.MyFilePolicyReqest
import com.lansabex.brity.drive.data.policy.PrivacyData
import com.lansabex.brity.drive.data.policy.SysConfigData
import com.lansabex.brity.drive.data.policy.TermsAndConditionData
import com.lansabex.brity.drive.data.share.ContentUsagesModel
import com.lansabex.brity.drive.data.upload.MetaDataRequestBody
import com.lansabex.brity.drive.data.upload.UpdateDataModel
import com.lansabex.brity.drive.data.upload.UploadDriveMetaData
import com.lansabex.brity.drive.data.uploadProfilePiocture.UploadProfilePic
import com.lansabex.brity.drive.fragment.accesshistory.AccessHistoryItem
import com.lansabex.brity.drive.fragment.accesshistory.AccessTypeModel
import com.lansabex.brity.drive.fragment.addRegisterPartner.PartnerApproverModelUser
import com.lansabex.brity.drive.fragment.addRegisterPartner.ProcessPayLoad
import com.lansabex.brity.drive.fragment.addRegisterPartner.RegisterPartnerModelResponse
import com.lansabex.brity.drive.fragment.addRegisterPartner.SearchDepartmentItem
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerItem
import com.lansabex.brity.drive.fragment.changeowner.ChangeOwnerPayload
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateApproverUseYnData
import com.lansabex.brity.drive.fragment.createworkgroup.model.CreateWrkGrpRequest
import com.lansabex.brity.drive.fragment.createworkgroup.model.approver.ApproverData
import com.lansabex.brity.drive.fragment.createworkgroup.model.createWorkGroup.CreateWrkGpResData
import com.lansabex.brity.drive.fragment.createworkgroup.model.isCreateIconVisible.CreateIconVisibleData
import com.lansabex.brity.drive.fragment.helpcenter.Faq
import com.lansabex.brity.drive.fragment.helpcenter.FaqFilterName
import com.lansabex.brity.drive.fragment.helpcenter.FaqListModel
import com.lansabex.brity.drive.fragment.helpcenter.NoticeDataItem
import com.lansabex.brity.drive.fragment.helpcenter.NoticeDetailItem
import com.lansabex.brity.drive.vmrepo.viewmodel.usageinformation.UsageInfoModel

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every method returns a Call, never a result. Where a return type is marked nullable, the
 * generated proxy still hands back a Call, so the mark only forces null checks at call sites.
 */
interface EfssRestApi {
    /**
     * Declared with no members. In the shown code it exists only as EfssRestApi.Companion, a
     * receiver that extension functions can be attached to.
     */
    companion object

    /**
     * Posts the caller's string map as the JSON body. The map's keys are not constrained here, so
     * the server alone decides which entries are required.
     */
    @POST("/auth/v1/auth/token")
    fun getToken(@Body data: HashMap<String, String>): Call<ApiResponse<Token>>

    /**
     * Shares the token path with getToken and adds /status. Its body is a map of boolean flags
     * rather than strings.
     */
    @POST("/auth/v1/auth/token/status")
    fun changeDevice(@Body params: HashMap<String, Boolean>): Call<ApiResponse<TokenStatus>>

    /**
     * Uses the same path as getToken, with DELETE and no body. The payload is left as Any, so
     * callers can only test success, not read typed data.
     */
    @DELETE("/auth/v1/auth/token")
    fun logout(): Call<ApiResponse<Any>>

    /**
     * deviceId fills the {deviceId} segment and is URL-encoded by Retrofit. deRegisterDevice later
     * removes notiKeys under this same device path.
     */
    @POST("/auth/v1/devices/{deviceId}")
    fun sendRegistrationId(@Path("deviceId") deviceId: String, @Body params: HashMap<String, String>): Call<ApiResponse<Device>>

    /**
     * The one-time code is requested by GET with otpType in the query, and validateOTP checks it
     * on the same route by POST.
     */
    @GET("/auth/v1/knox/otp")
    fun sendOrResendOTP(@Query("otpType") otpTypeVal: String): Call<ApiResponse<Any>>

    @POST("/auth/v1/knox/otp")
    fun validateOTP(@Body otpKey: HashMap<String, String>): Call<ApiResponse<Any>>

    /**
     * Each nullable argument that is null is dropped from the URL entirely, not sent empty, so
     * callers can omit any of the four fields.
     */
    @GET("/auth/v1/otp")
    fun sendOrResendOtpForFindPwd(@Query("username") username: String?, @Query("tenantId") tenantId: String?, @Query("useremail") useremail: String?, @Query("langCd") langCd: String?): Call<ApiResponse<Data>>

    /**
     * The payload type is fully qualified because another Data class is already imported for
     * sendOrResendOtpForFindPwd, and the two share that simple name.
     */
    @POST("/auth/v1/otp")
    fun validateOTPfindPwd(@Body otpKey: HashMap<String, String>): Call<ApiResponse<com.lansabex.brity.drive.data.verifyFinPwdOTP.Data>>

    /**
     * keyword is bound to the objtNm query, not to a field named keyword. objtNm and
     * expirationUsedRecentlyCodes are non-null and always sent; every other query is omitted when
     * null. getUnAuthorizedFolderDetail and getRecyleViewItemList bind other query subsets to this
     * same GET route.
     */
    @GET("/drive/v1/folders")
    fun driveItemsList(@Query("size") size: String?, @Query("sortOrder") sortOrder: String?, @Query("sortField") sortField: String?, @Query("category") category: String?, @Query("objtNm") keyword: String, @Query("expirationUsedRecentlyCodes") expirationUsedRecentlyCodes: String, @Query("expirationDateFrom") expirationDateFrom: String?, @Query(
            "expirationDateTo") expirationDateTo: String?, @Query("searchAfter") searchAfter: String?, @Query(
            "expirationRequestStateCodes") expirationRequestStateCode: String?, @Query("complianceRequestStateCodes") complianceRequestStateCode: String?): Call<ApiResponse<DriveItems?>>

    /**
     * PUT on the OTP route that the two find-password calls above use with GET and POST. The body
     * is a free string map.
     */
    @PUT("/auth/v1/otp")
    fun passwordRangefinderPwd(@Body otpKey: HashMap<String, String>): Call<ApiResponse<Any>>

    /**
     * The Kotlin parameter evtSectCd is sent as the objtId query; the annotation, not the name,
     * decides the key. Both booleans are always sent as true or false text.
     */
    @GET("/drive/v1/objt/objtInfo")
    fun getFileFolderInfo(@Query("isIncludeComInfo") isIncludeComInfo: Boolean, @Query("isIncludeShareTarget") isIncludeShareTarget: Boolean, @Query("objtId") evtSectCd: String, @Query(
            "onpstId") onpstid: String): Call<ApiResponse<FileFolderInfo?>>

    /**
     * Takes no arguments. The policy scope is fixed in the path as U.
     */
    @GET("/drive/v1/policy/U/info")
    fun getFileFolderAuthority(): Call<ApiResponse<Authority?>>

    /**
     * folderId is typed Any?, and Retrofit turns it into text with its string converter. A null
     * here fails when the request is built, because path values may not be null. A null optsid is
     * simply left out of the query.
     */
    @GET("/drive/v1/folders/{folderId}")
    fun getFolderDetails(@Path("folderId") folderId: Any?, @Query("sortField") sortField: String, @Query(
            "size") size: String, @Query(
            "onpstId") optsid: Any?, @Query("sortOrder") sortOrder:
                         String, @Query("searchAfter") searchAfter: String): Call<ApiResponse<DriveItems>>

    /**
     * Same GET route as getFolderDetails. The parameter named keyword is sent as objtSectCd, and
     * any null argument except folderId is omitted.
     */
    @GET("/drive/v1/folders/{folderId}")
    fun searchLocationList(@Path("folderId") folderId: String?, @Query("size") size: String?, @Query("sortOrder") sortOrder: String?, @Query("sortField") sortField: String?, @Query(
            "category") category: String?, @Query("onpstId") onPstId: String?, @Query("objtSectCd") keyword: String?): Call<ApiResponse<DriveItems?>?>

    /**
     * folderId is declared nullable, but as a path value it must be non-null at call time or
     * building the request throws.
     */
    @GET("/drive/v1/folder/total-size/{folderId}")
    fun getFolderSize(@Path("folderId") folderId: String?): Call<ApiResponse<DriveItemSize?>?>

    @GET("/drive/v1/folders/personal/prefer")
    fun getFrequentFolderList(): Call<ApiResponse<DriveItems?>?>

    /**
     * The CreateDrive body goes through the configured converter. On success the server returns
     * the new folder as FileFolderInfo.
     */
    @POST("/drive/v1/folder")
    fun createFolder(@Body name: CreateDrive): Call<ApiResponse<FileFolderInfo>>

    /**
     * A raw RequestBody is sent as-is, bypassing the converter. The hmac header is a non-null
     * String, so it is always attached.
     */
    @POST("/drive/v1/upload/multipart/profile")
    fun uploadProfile(@Body body: RequestBody, @Header("hmac") hmac: String): Call<ApiResponse<UploadProfilePic>>

    /**
     * Without a leading slash, this path resolves against the base URL's path, whereas
     * slash-prefixed routes resolve from the host root. A null userPhotoFilePathVal drops that
     * query.
     */
    @PUT("auth/v1/users/{userId}/photo")
    fun putProfileImage(@Path("userId") userId: String?, @Query("userPhotoFilePathVal") userPhotoFilePathVal: String?): Call<ApiResponse<String>>

    /**
     * Both path values are URL-encoded into the segment, while the ;jsessionid= part of the
     * template stays literal. The range, size, length, type and hmac headers are all
     * caller-supplied text, so the caller must keep X-Upload-Range, X-File-Size and Content-Length
     * consistent with the body it passes.
     */
    @POST("/drive/v1/upload/file/{phyFileId};jsessionid={jsessionid}")
    fun uploadFileToServer(@Path("phyFileId") phyFileId: String,
                           @Path("jsessionid") jsessionid: String,
                           @Body body: RequestBody,
                           @Header("Content-Type") contentType: String,
                           @Header("X-Upload-Range") uploadRange: String,
                           @Header("hmac") hmac: String,
                           @Header("Accept") accept: String,
                           @Header("Content-Length") contentLength: String,
                           @Header("X-File-Size") fileSize: String): Call<ApiResponse<DriveItemMetaData>>

    /**
     * Same route, headers, parameter order and payload type as uploadFileToServer. The two
     * bindings differ only by name.
     */
    @POST("/drive/v1/upload/file/{phyFileId};jsessionid={jsessionid}")
    fun uploadFileToServerBrity(@Path("phyFileId") phyFileId: String,
                                @Path("jsessionid") jsessionid: String,
                                @Body body: RequestBody,
                                @Header("Content-Type") contentType: String,
                                @Header("X-Upload-Range") uploadRange: String,
                                @Header("hmac") hmac: String,
                                @Header("Accept") accept: String,
                                @Header("Content-Length") contentLength: String,
                                @Header("X-File-Size") fileSize: String): Call<ApiResponse<DriveItemMetaData>>

    /**
     * Posts the metadata body to /upload/metadata. setMetaDataForUploadLog reaches the /mobilelog
     * sub-route with a different body type but the same payload type.
     */
    @POST("/drive/v1/upload/metadata")
    fun setMetaData(@Body metadata: MetaDataRequestBody): Call<ApiResponse<DriveItemMetaData>>

    @POST("/drive/v1/upload/metadata/mobilelog")
    fun setMetaDataForUploadLog(@Body metadata: UploadDriveMetaData): Call<ApiResponse<DriveItemMetaData>>

    /**
     * The Kotlin parameter objtId fills the {moveTargetId} segment.
     */
    @GET("/drive/v1/link/{moveTargetId}")
    fun getFolderAvailability(@Path("moveTargetId") objtId: String): Call<ApiResponse<DriveAvailability>>

    /**
     * The payload is untyped Any, so callers get a generic converted structure rather than a
     * model.
     */
    @GET("/drive/v1/upload-config")
    fun uploadConfig(): Call<ApiResponse<Any>>

    /**
     * Relative path, unlike getPushNotificationList, which reads the same settings from an
     * absolute path. The list body carries the new settings.
     */
    @PUT("auth/v1/configs/user/notification")
    fun offPushNotification(@Body body: List<PushNotificationRequest>): Call<ApiResponse<Boolean>>

    /**
     * configTarget=MOBILE is fixed in the route, so this method adds no query values of its own.
     */
    @GET("/auth/v1/configs/user/notification?configTarget=MOBILE")
    fun getPushNotificationList(): Call<ApiResponse<ArrayList<PushNotificationItem>>>

    /**
     * Rename is a POST that carries all three values in the query and sends no body. All three are
     * non-null, so each is always sent.
     */
    @POST("/drive/v1/objt/name")
    fun renameFolder(@Query("name") name: String, @Query("onpstId") onpstId: String, @Query(
            "objtId") objtId: String): Call<ApiResponse<String>>

    /**
     * Together with the next two methods, this PATCHes the same delete-stat path with a different
     * last segment: temporary here, normal in restoreChildrenCount, permanent in deleteRecycleBin.
     */
    @PATCH("/drive/v1/objtList/delete-stat/temporary")
    fun deleteFolder(@Body objtlist: ArrayList<DeleteDrive>): Call<ApiResponse<Boolean>>

    /**
     * Sets the listed items back to the normal delete state. The body is a raw JsonArray built by
     * the caller.
     */
    @PATCH("/drive/v1/objtList/delete-stat/normal")
    fun restoreChildrenCount(@Body selectedFolder: JsonArray): Call<ApiResponse<Boolean>>

    /**
     * Permanent stage of the delete-stat trio; it also takes a caller-built JsonArray.
     */
    @PATCH("/drive/v1/objtList/delete-stat/permanent")
    fun deleteRecycleBin(@Body deleteJsonArray: JsonArray): Call<ApiResponse<Boolean>>

    /**
     * Despite the name, this is a GET that reads one object by objtId and onpstId. Either value is
     * dropped from the query when null.
     */
    @GET("/drive/v1/objt")
    fun restoreFiles(@Query("objtId") objtId: String?, @Query("onpstId") onpstid: String?): Call<ApiResponse<RestoreModel?>>

    /**
     * The payload is a bare Int count.
     */
    @GET("/common/v1/notification/unreadCount")
    fun getUnreadCount(): Call<ApiResponse<Int>>

    /**
     * postRemoveTag mirrors this call on /tag-remove with the same three query values.
     */
    @POST("/drive/v1/objt/tag")
    fun postAddTag(@Query("objtId") objtid: String, @Query("onpstId") onpstid: String, @Query(
            "tag") tag: String): Call<ApiResponse<String>>

    @POST("/drive/v1/objt/tag-remove")
    fun postRemoveTag(@Query("objtId") objtid: String, @Query("onpstId") onpstid: String, @Query(
            "tag") tag: String): Call<ApiResponse<String>>

    /**
     * Takes no arguments; the server decides which items count as recent.
     */
    @GET("/drive/v1/folders/personal/used")
    fun getRecentFiles(): Call<ApiResponse<DriveItems>>

    /**
     * The fixed query string (action=get, withChildrenCount=false, withConfig=false) travels with
     * the policy body. setFavorite posts to the same path with withChildrenCount=true.
     */
    @POST("/drive/v1/folders?action=get&reqType=&withChildrenCount=false&withConfig=false")
    fun getMyFilePolicy(@Body myFilePolicyReqest: MyFilePolicyReqest): Call<ApiResponse<PathResponse>>

    /**
     * Reads the single config entry named in the path and maps it to MaxViewHistoryModel.
     */
    @GET("/common/v1/configs/cfg/EFL_COM_PERMANENTLY_DELETE_DAY")
    fun getNDaysHistory(): Call<ApiResponse<MaxViewHistoryModel?>?>

    /**
     * Another binding of GET /drive/v1/folders, with no folder id. optsid is Any? and is omitted
     * when null.
     */
    @GET("/drive/v1/folders")
    fun getUnAuthorizedFolderDetail(@Query("sortField") sortField: String, @Query(
            "size") size: String, @Query(
            "onpstId") optsid: Any?, @Query("sortOrder") sortOrder:
                                    String, @Query("searchAfter") searchAfter: String, @Query(
            "category") category: String): Call<ApiResponse<DriveItems?>?>

    @GET("/drive/v1/recyclebin/{onpstId}")
    fun getRecycleViewFolderList(@Path("onpstId") onpstid: String, @QueryMap recycleMap: Map<String?, @JvmSuppressWildcards Any?>?): Call<ApiResponse<RecylebinItem?>?>

    /**
     * trackTotal is a non-null Boolean and is always sent. Only searchAfter is omitted when null.
     */
    @GET("/drive/v1/folders")
    fun getRecyleViewItemList(@Query("searchAfter") searchAfter: String?, @Query(
            "size") size: String, @Query("sortOrder") sortOrder: String, @Query("sortField") sortField: String, @Query("category") category: String, @Query("trackTotal") trackToral: Boolean): Call<ApiResponse<DriveItems?>?>

    /**
     * Relative path with a trailing slash. It resolves under the base URL's path, and the slash is
     * kept in the request.
     */
    @GET("common/v1/helpcenter/info/")
    fun getHelpCenterInfo(@Query("langCd") langCd: String?, @Query("tenantId") tenantId: String?): Call<ApiResponse<HelpCenter?>?>

    /**
     * termsId is non-null; getPrivacyList reads the literal privacy segment of this same terms
     * path.
     */
    @GET("common/v1/helpcenter/terms/{termsId}")
    fun getHelpCenterTerms(@Path("termsId") termsId: String): Call<ApiResponse<TermsAndConditionData?>?>

    /**
     * Same null-free map rule as getRecycleViewFolderList. The parameter name recycleMap carries
     * notice filters here.
     */
    @GET("/common/v1/helpcenter/anuc")
    fun getNoticeList(@QueryMap recycleMap: Map<String?, @JvmSuppressWildcards Any?>?): Call<ApiResponse<NoticeDataItem?>>

    @GET("/common/v1/helpcenter/anuc/{noticeId}")
    fun noticeDetail(@Path("noticeId") noticeId: String?): Call<ApiResponse<NoticeDetailItem>>

    /**
     * Same map handling as getNoticeList. The payload itself is nullable as well as the wrapper.
     */
    @GET("/common/v1/helpcenter/faq")
    fun getFaqList(@QueryMap recycleMap: Map<String?, @JvmSuppressWildcards Any?>?): Call<ApiResponse<FaqListModel?>?>

    @GET("/common/v1/helpcenter/faq/{faqId}")
    fun getFaqDetail(@Path("faqId") faqId: String?): Call<ApiResponse<Faq>>

    /**
     * The argument named faqId fills the {codes} segment, so callers pass a code group name, not
     * an FAQ id.
     */
    @GET("/common/v1/codes/{codes}")
    fun getFaqFilterName(@Path("codes") faqId: String?): Call<ApiResponse<ArrayList<FaqFilterName>>>

    @GET("common/v1/helpcenter/terms/privacy")
    fun getPrivacyList(@Query("limit") limit: String?): Call<ApiResponse<PrivacyData?>>

    /**
     * Uses the same ;jsessionid= matrix segment as uploadFileToServer, filled from the id
     * argument. It returns the same DriveItemMetaData payload type.
     */
    @POST("/drive/v1/upload/merge;jsessionid={jsessionid}")
    fun mergeUploadFile(@Path("jsessionid") id: String, @Body payloadMergeUpload: PayloadMergeUpload): Call<ApiResponse<DriveItemMetaData>>

    /**
     * objtId is the path value, so it must not be null. evtSectCd, searchAfter and size are
     * non-null and always sent, while onpstid is dropped when null.
     */
    @GET("/drive/v1/history/{objtId}")
    fun getRecent(@Path("objtId") objtId: String?, @Query(
            "evtSectCd") evtSectCd: String, @Query("onpstId") onpstid: String?, @Query("searchAfter") searchAfter: String, @Query(
            "size") size: String): Call<ApiResponse<ArrayList<RecentActivityData>>>

    /**
     * Relative path. Retrofit never returns null for this method, even though the return type
     * allows it.
     */
    @GET("auth/v1/configs/cfg")
    fun getSystemConfig(): Call<ApiResponse<ArrayList<SysConfigData?>?>?>?

    @POST("/drive/v1/link/url")
    fun getCopyLinkData(@Body copylink: List<CopyLinkRequestModel>): Call<ApiResponse<List<FileFolderInfo>>>

    /**
     * Both values are path segments; the link is keyed by owner first, then object.
     */
    @GET("/drive/v1/link/url/{ownerId}/{objId}")
    fun getCurrentManageLink(@Path("ownerId") ownerId: String, @Path(
            "objId") objId: String): Call<ApiResponse<ManageLinkModel?>?>

    /**
     * The new permission is a path segment, not a body. The PATCH has no body, and the payload is
     * ignored as Any?.
     */
    @PATCH("/drive/v1/link/url/{ownerId}/{objId}/unaut-perm-cd/{permission}")
    fun updateManageLinkData(@Path("ownerId") ownerId: String, @Path(
            "objId") objId: String, @Path(
            "permission") permission: String): Call<ApiResponse<Any?>?>

    /**
     * All seven queries are nullable strings and are omitted when null. Paging is by page and
     * limit, not by cursor.
     */
    @GET("/common/v1/req")
    fun getManageRequestData(@Query("limit") limit: String?, @Query("page") page: String?, @Query("reloadYn") reloadYn: String?, @Query("reqListType") reqListType: String?, @Query(
            "reqType") reqType: String?, @Query("sortBy") sortBy: String?, @Query("sortOrder") sortOrder: String?): Call<ApiResponse<ArrayList<ManageRequestModel?>?>?>

    /**
     * /common/v1/req/process is also bound by both cancelSentRequest overloads and by
     * processPartnerFormData, each with its own body type.
     */
    @POST("/common/v1/req/process")
    fun getManageRequestApproveReject(@Body model: ManageRequestApproveReject?): Call<ApiResponse<Boolean?>?>

    /**
     * confirmCancelRequestPermission binds this exact route and reads the response as DriveRequest
     * instead of RequestDataResponse.
     */
    @GET("/common/v1/req/{driveRequestId}")
    fun getRequestDetails(@Path("driveRequestId") driveRequestId: String?): Call<ApiResponse<RequestDataResponse?>?>

    @GET("/common/v1/req/{driveRequestId}")
    fun confirmCancelRequestPermission(@Path("driveRequestId") driveRequestId: String?): Call<ApiResponse<DriveRequest?>?>

    /**
     * Same PUT route as addDeleteFrequentFolder. This one sends a hand-built JsonArray and reads a
     * String payload; the other sends typed items and reads a Boolean.
     */
    @PUT("/drive/v1/folders/personal/prefer/bulk")
    fun hitBulk(@Body favArray: JsonArray?): Call<ApiResponse<String?>?>

    @PUT("/drive/v1/folders/personal/prefer/bulk")
    fun addDeleteFrequentFolder(@Body body: ArrayList<FrequentDrive?>?): Call<ApiResponse<Boolean?>?>

    /**
     * Map<String?, String?> needs no wildcard suppression because String is final. A null key or
     * value is still rejected by Retrofit.
     */
    @GET("/drive/v1/search/integrated")
    fun integratedSearch(@QueryMap options: Map<String?, String?>?): Call<ApiResponse<SearchResult?>?>

    /**
     * objtId is non-null here, unlike most other object lookups in this interface.
     */
    @GET("/drive/v1/shares/{objtId}")
    fun getSharedWithData(@Path("objtId") objtId: String): Call<ApiResponse<SharedWithData?>?>

    /**
     * removeMyAccess sends the same ShareData body to /shares/remove.
     */
    @POST("/drive/v1/shares")
    fun sendShareWithData(@Body data: ShareData?): Call<ApiResponse<Any?>?>

    /**
     * Posts to the folders get route with withChildrenCount=true and reads back a single
     * DriveItem, not a DriveItems list.
     */
    @POST("/drive/v1/folders?action=get&reqType=&withChildrenCount=true&withConfig=false")
    fun setFavorite(@Body favArray: JsonArray?): Call<ApiResponse<DriveItem?>?>

    /**
     * copyFolder posts to /copy and reads the same CopyMoveData payload.
     */
    @POST("/drive/v1/move")
    fun moveFolder(@Body arrayCopy: MoveDrive?): Call<ApiResponse<CopyMoveData>>

    /**
     * This overload and the next share one route and differ only in parameter type. Kotlin picks
     * one by argument type, so passing null literally is ambiguous without a cast.
     */
    @POST("/common/v1/req/process")
    fun cancelSentRequest(@Body model: CancelRequest?): Call<ApiResponse<Boolean?>?>

    /**
     * Accepts a raw JsonObject for bodies that callers assemble by hand.
     */
    @POST("/common/v1/req/process")
    fun cancelSentRequest(@Body model: JsonObject?): Call<ApiResponse<Boolean?>?>

    /**
     * The link id is a path value and must be non-null at call time. The three version and object
     * queries are dropped when null.
     */
    @DELETE("/drive/v1/out-link/{outlink}")
    fun deletePublicLink(@Path("outlink") outlink: String?, @Query("outLinkFileVerSno") outLinkFileVerSno: String?, @Query("outLinkObjtId") outLinkObjtId: String?, @Query("outLinkOnpstId") outLinkOnpstId: String?): Call<ApiResponse<String?>?>

    /**
     * Despite the name, this only reads link configuration by GET; savePublicLink performs the
     * creation.
     */
    @GET("/drive/v1/out-link/configs")
    fun createPublicLinkConfig(): Call<ApiResponse<DrivePublicLinkConfig?>?>

    /**
     * Lists the public links owned for one object. limit is optional.
     */
    @GET("/drive/v1/out-link/own/{outLinkObjtId}")
    fun createPublicLinkLimitList(@Path("outLinkObjtId") outLinkObjtId: String, @Query("limit") limit: String?): Call<ApiResponse<ArrayList<DriveItemPublicLink?>?>?>

    @POST("/drive/v1/out-link")
    fun savePublicLink(@Body data: DriveNewPublicLink?): Call<ApiResponse<String?>?>

    /**
     * Takes a CopyRequestPojo, whereas moveFolder takes a MoveDrive. Both read CopyMoveData.
     */
    @POST("/drive/v1/copy")
    fun copyFolder(@Body arrayCopy: CopyRequestPojo?): Call<ApiResponse<CopyMoveData>>

    /**
     * Relative path. The payload is left as a raw JsonObject for the caller to inspect.
     */
    @POST("common/v1/req/status/target")
    fun checkTarget(@Body checkBody: CheckTarget?): Call<ApiResponse<JsonObject?>?>

    @GET("/drive/v1/file-download/exp-path-name/{rootFolderId}")
    fun getPathInfo(@Path("rootFolderId") rootFolderId: String?): Call<ApiResponse<ArrayList<PathInfoData?>?>?>

    /**
     * All three values are non-null, so every request names an exact file version.
     */
    @GET("/drive/v1/viewer/{objtId}/viewer-info")
    fun convertPdfFile(@Path("objtId") objtId: String, @Query(
            "fileVerSno") fileVerSno: String, @Query(
            "onpstId") onpstid: String): Call<ApiResponse<ViewerFile>>

    /**
     * A null incomLinkUrl drops that query, leaving only the object id in the path.
     */
    @GET("/drive/v1/viewer/{objtId}/incomelink-viewer-info")
    fun convertLinkFile(@Path("objtId") objtId: String, @Query("incomLinkUrl") incomLinkUrl: String?): Call<ApiResponse<ViewerFile>>

    @POST("/drive/v1/shares/remove")
    fun removeMyAccess(@Body data: ShareData?): Call<ApiResponse<Any>>

    /**
     * EXPIRATION is fixed in the path; getReasonNonCpData reads the COMPLIANCE variant with the
     * same payload shape.
     */
    @GET("/drive/v1/file-lifecycle/EXPIRATION/request/reason")
    fun getReasonDataCall(): Call<ApiResponse<ArrayList<ReasonModel?>?>?>

    @GET("/drive/v1/file-lifecycle/COMPLIANCE/request/reason")
    fun getReasonNonCpData(): Call<ApiResponse<ArrayList<ReasonModel?>?>>

    @GET("/drive/v1/shares/config")
    fun getShareConfig(): Call<ApiResponse<Any?>?>

    /**
     * limit and offset are passed as strings, so numeric paging values are formatted by the
     * caller.
     */
    @GET("/drive/v1/file-version/{objtId}")
    fun getFileFolderHistory(@Path("objtId") objtId: String, @Query(
            "onpstId") onpstid: String, @Query("limit") limit: String, @Query("offset") offset: String): Call<ApiResponse<ArrayList<DriveItemVersionHistory?>?>?>

    @POST("/drive/v1/folders?action=get")
    fun getSingleItemData(@Query("withChildrenCount") withChildrenCount: Boolean, @Body objtlist: List<CopyLinkRequest?>?): Call<ApiResponse<DriveItems?>?>

    /**
     * Relative path. The method takes no arguments.
     */
    @GET("auth/v1/userHistory/login")
    fun accessHistory(): Call<ApiResponse<ArrayList<AccessHistoryItem?>?>?>?

    @GET("auth/v1/codes/{id}")
    fun accessType(@Path("id") codeId: String): Call<ApiResponse<ArrayList<AccessTypeModel?>?>?>?

    @PUT("/drive/v1/folders/personal/search-click/{objtId}")
    fun addRecentSearch(@Body value: RecentSearchItem?, @Path("objtId") id: String): Call<ApiResponse<Boolean?>?>

    /**
     * id is non-null and always sent. The result lists tenants.
     */
    @GET("/auth/v1/users/tenants")
    fun getCompanyNames(@Query("id") id: String): Call<ApiResponse<ArrayList<AppTenant?>?>?>?

    @GET("/drive/v1/folder/{type}/request/approver")
    fun getUserRequestDocumentAdminSystem(@Path("type") type: String): Call<ApiResponse<ArrayList<User>>>

    /**
     * getUserRequestDocumentAdminSystem reads approvers from the /folder/{type} family, and this
     * reads them from /file-lifecycle. A null category throws because it fills a path segment.
     */
    @GET("/drive/v1/file-lifecycle/{category}/request/approver")
    fun getDocumentAdministrators(@Path("category") category: String?, @Query("searchTgt") searchTgt: String?): Call<ApiResponse<ArrayList<User>>>

    /**
     * The String payload is nullable, so an empty system answer arrives as a null payload rather
     * than an error.
     */
    @GET("/drive/v1/file-lifecycle/{type}/request/system")
    fun getUserRequestSystem(@Path("type") type: String): Call<ApiResponse<String?>?>?

    @GET("/auth/v1/users/{userId}")
    fun getContentUsages(@Path("userId") id: String): Call<ApiResponse<ContentUsagesModel?>?>?

    @GET("/auth/v1/users")
    fun getUserData(@Query("userId") userId: String?): Call<ApiResponse<ArrayList<User?>?>?>?

    @GET("/auth/v1/users")
    fun getUsers(@Query("userId") userIds: String?, @QueryMap options: Map<String?, String?>?): Call<ApiResponse<ArrayList<UsersResponse?>?>?>

    /**
     * A null query is dropped, which sends the instant search with no query value at all.
     */
    @GET("/common/v1/search/instant")
    fun getAutoCompleteUserData(@Query("query") query: String?): Call<ApiResponse<ArrayList<User?>?>?>?

    @GET("/auth/v1/users")
    fun getTeamMemberList(@Query("deptId") deptId: String?): Call<ApiResponse<ArrayList<User?>?>?>?

    @GET("/auth/v1/depts/{deptId}/upper")
    fun getTeamUpperDeptData(@Path("deptId") deptId: String?): Call<ApiResponse<ArrayList<User?>?>?>?

    @GET("/drive/v1/folder/CREATE_WORKGROUP/request/approver")
    fun approver(): Call<ApiResponse<ArrayList<ApproverData?>?>?>?

    @GET("/drive/v1/folder/CREATE_WORKGROUP/request/system")
    fun requestSystem(): Call<ApiResponse<String?>?>?

    @POST("/drive/v1/folder/CREATE_WORKGROUP/request")
    fun createWorkGrp(@Body data: CreateWrkGrpRequest?): Call<ApiResponse<CreateWrkGpResData?>?>?

    @GET("/common/v1/configs/cfg/EFL_COM_WG_CREATE_USE_YN")
    fun isWorkGroupIconVisible(): Call<ApiResponse<CreateIconVisibleData?>?>?

    @GET("/common/v1/configs/cfg/EFL_COM_WG_CREATE_APPROVE_USE_YN")
    fun workgroupCrtApproveUseYn(): Call<ApiResponse<CreateApproverUseYnData?>?>?

    @POST("/drive/v1/file-lifecycle/{type}/request")
    fun sendChangeRetentionRequest(@Path("type") type: String?, @Body request: ChangeRetentionRequest?): Call<ApiResponse<Boolean?>?>

    /**
     * The folder variant of sendChangeRetentionRequest: it posts to /folder/{type}/request instead
     * of /file-lifecycle/{type}/request and reads raw JSON instead of a Boolean.
     */
    @POST("/drive/v1/folder/{type}/request")
    fun sendChgRetentionReqWrkGrpFolder(@Path("type") type: String?, @Body wrkGrpRequest: ChangeRetReqWrkgrpFolder?): Call<ApiResponse<JsonObject?>?>

    /**
     * Any null among the three arguments is simply omitted from the query.
     */
    @GET("/common/v1/app/version")
    fun updateMobileApp(@Query("appTypeCode") appTypeCode: String?, @Query("currentVersion") currentVersion: String?,
                        @Query("tenantId") tenantId: String?): Call<ApiResponse<UpdateDataModel?>?>?

    @DELETE("/auth/v1/devices/{deviceId}/notiKeys")
    fun deRegisterDevice(@Path("deviceId") deviceId: String, @QueryMap bodyParam: HashMap<String, String>): Call<ApiResponse<Any>>

    @GET("/common/v1/search/instant/user")
    fun instantSearchChangeOwner(@QueryMap changeOwnerMap: Map<String?, @JvmSuppressWildcards Any?>): Call<ApiResponse<ArrayList<ChangeOwnerItem?>?>?>

    /**
     * The payload is Any?, so callers get no typed result.
     */
    @POST("/drive/v1/move/auth")
    fun submitChangeOwner(@Body changeOwnerPayload: ChangeOwnerPayload): Call<ApiResponse<Any?>>

    /**
     * Reads the list that addRecentSearch writes to by PUT under the same path plus an object id.
     */
    @GET("/drive/v1/folders/personal/search-click")
    fun recentSearches(): Call<ApiResponse<SearchResult?>?>?

    @GET("/common/v1/cstd-policy/{tenantId}/user")
    fun contentUsageInformation(@Path("tenantId") userId: String): Call<ApiResponse<UsageInfoModel>>

    /**
     * Takes no arguments and reads the domain codes list.
     */
    @GET("/auth/v1/codes/domains")
    fun getDomainList(): Call<ApiResponse<ArrayList<DomainModel>>>

    /**
     * The argument named searchAfter is sent as the q query, not as a cursor.
     */
    @GET("/drive/v1/search/instant")
    fun instantSearch(@Query("q") searchAfter: String?): Call<ApiResponse<SearchResult?>?>?

    @GET("/common/v1/notification")
    fun getNotificationList(@QueryMap map: Map<String?, String?>): Call<ApiResponse<NotificationViews?>?>?

    @PUT("/common/v1/notification/all?allByClick=true")
    fun realAll(): Call<ApiResponse<Boolean?>?>?

    @PUT("/common/v1/notification")
    fun readSingle(@Body value: List<String>): Call<ApiResponse<Boolean?>?>?

    @GET("/auth/v1/application/initInfo")
    fun getAppInitInfo(
        @Query("appTypeCode") appTypeCode: String,
        @Query("currentVersion") currentVersion: String,
    ): Call<ApiResponse<AppInitInfo>>

    /**
     * The tenantId value is fixed in the route, so every call reads the same tenant's site-name
     * entry. Relative path.
     */
    @GET("auth/v1/configs/cfg/site-name?tenantId=10000")
    fun getAppType(): Call<ApiResponse<Any?>?>?

    @GET("/drive/v1/cdmdtct/maxCountWords")
    fun getMaxNonComplianceWords(): Call<ApiResponse<String?>?>

    /**
     * Relative path; the approver is derived server-side from the signed-in session, since no
     * arguments are sent.
     */
    @GET("auth/v1/user/approver")
    fun getPartnerApprover(): Call<ApiResponse<PartnerApproverModelUser>>

    /**
     * Null arguments are dropped from the query. The payload is a nullable String.
     */
    @GET("auth/v1/user/valid")
    fun validateEmail(@Query("tenantId") tenantId: String?, @Query("userLoginId") userLoginId: String?):
            Call<ApiResponse<String?>?>?

    @GET("auth/v1/depts")
    fun searchKeyDepartmentResult(
        @Query("tenantId") tenantId: String?,
        @Query("deptEngNmLike") deptEngNmLike: String?
    ): Call<ApiResponse<ArrayList<SearchDepartmentItem?>?>>

    /**
     * The tenant goes in the query, while the form entries go in the body as an untyped list.
     */
    @POST("auth/v1/users/subcontractors")
    fun postPartnerFormData(
        @Query("tenantId") tenantId: String?,
        @Body payLoadData: ArrayList<Any?>?
    ): Call<ApiResponse<RegisterPartnerModelResponse?>>

    /**
     * Same process route as the request approval and cancel calls, with a ProcessPayLoad body and
     * a String payload.
     */
    @POST("/common/v1/req/process")
    fun processPartnerFormData(@Body processPayLoad: ProcessPayLoad): Call<ApiResponse<String?>>

    /**
     * The raw attachment body bypasses the converter. Each of the two headers is omitted when its
     * value is null.
     */
    @POST("/common/v1/helpcenter/question/attachment")
    fun postOTOInqAttachmentMailAttachment(
        @Body reqBody: RequestBody,
        @Header("X-Upload-Ranged") uploadRange: String?,
        @Header("X-File-Size") fileSize: String?,
    ): Call<ApiResponse<String?>?>?

    @GET("/common/v1/helpcenter/question")
    fun getOTOHelpCenterQuestion(): Call<ApiResponse<OneToOneQuesModel?>?>?

    @GET("/drive/v1/link/{applink}")
    fun getAppLinkInfo(@Path("applink") applink: String?): Call<ApiResponse<Any?>?>

}
