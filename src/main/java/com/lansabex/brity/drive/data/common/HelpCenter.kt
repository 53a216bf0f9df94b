/*
 * Serializable help-center contact details: two emails, the hours and a phone number, each
 * nullable.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class HelpCenter(
    val EFL_COM_HELPCENTER_EMAIL: String?,
    val EFL_COM_EFSS_LIGHT_EMAIL: String?,
    val EFL_COM_HELPCENTER_HOURS: String?,
    val EFL_COM_HELPCENTER_TEL: String?,
): Serializable
