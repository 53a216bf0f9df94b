package com.lansabex.brity.drive.work.cleanup

import app.push.registration.PushRegistrar
import app.upload.util.UploadWorkUtil
import com.lansabex.brity.drive.app.BaseApplication

/** Cancels the scheduled upload work and deregisters this device for push before the session is signed out. */
fun prepareSignOut() {
    UploadWorkUtil.cancelAllUploadWork(BaseApplication.instance)
    PushRegistrar.unregister()
}
