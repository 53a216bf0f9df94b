package com.lansabex.brity.drive.data.common

/*** 테넌트 정보
 * @param tenantId: 테넌트 ID
 * @param name: 테넌트 이름
 * @param host: 서버 도메인정보
 */
data class AppTenant(
    var tenantId: String,
    val name: String,
    val host: String,
    val key: String,
    var selected: Boolean = false
)
