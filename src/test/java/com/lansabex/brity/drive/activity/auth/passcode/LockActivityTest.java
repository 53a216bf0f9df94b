/*
 * Checks the lock screen that guards a stored session: each test signs alice in with PIN 135790
 * through AppStart, then starts the app again or lets time pass, and expects LockActivity. PIN
 * entry goes through unlock, borrowed from ScreenLockSettingFragmentTest, and success lands on
 * DashboardActivity. The idle test has to run the app's PassCodeService by hand and advance the
 * main looper's clock. The fingerprint test fakes a sensor with an enrolled print through
 * Robolectric shadows before turning the option on. A fresh stub server is started before each
 * test and stopped after it.
 */
package com.lansabex.brity.drive.activity.auth.passcode;

import static com.lansabex.brity.drive.fragment.lock.ScreenLockSettingFragmentTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import app.auth.SessionStore;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.fragment.lock.ScreenLockSettingFragmentTest;
import com.lansabex.brity.drive.service.base.PassCodeService;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.DriveServer;

/**
 * A signed-in user with a PIN lock is asked for the PIN, on keys showing their digits, at the next start and after 30 minutes idle;
 * with fingerprint unlock turned on, the platform BiometricPrompt unlocks instead.
 */
@RunWith(AppTestRunner.class)
public class LockActivityTest {
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test @AppTestRunner.WithoutAgent
    public void nextStartSignsInWithStoredTokenBehindPin() throws Exception {
        AppStart.toDashboard("alice", "Passw0rd!", "135790");
        Activity lock = AppStart.reachable(AppStart.run(10_000)); // the launcher again: the stored token, then the lock
        assertEquals(LockActivity.class, lock.getClass());
        // The keypad shows plain digits, so "1" and "0" appear as texts next to the cancel label
        // and the forgot-password link.
        assertTrue(AppStart.visibleTexts(lock).containsAll(java.util.List.of("1", "0", lock.getString(R.string.cancel), "Forgot password")));
        assertEquals(DashboardActivity.class, AppStart.reachable(unlock(lock, "135790")).getClass());
    }

    @Test @AppTestRunner.WithoutAgent
    public void wrongPinIsCountedAndRefused() throws Exception {
        AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // 135791 differs from the set PIN only in its last digit.
        Activity lock = AppStart.reachable(unlock(AppStart.run(10_000), "135791"));
        assertEquals(LockActivity.class, lock.getClass());
        assertTrue(AppStart.visibleTexts(lock).contains(lock.getString(R.string.confirm_screen_lock_passcode_mismatch_error_nl)));
        // The failure count lives in the SessionStore singleton, so one wrong entry must leave it
        // at exactly 1.
        assertEquals(1, SessionStore.INSTANCE.getPassCodeFailedCount());
    }

    @Test @AppTestRunner.WithoutAgent
    public void thirtyMinutesIdleLocksTheDashboard() throws Exception {
        Activity dashboard = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // the system runs the idle-timer service the app started
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // Robolectric records a started service without running it; the recorded intent is reused
        // so the service gets the extras the app gave, then create and startCommand, with flags 0
        // and start id 1, run it as the system would.
        Robolectric.buildService(PassCodeService.class, started).create().startCommand(0, 1);
        // Advances the main looper's clock by thirty minutes, running whatever was posted for that
        // span; by then the lock is expected in front.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        Activity lock = AppStart.reachable(AppStart.follow(dashboard, 1000));
        assertEquals(LockActivity.class, lock.getClass());
        assertEquals(DashboardActivity.class, unlock(lock, "135790").getClass());
    }

    @Test @AppTestRunner.WithoutAgent
    public void fingerprintTurnedOnInSettingsUnlocksAtNextStart() throws Exception {
        // a device that reads fingerprints, with one enrolled
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
        // The fingerprint feature and an enrolled print are set before any screen opens, so the
        // settings and lock-type screens see a capable device.
        Activity screen = ScreenLockSettingFragmentTest.toScreenLockSettings();
        AppStart.click(screen.findViewById(R.id.screenLockType)); // the PIN, then the lock types' fingerprint row
        // Changing the lock type first asks for the current PIN; the screen reached after
        // unlocking is the lock types list.
        Activity types = AppStart.reachable(unlock(AppStart.reachable(AppStart.follow(screen, 2000)), "135790"));
        AppStart.click(types.findViewById(R.id.fingerprintAuth));
        // Turning fingerprint on raises a bottom sheet, whose OK is tapped to accept it.
        android.view.View dialog = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(java.util.List.of(), AppStart.unreachable(dialog));
        AppStart.tap(dialog, types.getString(R.string.Ok));
        AppStart.follow(types, 2000);

        // run starts the app again in the same process, so the stored token and the fingerprint
        // setting carry over.
        Activity lock = AppStart.reachable(AppStart.run(10_000));
        assertEquals(LockActivity.class, lock.getClass());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt()); // the lock asks for a finger
        // Reports a successful finger read to the prompt the lock opened; the dashboard must then
        // follow with no PIN typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(DashboardActivity.class, AppStart.follow(lock, 3000).getClass());
    }
}
