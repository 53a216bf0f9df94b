/*
 * Bundles approverId, reason, reasonKey and fileIds; expiredDate and searchTgt may be null.
 */
package com.lansabex.brity.drive.data.common

data class ChangeRetentionRequest(
    val approverId: String,
    val expiredDate: String?,
    val fileIds: ArrayList<String>,
    val reason: String,
    val searchTgt: String?,
    val reasonKey: String
)
