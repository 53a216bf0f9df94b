/*
 * Runs three checks of the notifications list reached from More, each against its own stub Drive
 * server, one with a partner request seeded. Read state is judged by row background: the helpers
 * resolve the theme's read and unread colors and read a row's ColorDrawable. The tests mark all
 * read, tap a share notice to mark it read and open its folder, and tap a request notice to open
 * the request screen.
 */
package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.activity.activitybase.base.ManageRequestFragment;
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** The in-app notifications list from More (bob shared a file with alice), marking all or one read, opening its folder or its request. */
@RunWith(AppTestRunner.class)
public class NotificationsFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void listsNotificationsAndMarksAllRead() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Notification");
        assertTrue(AppStart.visibleTexts(AppStart.reachable(screen)).contains("Bob Lee shared Plan.txt with you"));

        RecyclerView list = screen.findViewById(R.id.notificationRV);
        // Before anything is marked, the first row's background must match the unread theme color.
        assertEquals(color(screen, R.attr.background_color_notification_unread), rowColor(list));

        AppStart.click(screen.findViewById(R.id.mark_read_layout)); // "Mark all as read"
        AppStart.follow(screen, 2000);
        // Reads the same first row again after Mark all as read has gone to the server.
        assertEquals(color(screen, R.attr.background_color_notification_read), rowColor(list));
    }

    @Test
    public void tappingANotificationMarksItReadAndOpensItsFolder() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance(); // opening a folder's path asks
        org.robolectric.Shadows.shadowOf(info).setBSSID("02:00:00:00:00:01");             // for Wi-Fi, as transfers do
        // Hands the shadow WifiManager a connection with that BSSID, so the app sees a connected
        // Wi-Fi network.
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity screen = AppStart.reachable(AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Notification"));
        RecyclerView list = screen.findViewById(R.id.notificationRV);

        // Tapped by its text anywhere in the window; the tap both marks it read and opens the
        // shared folder.
        assertTrue(AppStart.tapAround(screen.getWindow().getDecorView(), "Bob Lee shared Plan.txt with you"));
        AppStart.follow(screen, 4000);
        assertEquals(color(screen, R.attr.background_color_notification_read), rowColor(list, "Bob Lee shared Plan.txt with you"));
        // getCurrentFragment shows the dashboard has switched to the folder view.
        assertTrue(((DashboardActivity) screen).getCurrentFragment() instanceof FolderDetailFragment);
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("Plan.txt"));
    }

    @Test
    public void tappingARequestNotificationOpensTheRequestsItNames() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Seeds a request from the second user with type prtAccResi, used as it stands, and a
        // partner name the Received list must then show.
        server.fileRequest("bob@example.com", "prtAccResi", "Partner Dana");   // bob asks alice (the approver) for a partner account
        Activity screen = AppStart.reachable(AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Notification"));
        assertTrue(AppStart.tapAround(screen.getWindow().getDecorView(), "Bob Lee asks: Partner account registration"));
        AppStart.reachable(AppStart.follow(screen, 4000));
        assertTrue(((DashboardActivity) screen).getCurrentFragment() instanceof ManageRequestFragment);
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("Partner Dana")); // on Received
    }

    /**
     * Resolves the color the theme gives attr through DriveHelper.getThemeColor, passing the
     * screen and the "default" argument.
     */
    private static int color(Activity screen, int attr) {
        return app.device.identity.DriveHelper.INSTANCE.getThemeColor(screen, attr, "default");
    }

    /**
     * Reads the first attached row; its parentLL background must be a ColorDrawable or the cast
     * throws ClassCastException.
     */
    private static int rowColor(RecyclerView list) {
        return ((ColorDrawable) list.getChildAt(0).findViewById(R.id.parentLL).getBackground()).getColor();
    }

    /**
     * Scans attached rows from the top with no upper bound, so the text must be on a row that is
     * laid out.
     */
    private static int rowColor(RecyclerView list, String text) { // the row showing text (newer notifications come first)
        for (int i = 0; ; i++)
            if (AppStart.visibleTexts(list.getChildAt(i)).contains(text))
                return ((ColorDrawable) list.getChildAt(i).findViewById(R.id.parentLL).getBackground()).getColor();
    }
}
