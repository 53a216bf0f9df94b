/*
 * Robolectric tests that each sign in against a fresh stub DriveServer and make the session
 * invalid on the server side. Each then taps My files and follows the app for 8000 ms. Both expect
 * LoginActivity on top and no stored token afterwards.
 */
package app.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.auth.TokenHolder;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.auth.login.LoginActivity;
import com.lansabex.brity.drive.activity.common.BaseIntroActivity;
import java.net.URI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** A session the server calls expired (40002) goes back through the intro to login; one it no longer knows (40001) to login. */
@RunWith(AppTestRunner.class)
public class ApiErrorHandlerTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void expiredSessionGoesBackThroughTheIntroToLogin() throws Exception {
        Activity home = AppStart.toHome("alice", "Passw0rd!", "135790");
        // A session lifetime of zero means the next request, made by the My files tap, meets an
        // expired session.
        server.sessionLifetime(0);
        AppStart.click(AppStart.reachable(home).findViewById(R.id.llMyFiles));
        Activity top = AppStart.reachable(AppStart.follow(home, 8000));
        assertEquals(LoginActivity.class, top.getClass());
        // OPENED records activity classes in opening order. The last intro activity must come
        // after the home screen, so the intro opened again on the way to login.
        assertTrue(AppStart.OPENED.toString(), AppStart.OPENED.lastIndexOf(BaseIntroActivity.class) > AppStart.OPENED.indexOf(home.getClass()));
        assertNull(AppPreferences.INSTANCE.getToken(top));
    }

    @Test
    public void tokenTheServerNoLongerHoldsGoesToLogin() throws Exception {
        Activity home = AppStart.toHome("alice", "Passw0rd!", "135790");
        server.stop(); // restarted on the same port: its sessions are gone
        // Reusing the old port keeps the app's server.url valid, while the new server knows none
        // of the earlier sessions.
        server = DriveServer.start(URI.create(server.url()).getPort());
        AppStart.click(AppStart.reachable(home).findViewById(R.id.llMyFiles));
        Activity top = AppStart.reachable(AppStart.follow(home, 8000));
        assertEquals(LoginActivity.class, top.getClass());
        assertTrue(home.isFinishing());
        assertNull(TokenHolder.INSTANCE.getToken());
    }
}
