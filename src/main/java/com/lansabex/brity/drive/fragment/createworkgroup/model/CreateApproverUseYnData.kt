/*
 * Pairs two non-null, read-only strings, cfgId and cfgVal, in one value.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model

data class CreateApproverUseYnData(
    val cfgId: String,
    val cfgVal: String
)
