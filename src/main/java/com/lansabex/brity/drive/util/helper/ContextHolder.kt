package com.lansabex.brity.drive.util.helper

import android.content.Context

/** Holds the context of the main screen for code that runs outside it. */
object ContextHolder {
    var context: Context? = null
        private set

    @JvmName("holdContext")
    fun setContext(context: Context) {
        this.context = context
    }
}
