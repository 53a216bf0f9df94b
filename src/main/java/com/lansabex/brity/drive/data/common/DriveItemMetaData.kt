/*
 * Holds one stored object's metadata; every field has a default, so an instance needs no
 * arguments.
 */
package com.lansabex.brity.drive.data.common

data class DriveItemMetaData(
    val fileVerSno: Int = 0,
    val jsessionid: Any? = null,
    val objtId: Long = 0L,
    val objtNm: String = "",
    val onpstFolderId: Long = 0L,
    val onpstId: Long = 0L,
    val phyFileId: Long = 0L,
    val uploadFileSize: Int = 0,
)
