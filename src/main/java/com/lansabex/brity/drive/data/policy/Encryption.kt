/*
 * Holds a uid, an integer expirationTime and a key string together as one immutable value.
 */
package com.lansabex.brity.drive.data.policy

data class Encryption(
    val uid: String,
    val expirationTime: Int,
    val key: String,
)
