/*
 * Holds one recent-activity entry in nullable fields; every field is read-only except evtReqstrNm,
 * which callers can reassign.
 */
package com.lansabex.brity.drive.data.common

import app.ui.click.ShareTargetList

data class RecentActivityData(
    val shareInfo: List<ShareTargetList>?,
    val fileVerSno: Number?,
    var evtReqstrNm: String?,
    val evtOccuDt: Number?,
    val evtSectCd : String?,
    val searchAfter: List<Number>?,
    val objtSectCd: String?,
    val headerDate :String?
)
