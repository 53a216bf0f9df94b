/*
 * Holds one access record; the two name fields are mutable so lookup responses can fill them in
 * after loading.
 */
package com.lansabex.brity.drive.fragment.accesshistory

data class AccessHistoryItem(
    var accssDt: Long = 0,
    val accssIp: String?,
    val accssType: String,
    val deviceId: String,
    val devicePlatformCd: String,
    var devicePlatformNm: String?,
    val deviceTypCd: String?,
    var deviceTypNm: String?,
    val userId: String
)
