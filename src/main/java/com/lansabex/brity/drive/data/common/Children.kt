/*
 * Two nullable Int fields, folder and file, made Serializable for Java object serialization.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class Children(
    val folder: Int?,
    val file: Int?
): Serializable
