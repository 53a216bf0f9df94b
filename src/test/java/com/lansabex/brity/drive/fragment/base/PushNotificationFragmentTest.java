/*
 * Opens Settings' Push notifications page as alice, checks that a notification kind served by the
 * DriveServer is listed, and turns the main switch off. The page is then left and opened again.
 * The unchecked switch and the OFF label must therefore come from reading the setting back, not
 * from the first screen's state.
 */
package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** Settings, Push notifications: the kinds from the server, all turned off with the main switch. */
@RunWith(AppTestRunner.class)
public class PushNotificationFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void listsKindsAndTurnsAllOff() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.pushNotiLayout));
        AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(AppStart.visibleTexts(screen).contains("Someone shared a file or folder with me"));
        // A single click on the main switch; the reopened page must show it unchecked.
        AppStart.click(screen.findViewById(R.id.notificationButton));
        AppStart.follow(screen, 3000);
        // Back leaves the page so the next opening builds it afresh.
        screen.onBackPressed();
        AppStart.follow(screen, 1000);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.pushNotiLayout));
        AppStart.reachable(AppStart.follow(screen, 3000));
        // opened again, the page reads the choice back from the server
        assertEquals(false, ((android.widget.ToggleButton) screen.findViewById(R.id.notificationButton)).isChecked());
        assertTrue(AppStart.visibleTexts(screen).contains("OFF"));
    }
}
