/*
 * Carries the details collected when registering a partner, as one mutable data class.
 */
package com.lansabex.brity.drive.data.partner

/**
 * Every field starts null except userIfYn, which is non-null and defaults to "N".
 */
data class RegisterPartnerModel(
    var email: String? = null,
    var language: String? = null,
    var name: String? = null,
    var position: String? = null,
    var engName: String? = null,
    var engPosition: String? = null,
    var company: String? = null,
    var team: String? = null,
    var expirationDate: String? = null,
    var userIfYn: String = "N"
)
