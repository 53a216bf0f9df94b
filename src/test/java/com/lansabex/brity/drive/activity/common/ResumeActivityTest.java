/*
 * Signs in against a DriveServer started for each test, then builds ResumeActivity twice. The
 * first time it has extra_key_move_to_main set, and the test checks that it starts the dashboard.
 * The second time it is built from the intent that restartApp() started, and the test checks that
 * the process was killed.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import app.device.identity.DeviceIdentityKt;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import stubs.server.DriveServer;

/** The shortcut entry opens the signed-in app's dashboard; restartApp() goes through it and ends the process. */
@RunWith(AppTestRunner.class)
public class ResumeActivityTest {
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void shortcutOpensDashboardAndRestartEndsProcess() throws Exception {
        AppStart.reachable(AppStart.signIn(AppStart.reachable(AppStart.run(10_000)), "alice", "Passw0rd!"));
        Application app = RuntimeEnvironment.getApplication();
        // Clears the queue after sign-in, so the next read is the intent ResumeActivity starts.
        shadowOf(app).clearNextStartedActivities();
        // Only create() runs, so the dashboard must be started from onCreate.
        Robolectric.buildActivity(ResumeActivity.class, new Intent().putExtra("extra_key_move_to_main", true)).create();
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DeviceIdentityKt.restartApp();
        // ResumeActivity is built from the intent restartApp() started, so the restart goes
        // through this entry.
        Robolectric.buildActivity(ResumeActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // Idles the main looper so that work queued during creation runs before the kill is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
