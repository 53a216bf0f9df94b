/*
 * Pairs a FolderFile with the isCreatedFolder flag as one immutable result.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.createWorkGroup

data class CreateWrkGpResData(
    val folderFile: FolderFile,
    val isCreatedFolder: Boolean
)
