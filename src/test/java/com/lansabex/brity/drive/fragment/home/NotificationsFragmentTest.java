package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** H3: the in-app notifications list from More (bob shared a file with alice), marking all read. */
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
        assertTrue(AppStart.visibleTexts(screen).contains("Bob Lee shared Plan.txt with you"));

        RecyclerView list = screen.findViewById(R.id.notificationRV);
        assertEquals(color(screen, R.attr.background_color_notification_unread), rowColor(list));

        screen.findViewById(R.id.mark_read_layout).performClick(); // "Mark all as read"
        AppStart.follow(screen, 2000);
        assertEquals(color(screen, R.attr.background_color_notification_read), rowColor(list));
    }

    private static int color(Activity screen, int attr) {
        return app.device.identity.DriveHelper.INSTANCE.getThemeColor(screen, attr, "default");
    }

    private static int rowColor(RecyclerView list) {
        return ((ColorDrawable) list.getChildAt(0).findViewById(R.id.parentLL).getBackground()).getColor();
    }
}
