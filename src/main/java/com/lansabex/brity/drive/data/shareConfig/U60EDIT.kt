/*
 * Like U20VIEW, except FILE is a FILE object carrying message and type.
 */
package com.lansabex.brity.drive.data.shareConfig

data class U60EDIT(
    val FILE: FILE,
    val FOLDER: Boolean,
    val canShareManage: Boolean
)
