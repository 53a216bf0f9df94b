/*
 * Holds an approver, a reason and onpstId; retentionDt and objtId may be null.
 */
package com.lansabex.brity.drive.data.common

data class ChangeRetReqWrkgrpFolder(
    val approverId: String,
    val retentionDt: String?,
    val onpstId: String,
    val objtId: String?,
    val reqRsn: String
)
