package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.activity.auth.login.LoginActivity;
import com.lansabex.brity.drive.app.BaseApplication;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.server.DriveServer;

/** A1: the launcher starts the app under BaseApplication, through its root check and intro, on to the login screen. */
@RunWith(AppTestRunner.class)
public class BaseIntroActivityTest {
    @Test
    public void launcherStartsOnToLoginWithServerDomains() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
            Activity screen = AppStart.run(10_000);
            assertEquals(LoginActivity.class, screen.getClass());
            List<String> texts = AppStart.visibleTexts(screen);
            assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("example.com"));
        } finally {
            server.stop();
        }
    }
}
