/*
 * Pairs an optional DestFolder with an optional Drive list; Java serialization of it also needs
 * each Drive to be serializable.
 */
package com.lansabex.brity.drive.data.copymove

import com.lansabex.brity.drive.data.drive.DestFolder
import com.lansabex.brity.drive.data.drive.Drive
import java.io.Serializable

data class CopyRequestPojo(
    val destFolder: DestFolder?,
    val objtList: List<Drive>?,
) : Serializable
