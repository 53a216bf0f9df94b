/*
 * Holds one possibly null object name, made Serializable for Java serialization.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class PathVal(val objtNm: String?): Serializable
