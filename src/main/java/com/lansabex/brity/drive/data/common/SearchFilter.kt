/*
 * Holds mutable search criteria; text fields start as empty strings, while the four modify and
 * expire date bounds start as null.
 */
package com.lansabex.brity.drive.data.common

class SearchFilter {
    var keywordToSearch: String = ""
    var owner: String = ""
    var editor:String = ""
    var tagToSearch: String = ""
    var selectedLocationID: String = ""
    var selectedLocationName: String = ""
    var modifyStartDate: String? = null
    var modifyEndDate: String? = null
    var expireStartDate: String? = null
    var expireEndDate: String? = null
}
