/*
 * Mutable counterpart of ReqTgtUser in which every field is nullable, and it implements
 * Serializable so Java serialization can write it.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class RequestTargetUserModel(
    var reqId: String? = null,
    var reqTgtUserId: String? = null,
    var reqTgtUserNm: String? = null,
    var reqTgtUserDeptNm: String? = null,
    var reqTgtUserCopNm: String? = null,
    var reqTgtUserSno: String? = null,
    var reqPathSectCd: String? = null,
    var confmStatCd: String? = null,
    var tenantId: String? = null
): Serializable
