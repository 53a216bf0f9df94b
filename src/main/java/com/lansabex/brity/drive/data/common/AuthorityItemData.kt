/*
 * Mutable item holding four strings that start empty, plus a StringBuilder that each instance gets
 * for itself.
 */
package com.lansabex.brity.drive.data.common

class AuthorityItemData {
    var title: String = ""
    var subTitle: String = ""
    var desc: String = ""
    var key: String = ""

    val sb = StringBuilder()
}
