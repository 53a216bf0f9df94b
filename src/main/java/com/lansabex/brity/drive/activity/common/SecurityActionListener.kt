/*
 * Routes two action ids from a dialog: 1001 opens the system security settings and 1002 stores
 * fingerprint use 1; any other id is ignored.
 */
package com.lansabex.brity.drive.activity.common

import android.content.Intent
import android.provider.Settings
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences

class SecurityActionListener(val activity: SuperBaseActivity) : ActionHandler {

    override fun performAction(actionId: Int) {
        when (actionId) {
            1001 -> activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            1002 -> AppPreferences.setFingerprintUse(activity.baseContext, 1)
        }
    }
}
