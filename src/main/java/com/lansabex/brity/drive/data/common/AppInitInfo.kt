/*
 * Wraps the encryption policy as app data by extending the open AppData class.
 */
package com.lansabex.brity.drive.data.common

import com.lansabex.brity.drive.data.policy.Encryption

data class AppInitInfo(
    val encryption: Encryption
) : AppData()
