/*
 * A popup entry with a title, two integer icons and a notification flag that defaults to false; as
 * a plain class it gets no generated equals or copy.
 */
package com.lansabex.brity.drive.data.base

class MorePopupModel (
    var title: String,
    var resIcon: Int,
    var selectedIcon: Int,
    var isNotificationVisible:Boolean = false
)
