package com.lansabex.brity.drive.data.common

import com.google.gson.annotations.SerializedName

/**
 * ACL authority
 */
data class Authority(
    @SerializedName("list") var list: List<AuthorityModel>,
    @SerializedName("authCds") var authCds: List<AuthCds>
) {
    /**
     * Each permission flag is a String (the YN comments), so callers compare text values; nothing
     * here converts them to Boolean.
     */
    data class AuthorityModel(
        @SerializedName("policyTypCdNm") var policyTypCdNm: String, // 정책타입 명
        @SerializedName("view") var view: String, // 조회 YN
        @SerializedName("edit") var edit: String, // 변경 YN
        @SerializedName("policyTypCd") var policyTypCd: String, // 정책타입코드
        @SerializedName("own") var own: String, // 소유 YN
        @SerializedName("share") var share: String, // 공유 YN
        @SerializedName("copy") var copy: String // 복사 YN
    )
}
