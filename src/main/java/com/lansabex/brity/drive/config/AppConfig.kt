/*
 * The device serial can be changed only through setDeviceSerial, while the model is set directly.
 * defaultUploadPath is rebuilt on every read from the external storage root plus
 * BaseIntroActivity.driveFolderPath.
 */
package com.lansabex.brity.drive.config

import android.os.Environment
import com.lansabex.brity.drive.activity.common.BaseIntroActivity

/** The device's identity and the default download folder. */
object AppConfig {
    private var deviceSerial: String? = null

    var deviceModel: String? = null

    val defaultUploadPath: String
        get() = Environment.getExternalStorageDirectory().toString() + BaseIntroActivity.driveFolderPath

    fun setDeviceSerial(serial: String?) {
        deviceSerial = serial
    }
}
