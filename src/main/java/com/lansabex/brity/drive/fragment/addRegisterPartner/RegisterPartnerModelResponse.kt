/*
 * Carries a request id, a request flag and an optional list of approver users.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

data class RegisterPartnerModelResponse(
    val reqId: String?,
    val reqYn: String,
    val users: List<PartnerApproverModelUser>?,

    )
