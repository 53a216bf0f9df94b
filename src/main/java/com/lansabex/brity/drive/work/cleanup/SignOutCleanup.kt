package com.lansabex.brity.drive.work.cleanup

import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.app.BaseApplication

/** Cancels the scheduled upload work before the session is signed out. */
fun prepareSignOut() {
    UploadWorkUtil.cancelAllUploadWork(BaseApplication.instance)
}
