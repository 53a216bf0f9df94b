/*
 * Holds a FILE value plus folder and share-management flags.
 */
package com.lansabex.brity.drive.data.shareConfig

data class U70SHARE(
    val FILE: FILE, //파일
    val FOLDER: Boolean, //폴더
    val canShareManage: Boolean
)
