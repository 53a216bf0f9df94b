package com.lansabex.brity.drive.fragment.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** J1: the help center shows the service desk's contacts from the server and dials its number; J4: FAQ and notices. */
@RunWith(AppTestRunner.class)
public class ServiceDeskFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void showsContactsAndDialsTheDesk() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        assertTrue(AppStart.visibleTexts(screen).containsAll(java.util.List.of("help@example.com", "+1-555-0100")));
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.callLog).performClick();
        AppStart.follow(screen, 500);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.call));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15550100", dial.getDataString());
    }

    @Test
    public void faqAndNoticesFromTheHelpCenter() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        screen.findViewById(R.id.rlFaq).performClick();
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(screen).containsAll(java.util.List.of("How do I sign in?", "General", "Who can see a shared folder?", "Sharing")));
        screen.findViewById(R.id.ivBack).performClick();
        AppStart.follow(screen, 1000);
        screen.findViewById(R.id.rlNotice).performClick();
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(screen).containsAll(java.util.List.of("Service maintenance", "New mobile version")));
    }
}
