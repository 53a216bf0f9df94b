package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import sso.agent.LockCipherService;
import stubs.server.DriveServer;

/**
 * A companion app's link signs in through the SSO agent; the path pattern is hidden, so a link with a path
 * ends as a wrong path. A caller that is no companion app is refused.
 */
@RunWith(AppTestRunner.class)
public class ChannelLinkTest {
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        LockCipherService.loginId = "alice@example.com"; // signed in to the SSO agent
    }

    @After
    public void stopServer() {
        LockCipherService.loginId = null;
        // the next test is a new process: no signed-in user in memory
        app.auth.TokenHolder.INSTANCE.logout();
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        server.stop();
    }

    private static Activity open(String caller) throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.files.example/drive/link/abc"))
                .putExtra("com.android.browser.application_id", caller);
        Activity channel = Robolectric.buildActivity(ChannelLink.class, link).setup().get();
        for (int i = 0; i < 40 && !channel.isFinishing(); i++) {
            Thread.sleep(50); // the sign-in runs over HTTP
            shadowOf(Looper.getMainLooper()).idle();
        }
        return channel;
    }

    @Test
    public void companionLinkSignsInAndEndsAsWrongPath() throws Exception {
        AppStart.reachable(AppStart.run(10_000));
        Activity channel = open("com.lansabex.mms.ui");
        assertTrue(channel.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(channel).getResultCode());
    }

    /** A squareformysingle link, started explicitly, signs in and is handed on to the launcher screen, once. */
    @Test
    public void squareLinkSignsInAndOpensTheApp() throws Exception {
        AppStart.reachable(AppStart.run(10_000));
        int before = AppStart.OPENED.size();
        Activity channel = Robolectric.buildActivity(ChannelLink.class, new Intent(Intent.ACTION_VIEW, Uri.parse("squareformysingle://open"))).setup().get();
        AppStart.follow(channel, 3000);
        java.util.List<Class<? extends Activity>> opened = AppStart.OPENED.subList(before, AppStart.OPENED.size());
        assertTrue(opened.toString(), opened.get(0) == BaseIntroActivity.class && !opened.contains(ChannelLink.class));
    }

    @Test
    public void unknownCallerIsRefused() throws Exception {
        AppStart.reachable(AppStart.run(10_000));
        Activity channel = open("com.example.other");
        assertTrue(channel.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(channel).getResultCode());
    }
}
