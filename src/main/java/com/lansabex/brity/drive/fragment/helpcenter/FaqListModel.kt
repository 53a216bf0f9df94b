/*
 * Pairs a nullable FAQ list with a separately supplied total count.
 */
package com.lansabex.brity.drive.fragment.helpcenter

data class FaqListModel(
    val list: List<Faq>?,
    val total: Int
)
