/*
 * Holds one entry as fixed constructor values plus two mutable flags that default to false;
 * Serializable lets instances go through Java serialization.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class RecylebinItemItem(
    val fileSize: Long,
    val objtDelCd: String,
    val objtDelDt: String,
    val objtDelUserId: String,
    val objtDelUserNm: String,
    val objtId: String,
    val objtNm: String,
    val objtSectCd: String,
    val onpstFolderId: String,
    val onpstId: String,
    val onpstSectCd: String,
    val permDeleteDueDt: String,
    var isMultiSelectEnabled: Boolean = false,
    var isSelected: Boolean = false
) : Serializable
