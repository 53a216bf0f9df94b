/*
 * Holds one FAQ entry; only faqCatCdName is mutable, and the adapter prefers it over faqCatCd.
 */
package com.lansabex.brity.drive.fragment.helpcenter

data class Faq(
    val faqCatCd: String?,
    var faqCatCdName: String?,
    val faqId: String?,
    val faqLangSectCd: String,
    val faqOrderSeq: Int,
    val faqStatCd: String,
    val faqTitle: String?,
    val tenantId: String,
    val faqDtlContent: String?
)
