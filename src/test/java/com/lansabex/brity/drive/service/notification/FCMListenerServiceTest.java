/*
 * Drives FCMListenerService directly through Robolectric and checks both ends of a push: a new
 * token is stored for the signed-in user on the stub DriveServer and cleared again after the SSO
 * status-change broadcast, and a data message is posted as a notification whose content intent
 * targets DashboardActivity with configType "from_notification". Two tests then deliver that
 * intent, once to the running dashboard and once through the launcher after the lock, and expect
 * NotificationsFragment. Tests that talk to the server start it and set server.url before the app
 * starts, and stop() undoes the sign-in state only for those tests.
 */
package com.lansabex.brity.drive.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.fragment.home.NotificationsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.service.receiver.SSOStatusChangedReceiver;
import sso.agent.LockCipherService;
import stubs.server.DriveServer;

/** A push message becomes a notification that opens the dashboard's notifications page; push registration. */
@RunWith(AppTestRunner.class)
public class FCMListenerServiceTest {
    /**
     * Stays null in the push-message test, which starts no server; stop() uses that to skip its
     * clean-up.
     */
    private DriveServer server;

    @After
    public void stop() {
        // Without this return, server.stop() would throw a NullPointerException after the test
        // that never starts a server.
        if (server == null) return;
        // Clears the SSO agent's static login id first, so no later test starts already signed in
        // through the agent.
        LockCipherService.loginId = null;
        app.auth.TokenHolder.INSTANCE.logout(); // the next test is a new process: no signed-in user in memory
        // Resets the token-login flag as well; this and the logout are needed together to leave no
        // signed-in state behind.
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        server.stop();
    }

    @Test
    public void newTokenRegistersTheDeviceAndSignOutDeregistersIt() throws Exception {
        // The server must be running and its URL set before AppStart.run, so the app reaches the
        // stub from its first request.
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        LockCipherService.loginId = "alice@example.com"; // signed in through the SSO agent
        Activity screen = AppStart.reachable(AppStart.run(10_000));
        // onNewToken is called on a freshly built service instead of waiting for Firebase to issue
        // a token.
        Robolectric.buildService(FCMListenerService.class).create().get().onNewToken("fcm-token-1"); // Firebase issues a token
        // Gives the registration request time to reach the server before its stored key is read.
        AppStart.follow(screen, 2000);
        assertEquals("fcm-token-1", server.pushKeyOf("alice@example.com"));

        Application app = RuntimeEnvironment.getApplication(); // the SSO agent reports a status change: sign-out
        // An explicit component sends the broadcast straight to SSOStatusChangedReceiver, with no
        // action to match.
        app.sendBroadcast(new Intent().setComponent(new android.content.ComponentName(app, SSOStatusChangedReceiver.class)));
        AppStart.follow(screen, 2000);
        // Polls at most 100 more times, stopping as soon as the screen is finishing, so the
        // deregistration has had time to run.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) AppStart.follow(screen, 100); // its local data cleared
        // A null key means the server no longer holds a push token for the user.
        assertEquals(null, server.pushKeyOf("alice@example.com"));
    }

    @Test
    public void pushMessageShowsNotificationOpeningNotificationsPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Posting a notification needs this runtime permission on newer Android versions; without
        // it none might be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("firstNotiMsg", "first");
        // Only secondNotiMsg is checked below, as the notification's text.
        data.putString("secondNotiMsg", "Bob shared a file with you");
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the test relies on this message having posted at
        // least one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob shared a file with you", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the Intent wrapped by the notification's PendingIntent without
        // sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("from_notification", opened.getStringExtra("configType"));
    }

    @Test
    public void tappingANotificationWhileTheDashboardIsOpenShowsNotifications() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("firstNotiMsg", "first");
        data.putString("secondNotiMsg", "Bob shared a file with you");
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same message is posted as in the test above, and its saved intent is what a tap
        // would deliver.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // the dashboard is singleTop and on top, so Android hands it the notification's intent
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, tapped);
        // The screen in front after the intent has been handled is the one checked.
        screen = AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(((DashboardActivity) screen).getCurrentFragment() instanceof NotificationsFragment);
    }

    /** With the app in the background, the system shows the message; its tap starts the launcher with the message's configType: the lock, the tutorial, then Notifications. */
    @Test @AppTestRunner.WithoutAgent
    public void tappingAMessageFromTheBackgroundOpensNotificationsAfterTheLock() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Leaves a signed-in user with the passcode that the launch below must enter to get past
        // the lock.
        AppStart.toHome("alice", "Passw0rd!", "135790");
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent of the package, with the configType extra that the notification's
        // own intent also carries.
        Intent tapped = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("configType", "from_notification");
        // The same passcode set by toHome unlocks the screen reached from that launch.
        Activity screen = com.lansabex.brity.drive.fragment.lock.ScreenLockSettingFragmentTest.unlock(AppStart.run(tapped, 10_000), "135790");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.btnClose));   // the tutorial first
        screen = AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(((DashboardActivity) screen).getCurrentFragment() instanceof NotificationsFragment);
    }
}
