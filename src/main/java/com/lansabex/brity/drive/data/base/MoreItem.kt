/*
 * One action entry with an integer id, name, icon and clicked position, plus a selection flag that
 * defaults to false.
 */
package com.lansabex.brity.drive.data.base

import java.io.Serializable

data class MoreItem (
    val actionId: Int,
    val name: String,
    val icon: Int,
    val clickedItemPosition: Int,
    var selected: Boolean = false
) : Serializable {
}
