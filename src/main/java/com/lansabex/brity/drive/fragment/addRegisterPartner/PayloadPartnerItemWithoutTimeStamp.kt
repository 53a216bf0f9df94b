/*
 * Carries the same partner fields as PayloadPartnerItem, without accessExpirationTime, as a
 * mutable data class.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

data class PayloadPartnerItemWithoutTimeStamp(
    var deptId: String,
    var langCd: String,
    var lightDriveStorageAllocSize: Int,
    var mailDriveStorageAllocSize: Int,
    var notAllowedSyncPeriodYmd: String,
    var orgnOnpstCoNm: String,
    var userCopEngNm: String  = "",
    var userCopNm: String = "",
    var userEngNm: String,
    var userIfYn: String,
    var userLoginId: String,
    var userNm: String
)
