/*
 * Immutable holder for profile-picture upload fields, with equality and copy generated from all
 * seven properties.
 */
package com.lansabex.brity.drive.data.uploadProfilePiocture

data class UploadProfilePic(
    val fileVerSno : Int,
    val objtId : String,
    val objtNm : String,
    val onpstFolderId : String,
    val onpstId : String,
    val phyFileId : String,
    val uploadFileSize : Int
)
