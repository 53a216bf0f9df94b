/*
 * Holds the same two ids as CopyLinkRequest, but both are nullable and it is not Serializable.
 */
package com.lansabex.brity.drive.data.copymove

data class CopyLinkRequestModel(
    val objtId: String?,
    val onpstId: String?,
)
