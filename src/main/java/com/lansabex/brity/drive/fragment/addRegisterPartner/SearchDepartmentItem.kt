/*
 * Describes one department. An upper id equal to its own id marks a root, and isChild flags a root
 * that has subdepartments.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

data class SearchDepartmentItem(
    val coId: String,
    val deptCdVal: String,
    val deptEngNm: String,
    val deptId: String,
    val deptLangCdNm: String,
    val deptLeadrUserId: String,
    var deptNm: String,
    val deptSectCd: String,
    val deptStatCd: String,
    val pathVal: String,
    val tenantId: String,
    val uprDeptId: String,
    var isChild : Boolean
)
