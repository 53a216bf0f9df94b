/*
 * Wraps one nullable, reassignable status string; equality and hashing use only that value.
 */
package com.lansabex.brity.drive.data.common

data class TokenStatus(var status: String?)
