/*
 * Pairs a non-null list of objtIds with a single non-null reqLstId.
 */
package com.lansabex.brity.drive.data.common

data class CheckTarget(
        val objtIds: ArrayList<String>,
        val reqLstId: String
)
