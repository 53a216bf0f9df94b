package com.lansabex.brity.drive.data.common

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys come from SerializedName, so renaming these properties keeps the wire names
 * unchanged.
 */
data class AuthCds(
    @SerializedName("authAbbrCd") var authAbbrCd: String, // 권한 약어 코드
    @SerializedName("authCdNm") var authCdNm: String // 권한 코드 명
)
