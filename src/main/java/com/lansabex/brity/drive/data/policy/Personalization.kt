/*
 * Holds an untyped preferred value and two optional strings, serializable as one object.
 */
package com.lansabex.brity.drive.data.policy

import java.io.Serializable

data class Personalization(
    var preferred: Any? = null,

    val usedDt : String?=null,

    val usedType : String?=null,
): Serializable
