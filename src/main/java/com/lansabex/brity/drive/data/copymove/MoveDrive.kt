/*
 * Holds the same two fields as CopyRequestPojo, but neither may be null here.
 */
package com.lansabex.brity.drive.data.copymove

import com.lansabex.brity.drive.data.drive.DestFolder
import com.lansabex.brity.drive.data.drive.Drive

data class MoveDrive(
    val destFolder: DestFolder,
    val objtList: List<Drive>,
)
