/*
 * Top-level share configuration response: Data plus a message and integer result code.
 */
package com.lansabex.brity.drive.data.shareConfig

data class ShareConfigResponse(
    val data: Data,
    val message: String,
    val resultCode: Int
)
