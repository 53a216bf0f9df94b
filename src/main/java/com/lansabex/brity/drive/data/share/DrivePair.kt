/*
 * Generic serializable pair of a drive model and a mutable folder name, compared by both values.
 */
package com.lansabex.brity.drive.data.share

import java.io.Serializable

class DrivePair<DriveModel, FolderName>(
    val driveModel: DriveModel,
    var folderName: FolderName
) : Serializable {

    override fun equals(o: Any?): Boolean {
        return o is DrivePair<*, *> && driveModel == o.driveModel && folderName == o.folderName
    }

    override fun hashCode(): Int {
        // Null parts hash as 0; changing folderName later alters the hash.
        return (driveModel?.hashCode() ?: 0) xor (folderName?.hashCode() ?: 0)
    }

    companion object {
        const val serialVersionUID = 2466838064670973365L
    }
}
