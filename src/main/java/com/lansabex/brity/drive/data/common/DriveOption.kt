/*
 * Describes an option by name, icon and action; name and isEnabled stay mutable, enabled by
 * default.
 */
package com.lansabex.brity.drive.data.common

data class DriveOption(
    var name: String,
    val icon: Int,
    val action: String,
    var isEnabled: Boolean = true
)
