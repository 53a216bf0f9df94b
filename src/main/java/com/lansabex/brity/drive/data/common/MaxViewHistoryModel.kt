/*
 * Holds one configuration entry as an id paired with its string value.
 */
package com.lansabex.brity.drive.data.common

data class MaxViewHistoryModel(val cfgId: String, val cfgVal : String)
