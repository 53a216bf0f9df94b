package com.lansabex.brity.drive.utils.app

import com.lansabex.brity.drive.app.BaseApplication

/** Finishes the current activity and every activity below it in its task. */
fun closeAllActivities() {
    BaseApplication.currentActivity?.finishAffinity()
}
