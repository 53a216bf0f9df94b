/*
 * Pairs a cfgId string with a cfgVal string, both required and non-null.
 */
package com.lansabex.brity.drive.data.policy

data class SysConfigData(
    val cfgId: String,
    val cfgVal: String,
)
