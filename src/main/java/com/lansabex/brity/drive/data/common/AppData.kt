package com.lansabex.brity.drive.data.common

/**
 * 앱 data
 */
open class AppData
