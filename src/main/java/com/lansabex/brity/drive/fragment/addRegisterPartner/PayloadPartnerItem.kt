/*
 * Holds one partner user's fields in a mutable data class, whose generated equality compares all
 * thirteen properties.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

data class PayloadPartnerItem(
    var deptId: String,
    var langCd: String,
    var lightDriveStorageAllocSize: Int,
    var mailDriveStorageAllocSize: Int,
    var notAllowedSyncPeriodYmd: String,
    var accessExpirationTime: Long,
    var orgnOnpstCoNm: String,
    var userCopEngNm: String  = "",
    var userCopNm: String = "",
    var userEngNm: String,
    var userIfYn: String,
    var userLoginId: String,
    var userNm: String
)
