/*
 * Two string values within share configuration, one for FILE and one for FOLDER.
 */
package com.lansabex.brity.drive.data.shareConfig

data class DEFAULT(
    val FILE: String,
    val FOLDER: String
)
