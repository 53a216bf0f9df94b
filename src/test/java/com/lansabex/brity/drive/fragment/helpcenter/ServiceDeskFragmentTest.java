/*
 * Runs three help-center checks against a stub Drive server, each signing in and opening Help
 * center from the More menu. One reads the service desk contacts and follows the call sheet to a
 * dial intent. One opens FAQ, goes back, then opens notices. One confirms the send-log sheet, runs
 * the upload service the screen started, then reads its toast.
 */
package com.lansabex.brity.drive.fragment.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.service.base.UploadLogService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The help center shows the service desk's contacts from the server and dials its number; sends the app log; FAQ and notices. */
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
        assertTrue(AppStart.visibleTexts(AppStart.reachable(screen)).containsAll(java.util.List.of("help@example.com", "+1-555-0100")));
        // Empties the queue of activities started so far, so getNextStartedActivity below returns
        // the intent the Call button starts and not one left from sign-in.
        shadowOf(screen).clearNextStartedActivities();
        AppStart.click(screen.findViewById(R.id.callLog));
        AppStart.follow(screen, 500);
        android.view.View call = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        assertEquals(java.util.List.of(), AppStart.unreachable(call));
        assertTrue(AppStart.tap(call, screen.getString(R.string.call)));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number is the shown one with every non-digit dropped: "+1-555-0100" loses the
        // plus and the dashes and becomes tel:15550100.
        assertEquals("tel:15550100", dial.getDataString());
    }

    @Test
    public void faqAndNoticesFromTheHelpCenter() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.rlFaq));
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(AppStart.reachable(screen)).containsAll(java.util.List.of("How do I sign in?", "General", "Who can see a shared folder?", "Sharing")));
        // Back returns to the help center, where the notices row is then reachable.
        AppStart.click(screen.findViewById(R.id.ivBack));
        AppStart.follow(screen, 1000);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.rlNotice));
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(AppStart.reachable(screen)).containsAll(java.util.List.of("Service maintenance", "New mobile version")));
    }

    @Test
    public void sendsTheAppLogToTheHelpCenter() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.sendLog));
        AppStart.follow(screen, 500);
        android.view.View send = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        assertEquals(java.util.List.of(), AppStart.unreachable(send));
        assertTrue(AppStart.tap(send, screen.getString(R.string.Ok)));
        AppStart.follow(screen, 2000);
        // Robolectric keeps started services in a queue, so intents are taken one at a time,
        // skipping any without a component or for another class, until the upload service's own
        // intent is found.
        Intent started;   // as Android does, the service the screen started runs
        do started = shadowOf(screen.getApplication()).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(UploadLogService.class.getName()));
        // Robolectric records a started service but does not run it, so the service is built from
        // that same intent, created, and given onStartCommand with flags 0 and start id 1.
        org.robolectric.Robolectric.buildService(UploadLogService.class, started).create().startCommand(0, 1);
        AppStart.follow(screen, 2000);
        // The success string must be the toast's only visible text, which shows the upload to the
        // stub server finished.
        assertEquals(java.util.List.of(screen.getString(R.string.sending_log_success)),
                AppStart.visibleTexts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()));
    }
}
