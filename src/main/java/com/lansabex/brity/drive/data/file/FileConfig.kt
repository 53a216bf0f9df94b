/*
 * Serializable holder pairing nullable version data with nullable drive expiration data.
 */
package com.lansabex.brity.drive.data.file

import java.io.Serializable

data class FileConfig (
    val version: FileConfigVersion?,
    val drive: FileExpireData?
): Serializable
