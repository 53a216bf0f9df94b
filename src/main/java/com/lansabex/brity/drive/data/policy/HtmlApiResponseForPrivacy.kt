/*
 * Wraps a single required html string in an immutable data class.
 */
package com.lansabex.brity.drive.data.policy

data class HtmlApiResponseForPrivacy(
    val html: String,
)
