/*
 * Holds two immutable strings, cfgId and cfgVal, as one value pair.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.isCreateIconVisible

data class CreateIconVisibleData(
    val cfgId: String,
    val cfgVal: String
)
