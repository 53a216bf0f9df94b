/*
 * Four non-null strings describe one object; size is kept as text.
 */
package com.lansabex.brity.drive.data.drive

data class ViewerFile(
    val viewerType: String,
    val onpstId: String,
    val size: String,
    val objtNm: String
)
