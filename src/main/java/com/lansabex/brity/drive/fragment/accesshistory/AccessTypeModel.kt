/*
 * One lookup entry that maps a code value to its display name.
 */
package com.lansabex.brity.drive.fragment.accesshistory

data class AccessTypeModel(
    val cdValidValInfoContent: String,
    val codeValidVal: String?,
    val thCdValidValNm: String
)
