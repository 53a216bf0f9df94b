/*
 * Holds one record of department and user values as an immutable Kotlin data class, so equality,
 * hashCode, copy and toString all cover every constructor property.
 */
package com.lansabex.brity.drive.fragment.changeowner

/**
 * Only the five String? properties may hold null. The Any properties accept values of any non-null
 * type, so callers must cast or check their type before use.
 */
data class ChangeOwnerItem(
    val accessExpirationTime: Any,
    val deptBusinessEngNm: Any,
    val deptBusinessNm: Any,
    val deptCdVal: String,
    val deptEngNm: String,
    val deptId: String,
    val deptLangCdNm: String,
    val deptLeaderLangCdNm: String,
    val deptNm: String?,
    val deptTeamEngNm: Any,
    val deptTeamNm: Any,
    val formattedAccessExpirationTime: Any,
    val orgnOnpstCoNm: Any,
    val userCelno: Any,
    val userCopCd: Any,
    val userCopEngNm: String,
    val userCopMarkCd: String,
    val userCopNm: String,
    val userEngNm: String?,
    val userId: String,
    val userIfInfoContent: String,
    val userIfYn: String,
    val userLangCdCopNm: String,
    val userLangCdNm: String,
    val userLoginId: String?,
    val userNm: String,
    val userPhotoFilePathVal: String?,
    val userSectCd: String,
    val userStatCd: String,
    val userTelno: Any,
    val name: String?,
    val type: String,
    val id: String
)
