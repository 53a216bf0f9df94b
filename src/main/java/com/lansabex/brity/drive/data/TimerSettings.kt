/*
 * Holds a timer's remaining time and start time in milliseconds, with optional id, tenant and page
 * type strings.
 */
package com.lansabex.brity.drive.data

data class TimerSettings(var remaningTimeMillis : Long , var startTimeMillis: Long,  var id: String?, var tenentId: String?, var pageType: String?)
