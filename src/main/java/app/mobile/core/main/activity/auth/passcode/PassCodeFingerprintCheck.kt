package app.mobile.core.main.activity.auth.passcode

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import e.g.a.a.g.callback.ActionHandler
import app.security.storage.AppPreferences
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeActivity

/**
 * Handles the user's answer to the biometrics option in [PassCodeActivity].
 *
 * @property activity The activity calling the class
 */
class PassCodeFingerprintCheck(private val activity: PassCodeActivity) : ActionHandler {

    /**
     * Method to perform user specified action in Biometrics check
     *
     * @param action The action specified by the user
     */
    override fun performAction(action: Int) {
        // 1001 turns on biometrics and 1002 goes to lock creation.
        when (action) {
            1001 -> {
                val fingerprintManager = activity.getSystemService(Context.FINGERPRINT_SERVICE)
                        as FingerprintManager
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    // The auth dialog opens only when the stored use value is 0. Any other stored
                    // value makes 1001 do nothing once fingerprints are enrolled.
                    if (AppPreferences.getFingerprintUse(activity) == 0) {
                        activity.showFingerprintAuth()
                    }
                } else {
                    // With no fingerprint enrolled, the user is prompted to set one up instead.
                    activity.showFingerprintPrompt()
                }
            }
            1002 -> {
                activity.createLockIntent()
                activity.finishAffinity()
            }
        }
    }
}
