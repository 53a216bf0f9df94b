/*
 * Holds a nullable owner, a mutable list of share targets callers can add to, and a separate
 * read-only list of inherited targets.
 */
package com.lansabex.brity.drive.data.common

data class SharedWithData(
    var owner: ShareTarget?,
    var shareTargets: MutableList<ShareTarget>,
    var inheritedShareTargets: List<ShareTarget>
)
