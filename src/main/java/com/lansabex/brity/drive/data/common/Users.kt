/*
 * Wraps one nullable FilePOwner, objtStatChgUser, in a Serializable data class.
 */
package com.lansabex.brity.drive.data.common

import com.lansabex.brity.drive.data.file.FilePOwner
import java.io.Serializable

data class Users(
    val objtStatChgUser: FilePOwner?
) : Serializable {

}
