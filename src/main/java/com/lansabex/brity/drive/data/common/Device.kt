package com.lansabex.brity.drive.data.common

/**
 * 设备参数
 */
data class Device(
    var deviceId: String? = null,
    /**
     * 设备名称
     */
    var deviceNm: String?=null,
    /**
     * 终端平台代码
     */
    var devicePlatformCd: String?=null,
    /**
     *  设备模式名称
     */
    var deviceModelNm : String? = null,
    /**
     *  APP版本
     */
    var deviceAppVerNm: String? = null,
    /**
     * 设备固件版本
     */
    var deviceFirmwareVerNm : String? = null,
    /**
     * UUID
     */
    var deviceUuid : String? = null,
    /**
     * 通知用钥匙值
     */
    var pushKeyVal: String?=null
)
