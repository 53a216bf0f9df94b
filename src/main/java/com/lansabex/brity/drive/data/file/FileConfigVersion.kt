/*
 * Serializable holder for compliance detected keywords and date, both kept as nullable strings.
 */
package com.lansabex.brity.drive.data.file

import java.io.Serializable

data class FileConfigVersion (
    val complianceDetectedKeywords: String?,
    val complianceDetectedDate: String?
) : Serializable
