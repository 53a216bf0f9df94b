package com.lansabex.brity.drive.listener.path

import android.view.View

/** Told which row of a picker sheet was tapped, with the value the sheet was opened with. */
interface PathClickListener {
    fun onItemClick(v: View, position: Int)
}
