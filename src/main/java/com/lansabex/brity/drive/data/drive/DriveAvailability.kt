/*
 * Pairs an object's FileFolderInfo with access details; four fields are typed Any, so typed use
 * needs casts.
 */
package com.lansabex.brity.drive.data.drive

import com.lansabex.brity.drive.data.file.FileFolderInfo

data class DriveAvailability(val authCd: Any,
                   val authCdNm: Any,
                   val explorerPathNm: String,
                   val fileVer: Any,
                   val folderFile: FileFolderInfo,
                   val sharePolicy: Any

)
