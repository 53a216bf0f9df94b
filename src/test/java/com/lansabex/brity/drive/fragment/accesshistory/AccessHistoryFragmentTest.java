/*
 * Signs alice in, opens Settings, then Access history, and expects the list to show this session
 * as a row joining the device type with the address in parentheses. The server is started inside
 * the test and stopped by the @After method.
 */
package com.lansabex.brity.drive.fragment.accesshistory;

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

/** Settings, Access history lists this sign-in (device type and address). */
@RunWith(AppTestRunner.class)
public class AccessHistoryFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void listsThisSignIn() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.llAccessHistory));
        AppStart.reachable(AppStart.follow(screen, 3000));
        // The wanted row is matched among all texts visible on the screen, not inside one
        // particular list.
        assertTrue(AppStart.visibleTexts(screen).contains("Mobile Android (127.0.0.1)"));
    }
}
