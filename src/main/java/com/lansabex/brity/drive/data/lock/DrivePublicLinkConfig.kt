/*
 * Holds public-link option settings as five non-null strings and implements Serializable so
 * instances can be written with Java serialization.
 */
package com.lansabex.brity.drive.data.lock

import java.io.Serializable

data class DrivePublicLinkConfig(

    val OUT_LINK_OPTIONS:String,

    val OUT_LINK_OPTIONS_DOWNLOAD_MAX:String,

    val OUT_LINK_OPTIONS_EXPIRED_MAX:String,

    val OUT_LINK_OPTIONS_PWD_SET_YN:String,

    val OUT_LINK_USE_YN:String
): Serializable
