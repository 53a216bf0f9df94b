package com.lansabex.brity.drive.data.file

import java.io.Serializable

/** 컴플라이언스 데이터 */
data class FileExpireData(
    val expiredDate: String?,
    var expirationRequestStateCode: String?,
    var complianceRequestStateCode: String?,
    val complianceResult: String?,
    val complianceDeleteDate: String?,
) : Serializable
