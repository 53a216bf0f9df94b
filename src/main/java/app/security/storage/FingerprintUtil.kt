/*
 * Checks whether the device can use fingerprints and shows the system fingerprint prompt. On
 * Android P and later, availability comes from the platform fingerprint feature flag and the
 * prompt is a BiometricPrompt. Below P, both checks go through the Samsung Pass SDK, and any
 * exception it throws counts as no fingerprint.
 */
package app.security.storage

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import app.upload.progress.AppLogger
import com.samsung.android.sdk.pass.Spass
import com.samsung.android.sdk.pass.SpassFingerprint
import com.lansabex.brity.drive.R

object FingerprintUtil {

/**
 * On P and later this returns true without asking the system. Below P it asks SpassFingerprint,
 * and any failure counts as not registered.
 */
fun isFingerprintRegistered(context: Context): Boolean {
    var result = true
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        result = try {
            val spassFingerprint = SpassFingerprint(context)
            spassFingerprint.hasRegisteredFinger()
        } catch (e: Exception) {
            false
        }
    }
    return result
}

/**
 * Starts as false and becomes true only when the platform or Spass check succeeds.
 */
fun isFingerprintAvailable(context: Context): Boolean {
    var result = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        result = context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
    } else {
        try {
            val mSpass = Spass()
            // Any exception from initialize or the feature query is swallowed, so the result stays
            // false.
            mSpass.initialize(context)
            if (mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                // Samsung fingerprint feature enabled.
                result = true
            }
        } catch (e: Exception) {
        }
    }
    return result
}

/**
 * Needs API 28. TargetApi only silences lint, so callers must check the version before calling.
 * Results reach callback on the context's main executor.
 */
@TargetApi(Build.VERSION_CODES.P)
fun showFingerprintPrompt(context: Context, callback: BiometricPrompt.AuthenticationCallback) {

    val builder = BiometricPrompt.Builder(context)
    builder
        .setTitle(context.getString(R.string.fingerprint_auth))
        .setNegativeButton(
            context.getString(R.string.cancel),
            context.mainExecutor,
            { dialogInterface, i -> onNegativeClick(dialogInterface, i) })

    // The Cancel button's listener is onNegativeClick, which does nothing.
    val biometricPrompt: BiometricPrompt = builder.build()
    // The signal is created here and never returned, so callers cannot cancel the prompt through
    // it, and its listener only logs.
    val cancellationSignal = CancellationSignal()
    cancellationSignal.setOnCancelListener { onFingerprintCanceled() }
    biometricPrompt.authenticate(
        cancellationSignal, context.mainExecutor,
        callback
    )
}

private fun onNegativeClick(dialogInterface: DialogInterface, i: Int) {
    //No need to do anything here.
}


private fun onFingerprintCanceled() {
    AppLogger.info("BiometricUtil", "Canceled")
}
}
