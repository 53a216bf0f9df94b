/*
 * A named filter with a mutable selection flag and an integer type, serializable so it can be
 * passed as a whole.
 */
package com.lansabex.brity.drive.data.base

import java.io.Serializable

data class FilterModel (
    val name: String,
    var selected: Boolean,
    var filterType: Int,
) : Serializable {
}
