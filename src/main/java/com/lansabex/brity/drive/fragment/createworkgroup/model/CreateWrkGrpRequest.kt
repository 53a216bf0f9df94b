/*
 * Bundles four non-null strings; allocUseSize is held as text, not a number.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model

data class CreateWrkGrpRequest(
    val allocUseSize: String,
    val approverId: String,
    val objtNm: String,
    val reqRsn: String
)
