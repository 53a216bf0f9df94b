package com.lansabex.brity.drive.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import app.auth.TokenHolder;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.auth.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** A9: Settings, Profile, Sign out, confirmed: the token is dropped, the app closes, and the next start asks to sign in. */
@RunWith(AppTestRunner.class)
public class UserProfileFragmentTest {
    @Test
    public void signOutClearsTheSessionAndClosesTheApp() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
            screen.findViewById(R.id.userProfileLL).performClick();
            AppStart.follow(screen, 3000);
            assertTrue(AppStart.visibleTexts(screen).contains("alice@example.com"));
            AppStart.tapAround(screen.getWindow().getDecorView(), "Sign out");
            AppStart.follow(screen, 1000);
            Dialog confirm = ShadowDialog.getLatestDialog();
            AppStart.tap(confirm.getWindow().getDecorView(), screen.getString(R.string.Ok));
            AppStart.follow(screen, 5000);
            assertTrue(screen.isFinishing());
            assertNull(AppPreferences.INSTANCE.getToken(screen));
            assertNull(TokenHolder.INSTANCE.getToken());
            assertEquals(LoginActivity.class, AppStart.run(10_000).getClass());
        } finally {
            server.stop();
        }
    }
}
