/*
 * Holds a flat set of usage values as an immutable data class with no behaviour of its own. Every
 * property is nullable, so callers must handle null for any missing value, and two instances
 * compare equal when all their values match.
 */
package com.lansabex.brity.drive.vmrepo.viewmodel.usageinformation

/**
 * Destructuring and the generated componentN functions follow this constructor order, so
 * reordering the properties changes which value each position returns.
 */
data class UsageInfoModel(
    val cstdChangeRequestPossibleYn: String?,
    val cstdMigChkDate: String?,
    val cstdMigChkPrd: String?,
    val cstdMigChkRetryYn: String?,
    val cstdPolicyChkPrd: String?,
    val cstdPolicyFileClctDds: String?,
    val cstdPolicyFolderScope: String?,
    val cstdPolicyHestPrd: String?,
    val cstdPolicyId: String?,
    val cstdPolicyMigMinHestPrdDD: String?,
    val cstdPolicyMigMinHestPrdMM: String?,
    val cstdPolicyMigMinHestPrdYY: String?,
    val cstdPolicyMigYn: String?,
    val cstdPolicyModDt: Long?,
    val cstdPolicyNm: String?,
    val cstdPolicyPstPrcs: String?,
    val cstdPolicyStatCd: String?,
    val cstdPolicyUseYn: String?,
    val cstdPrdChgSectVal: String?,
    val cstdPrdDD: String?,
    val cstdPrdMM: String?,
    val cstdPrdUnlimitedYn: String?,
    val cstdPrdYY: String?,
    val flcmSvcPolicyId: String?,
    val flcmSvcPolicyNm: String?,
    val isUseFlcm: Boolean?,
    val limitAfterExpirationYn: String?
)
