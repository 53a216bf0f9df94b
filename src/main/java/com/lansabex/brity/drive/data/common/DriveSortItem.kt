/*
 * Holds a drawable and label plus mutable iSortField and iShortBy strings, empty by default.
 */
package com.lansabex.brity.drive.data.common

import android.graphics.drawable.Drawable

data class DriveSortItem(
    val drawable: Drawable,
    val labelText: String,
    var iSortField: String = "",
    var iShortBy: String = "",
)
