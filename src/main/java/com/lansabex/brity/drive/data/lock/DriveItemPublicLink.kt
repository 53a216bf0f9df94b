/*
 * Holds one public link record as an immutable value, and because it is Serializable an instance
 * can be written whole to Java object streams.
 */
package com.lansabex.brity.drive.data.lock

import java.io.Serializable

/**
 * Only the nullable properties may be left as null, so code that reads them must handle null.
 */
data class DriveItemPublicLink(
    val lastModDt: Double?,
    val lastModUserId: Int?,
    val outLinkDownloadCnt: Int,
    val outLinkDownloadExcessYn: String,
    val outLinkDownloadLmtCnt: Int?,
    val outLinkExpireDt: Long?,
    val outLinkExpiredYn: String,
    val outLinkFileNm: String?,
    val outLinkFileVerSno: Int,
    val outLinkId: String,
    val outLinkObjtId: String,
    val outLinkOnpstId: String?,
    val outLinkPwd: String,
    val outLinkRegDt: Long,
    val outLinkRegUserId: String,
    val outLinkStatCd: String,
    val outLinkUrl: String,
    val outLinkVal: String,
    val tenantId: String
) : Serializable
