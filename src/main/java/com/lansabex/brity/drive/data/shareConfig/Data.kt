/*
 * Groups the DEFAULT entry with U20VIEW, U40COPY, U60EDIT and U70SHARE entries.
 */
package com.lansabex.brity.drive.data.shareConfig

data class Data(
    val DEFAULT: DEFAULT,
    val U20VIEW: U20VIEW,
    val U40COPY: U40COPY,
    val U60EDIT: U60EDIT,
    val U70SHARE: U70SHARE
)
