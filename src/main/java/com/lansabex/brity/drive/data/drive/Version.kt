package com.lansabex.brity.drive.data.drive

import java.io.Serializable

/**
 * Drive에 저장된 Version을 조회하기 위한 정보
 */
data class Version(
    val fileVerSno: Int?,
    val fileSize: Long?,
    var lastModDt: String?
) : Serializable
