/*
 * Records which actions are allowed, one Boolean flag per action, all false by default so nothing
 * is permitted until set.
 */
package com.lansabex.brity.drive.data.policy

import java.io.Serializable

/**
 * Serializable lets a policy travel through Java serialization; as a data class, equals compares
 * all flags and copy can change some while keeping the rest.
 */
data class ActionPolicy(
    var viewList: Boolean = false,
    var viewInLinkUrl: Boolean = false,
    var releaseTag: Boolean = false,
    var changeOwner: Boolean = false,
    var move: Boolean = false,
    var openFile: Boolean = false,
    var restore: Boolean = false,
    var upload: Boolean = false,
    var viewFileWithViewer: Boolean = false,
    var setInLink: Boolean = false,
    var setTargetFolder: Boolean = false,
    var delete: Boolean = false,
    var createPublicLink: Boolean = false,
    var manageShare: Boolean = false,
    var download: Boolean = false,
    var versionup: Boolean = false,
    var changeWorkgroupDate: Boolean = false,
    var rename: Boolean = false,
    var create: Boolean = false,
    var viewShareList: Boolean = false,
    var setTag: Boolean = false,
    var copy: Boolean = false
) : Serializable
