/*
 * Holds one drive entry's data (drive, users, version, policies, file config) together with
 * selection, multi-select and enabled flags. Because it is Serializable, any non-null nested value
 * it holds must also be serializable.
 */
package com.lansabex.brity.drive.data.common

import com.lansabex.brity.drive.data.drive.Drive
import com.lansabex.brity.drive.data.drive.Version
import com.lansabex.brity.drive.data.file.FileConfig
import com.lansabex.brity.drive.data.policy.ActionPolicy
import com.lansabex.brity.drive.data.policy.Personalization
import java.io.Serializable

/**
 * maxAuth and config are vals, unlike the other fields, so they can only be set through the
 * constructor or copy(). maxAuth defaults to an empty string rather than null, and is separate
 * from the nullable maxAuthCd.
 */
data class DriveItem constructor(
    var maxAuthCd: String? = null,
    var drive: Drive? = null,
    var users: Users? = null,
    var personalization: Personalization? = null,
    var extra: Extra? = null,
    var sharedCount: Int = 0,

    var actionPolicy: ActionPolicy? = null,
    var isSelected: Boolean = false,                    // 选中状态
    var isMultiSelectEnabled: Boolean = false,           // 多选模式
    var version: Version? = null,
    val maxAuth: String = "",
    val config: FileConfig? = null,
    var type: String? = null,
    var isEnabled: Boolean = true,// 可用状态，默认为 true
    var rootRecycleMutiSelect: Boolean=false                // 多选模式

) : Serializable {

}
