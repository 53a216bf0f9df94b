/*
 * Extends AppData with a download URL, the latest build version and a mutable update flag.
 */
package com.lansabex.brity.drive.data.upload

import com.lansabex.brity.drive.data.common.AppData

data class UpdateDataModel(
    val appDownloadUrl: String?,
    var isNeedUpdate: Boolean,
    val lastestBuildAppVersion: String?
) : AppData()
