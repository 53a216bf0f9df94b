/*
 * Holds optional detail values of which only tenantId must be supplied.
 */
package com.lansabex.brity.drive.data.common

/**
 * expireDate and allocUseSize are non-null and default to -1 instead of null.
 */
data class ReqDtl(
        val newExpiredTime: String? = null,
        val expireDate: Long = -1,
        val retentionDt: String? = null,
        val userIds: ArrayList<String>? = null,
        val oldExpireDate: String? = null,
        val tenantId: String,
        val userId: String? = null,
        val startDt: String? = null,
        val endDt: String? = null,
        val allocUseSize: Int = -1,
)
