/*
 * Holds one immutable record of ids, user and department names, status and type codes, an optional
 * reason and content, and a target count, scoped by tenantId; it only carries data.
 */
package com.lansabex.brity.drive.data.common

/**
 * Every nullable property defaults to null, while the non-null ones, such as chgUserId, reqId,
 * reqTgtCount and tenantId, have no default and must be passed.
 */
data class Req(
        val chgDt: String? = null,
        val chgUserId: String,
        val regDt: String? = null,
        val regUserId: String? = null,
        val reqConfmTpCd: String,
        val reqId: String,
        val reqLstId: String,
        val reqLstNm: String,
        val reqRsn: String? = null,
        val reqStatCd: String,
        val reqStatCdNm: String? = null,
        val reqContent: String? = null,
        val reqTgtCount: Int,
        val reqTgtUserCopNm: String? = null,
        val reqTgtUserDeptNm: String,
        val reqTgtUserId: String,
        val reqTgtUserNm: String? = null,
        val reqUserCopNm: String? = null,
        val reqUserDeptNm: String,
        val reqUserNm: String? = null,
        val tenantId: String
)
