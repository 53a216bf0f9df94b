/*
 * Pairs a folder's object ID with a request status code; either may be null.
 */
package com.lansabex.brity.drive.data.common

data class FolderRequestInfo(
    val objectID: String?,
    val reqStatCd: String?,
)
