package com.lansabex.brity.drive.activity.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** A3/A4: sign in with id, domain, company and password; a wrong password shows the server's refusal. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {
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
    public void seededUserSignsInOnToScreenLockSetUp() throws Exception {
        Activity screen = AppStart.signIn(AppStart.run(10_000), "alice", "Passw0rd!");
        assertEquals(PassCodeTypesActivity.class, screen.getClass());
    }

    @Test
    public void wrongPasswordIsRefusedWithFailCount() throws Exception {
        Activity screen = AppStart.signIn(AppStart.run(10_000), "alice", "wrong");
        assertEquals(LoginActivity.class, screen.getClass());
        TextView error = screen.findViewById(R.id.tvError);
        assertTrue(error.getText().toString(), error.getText().toString().endsWith("(1/5)"));
    }
}
