/*
 * A named filter whose selection flag is mutable, so it can be toggled in place.
 */
package com.lansabex.brity.drive.data.common

data class FilterType(
    var isSlected: Boolean,
    var name: String,
)
