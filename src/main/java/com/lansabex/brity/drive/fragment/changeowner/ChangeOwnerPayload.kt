/*
 * Holds two nullable, mutable strings, both null until set.
 */
package com.lansabex.brity.drive.fragment.changeowner

data class ChangeOwnerPayload(var cleanShareYn: String? = null, var targetUserId: String? = null)
