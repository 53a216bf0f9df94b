/*
 * Bundles a processing type, a mutable list of strings and an optional reason that may be null,
 * and implements Serializable.
 */
package com.lansabex.brity.drive.data.manage

import java.io.Serializable
import java.util.ArrayList

data class ManageRequestApproveReject(
    //요청처리유형
    val reqPrcsType: String,
    //요청처리목록
    val reqPrcsList: ArrayList<String>,
    //승인거부사유
    val percOpin: String?) : Serializable
