package com.lansabex.brity.drive.data.manage

import com.lansabex.brity.drive.data.common.RequestTargetUserModel
import java.io.Serializable

/**
 * packageName    :    com.lansabex.brity.drive.data.manage
 * fileName       :    ManageRequestModel
 * description    :    요청 데이터 모델
 */

data class ManageRequestModel (
    var reqId        : String? = null
    ,var reqLstId    : String? = null
    ,var reqLstNm    : String? = null
    ,var reqContent  : String? = null
    ,var reqTgtUserId: String? = null
    ,var reqTgtUserNm: String? = null
    ,var reqRsn      : String? = null
    ,var reqStatCd   : String? = null
    ,var reqStatCdNm : String? = null
    ,var tenantId    : String? = null
    ,var regDt       : String? = null
    ,var regUserId   : String? = null
    ,var regUserNm   : String? = null
    ,var chgDt       : String? = null
    ,var chgUserId   : String? = null

    ,var reqConfmTpCd           : String? = null

    // view type
    ,var viewType           : Int = 1

    ,var checked               : Boolean = false

    ,var reqTgtUser : ArrayList<RequestTargetUserModel> = ArrayList()

    ,var  isMultiSelectEnabled   : Boolean = false

):Serializable
