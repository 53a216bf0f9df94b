/*
 * Holds one terms entry, serializable via java.io, with mutable selection and last-element flags.
 */
package com.lansabex.brity.drive.data.policy

import java.io.Serializable

data class TermsAndConditionData(
    val termsContent: String?,
    val termsId: String?,
    val objtId: String?,
    val fileVerSno: String?,
    val termsRegDt: String?,
    var isSelected: Boolean,
    var isLastElement: Boolean = false
) : Serializable
