/*
 * Three boolean flags: FILE, FOLDER and canShareManage, for the U20VIEW entry.
 */
package com.lansabex.brity.drive.data.shareConfig

data class U20VIEW(
    val FILE: Boolean,
    val FOLDER: Boolean,
    val canShareManage: Boolean
)
