/*
 * Groups the cc, sender and recipient email addresses as three non-null strings.
 */
package com.lansabex.brity.drive.data.common

data class OneToOneQuesModel(val ccEmail:String,val fromEmail:String,val toEmail:String)
