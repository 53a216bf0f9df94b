/*
 * Pairs a list of process request strings with one request type.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

data class ProcessPayLoad(
    val reqPrcsList: List<String>,
    val reqPrcsType: String
)
