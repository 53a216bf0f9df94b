/*
 * Both fields are mutable and default to null, so CreateDrive() builds an empty instance to fill
 * later.
 */
package com.lansabex.brity.drive.data.common

data class CreateDrive(
    var onpstFolderId: String? = null,
    var objtNm: String? = null
)
