/*
 * Signs alice in on a fresh stub server and sets PIN 135790 through AppStart.toDashboard. It then
 * checks that the dashboard is in front and that AppPreferences holds a passcode for the app, and
 * stops the server in finally even if an assertion fails.
 */
package com.lansabex.brity.drive.activity.auth.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** After the first sign-in the user sets a numeric screen lock, entered and confirmed, on to the dashboard. */
@RunWith(AppTestRunner.class)
public class PassCodeTypesActivityTest {
    @Test
    public void firstSignInSetsPinLockOnToDashboard() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.reachable(AppStart.toDashboard("alice", "Passw0rd!", "135790"));
            assertEquals(DashboardActivity.class, screen.getClass());
            // assertNotNull shows only that something is stored; the stored form is never compared
            // with the PIN.
            assertNotNull(AppPreferences.INSTANCE.getAppPasscode(screen)); // kept hashed
        } finally {
            server.stop();
        }
    }
}
