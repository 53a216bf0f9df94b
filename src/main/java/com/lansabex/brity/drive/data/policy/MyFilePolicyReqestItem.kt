/*
 * Carries one required objtId string; data-class equality compares only that field.
 */
package com.lansabex.brity.drive.data.policy

data class MyFilePolicyReqestItem(
    val objtId: String
)
