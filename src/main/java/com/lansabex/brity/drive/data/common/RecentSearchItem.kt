/*
 * Holds one mutable onpstId, null until a caller assigns it.
 */
package com.lansabex.brity.drive.data.common

class RecentSearchItem{
    var onpstId: String? = null
}
