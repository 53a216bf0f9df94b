package com.lansabex.brity.drive.data.upload

/**
 * 메타데이터 관련 RequestBody
 */
data class MetaDataRequestBody(
    val fileSize: Long,
    val localFileName: String,
    val onpstFolderId: String? = "",
    val onpstId: String,
    val objtId: String? = "",
)
