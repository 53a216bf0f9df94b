/*
 * Pairs a FolderFile with its share targets, which are typed only as Any.
 */
package com.lansabex.brity.drive.data.common

data class RestoreModel(
    val folderFile: FolderFile,
    val shareTargets: List<Any>
)
