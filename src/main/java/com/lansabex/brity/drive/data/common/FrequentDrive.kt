/*
 * Pairs an object ID with a Long value; both are mutable and default to null.
 */
package com.lansabex.brity.drive.data.common

data class FrequentDrive(
    var objtId: String? = null,
    var `value`: Long? = null,
)
