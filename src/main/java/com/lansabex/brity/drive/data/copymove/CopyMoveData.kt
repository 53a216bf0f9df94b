/*
 * Holds two integer counts, fail and success, with no checks on their ranges.
 */
package com.lansabex.brity.drive.data.copymove

data class CopyMoveData(
    val fail: Int,
    val success: Int,
)
