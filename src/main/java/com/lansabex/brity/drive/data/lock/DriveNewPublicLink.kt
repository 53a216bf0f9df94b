/*
 * Carries the values for a new link, with the download limit and expiry held as nullable strings.
 */
package com.lansabex.brity.drive.data.lock

data class DriveNewPublicLink(
    val outLinkDownloadLmtCnt: String?,
    val outLinkExpireDt: String?,
    val outLinkFileVerSno: Int,
    val outLinkObjtId: String,
    val outLinkOnpstId: String,
    val outLinkPwd: String?
)
