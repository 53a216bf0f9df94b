/*
 * Holds user and department values in a data class; only deptLangCdNm and userLangCdCopNm are var,
 * so those two alone can be reassigned after construction.
 */
package com.lansabex.brity.drive.data.common

/**
 * Callers may omit defaulted fields: accessExpirationTime then becomes -1, deptLangCdNm and
 * userPhotoFilePathVal empty, and nullable names null.
 */
data class UsersResponse(
    val accessExpirationTime: Long = -1,
    val deptCdVal: String,
    val deptEngNm: String,
    val deptId: String,
    var deptLangCdNm: String = "",
    val deptLeaderLangCdNm: String,
    val deptNm: String? = null,
    val formattedAccessExpirationTime: Any,
    val orgnOnpstCoNm: String? = null,
    val userCelno: Any,
    val userCopCd: Any,
    val userCopEngNm: Any,
    val userCopNm: String? = null,
    val userEngNm: String? = null,
    val userId: String,
    val userIfInfoContent: String,
    val userIfYn: String,
    var userLangCdCopNm: String? = null,
    val userLangCdNm: String? = null,
    val userLoginId: String,
    val userNm: String? = null,
    val userPhotoFilePathVal: String = "",
    val userSectCd: String,
    val userStatCd: String,
    val userTelno: Any
)
