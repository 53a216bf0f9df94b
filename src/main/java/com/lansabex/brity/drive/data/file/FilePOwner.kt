/*
 * A serializable holder for one nullable user name, nothing else.
 */
package com.lansabex.brity.drive.data.file

import java.io.Serializable

data class FilePOwner (val userNm : String?) : Serializable {
}
