/*
 * Holds a message together with a value and a key, all non-null strings.
 */
package com.lansabex.brity.drive.data.common

data class ReasonModel(
    val message: String,
    val value: String,
    val key: String
)
