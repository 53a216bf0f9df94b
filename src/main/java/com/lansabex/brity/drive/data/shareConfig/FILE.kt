/*
 * Message and type strings, used by U60EDIT in place of a boolean flag.
 */
package com.lansabex.brity.drive.data.shareConfig

data class FILE(
    val message: String,
    val type: String
)
