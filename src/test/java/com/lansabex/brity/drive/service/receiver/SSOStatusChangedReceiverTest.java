package com.lansabex.brity.drive.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.activity.common.ResumeActivity;
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import sso.agent.LockCipherService;
import stubs.server.DriveServer;

/** The SSO agent's status change signs the SSO user out and restarts the app through ResumeActivity. */
@RunWith(AppTestRunner.class)
public class SSOStatusChangedReceiverTest {
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        LockCipherService.loginId = null;
        // the next test is a new process: no signed-in user in memory
        app.auth.TokenHolder.INSTANCE.logout();
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        server.stop();
    }

    @Test
    public void statusChangeSignsOutAndRestarts() throws Exception {
        LockCipherService.loginId = "alice@example.com"; // signed in to the SSO agent
        android.app.Activity screen = AppStart.reachable(AppStart.run(10_000));
        assertEquals(PassCodeTypesActivity.class, screen.getClass()); // signed in, on to the lock set-up
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, SSOStatusChangedReceiver.class)));
        Intent restart = null;
        for (int i = 0; i < 40 && restart == null; i++) {
            Thread.sleep(50); // the sign-out runs over HTTP
            shadowOf(Looper.getMainLooper()).idle();
            restart = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ResumeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("extra_key_sk", false));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) { // the local data cleared, the agent's screens close
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
    }

    /** A sign-out request that never reaches the server is reported to its caller. */
    @Test
    public void signOutThatFailsInTransportIsReported() {
        java.util.List<Object> results = new java.util.ArrayList<>();
        new app.auth.UnlockCallback(results::add).onFailure(new java.io.IOException("no route"));
        assertEquals(1, results.size());
    }
}
