/*
 * One node of a folder tree path, holding IDs, a name, codes and a tenant, all of them required.
 */
package com.lansabex.brity.drive.data.common

data class FolderTreePathResponse(
    val objtDelCd: String,
    val objtId: String,
    val objtNm: String,
    val objtSectCd: String,
    val onpstFolderId: String,
    val onpstId: String,
    val tenantId: String,
)
