/*
 * Holds one approver's department and user strings; only selectedPos is mutable, starting at 0.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.approver

data class ApproverData(
    val deptId: String,
    val deptNm: String,
    val userCopNm: String,
    val userId: String,
    val userNm: String,
    var selectedPos: Int = 0
)
