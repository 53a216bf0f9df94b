/*
 * Pairs each link kind with a package name string, with null for UNKNOWN.
 */
package com.lansabex.brity.drive.helper.listener

import com.lansabex.brity.drive.app.BaseApplication

enum class ChannelLinkType (val value: String?) {
    UNKNOWN(null),
    /**
     * This is evaluated when the enum is first loaded, so BaseApplication.instance must be set
     * before then.
     */
    SELF(BaseApplication.instance.packageName),
    MYSINGLE("com.lansabex.mms.ui"),
    CONFERENCE("com.lansabex.meeting"),
    SQUARE("com.lansabex.mysinglesquare") ;

    companion object {

    }
}
