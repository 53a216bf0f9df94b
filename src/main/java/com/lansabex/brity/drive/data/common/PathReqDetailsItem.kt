/*
 * Identifies one object by id, and data-class equality compares only objtId.
 */
package com.lansabex.brity.drive.data.common

data class PathReqDetailsItem(
    val objtId: String
)
