/*
 * Wraps a list of TermsAndConditionData, which must be serializable for serialization to succeed.
 */
package com.lansabex.brity.drive.data.policy

import java.io.Serializable

data class PrivacyData(
    val list: List<TermsAndConditionData>,
):Serializable
