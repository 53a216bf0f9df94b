/*
 * Groups object ID strings with share targets; both lists start null.
 */
package com.lansabex.brity.drive.data.common

class ShareData {
    var objtIds : List<String>?  = null
    var shareTargets : List<ShareTarget>? = null
}
