package com.lansabex.brity.drive.data.common

// 使用 data class 可以自动生成 equals, hashCode, toString 等方法
 data class DomainModel(
    val codeValidVal: String,
    val thCdValidValNm: String,
    val cdValidValInfoContent: String
)
