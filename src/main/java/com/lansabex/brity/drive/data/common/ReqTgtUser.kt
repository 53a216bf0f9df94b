/*
 * Immutable record of one user targeted by a request; every field is required except reqTgtUserId,
 * which defaults to null.
 */
package com.lansabex.brity.drive.data.common

data class ReqTgtUser(
    val confmStatCd: String,
    val reqId: String,
    val reqPathSectCd: String,
    val reqTgtUserCopNm: String,
    val reqTgtUserDeptNm: String,
    val reqTgtUserId: String? = null,
    val reqTgtUserNm: String,
    val reqTgtUserSno: Int,
    val tenantId: String
)
