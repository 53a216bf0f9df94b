/*
 * Signs alice in, opens Plan.txt under Shared with me, accepts the dialog the share action raises,
 * and checks that the shared-with list names both Bob Lee and Alice Kim. It then opens alice's own
 * permission menu, removes her access, confirms, and expects Plan.txt to be gone from the screen.
 * The stub server is stopped in finally.
 */
package com.lansabex.brity.drive.activity.auth.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The shared-with list of an item shared with me shows its owner and me; removing my access takes it off Shared with me. */
@RunWith(AppTestRunner.class)
public class ShareWithFragmentTest {
    @Test
    public void sharedWithListsOwnerAndMeAndRemovingMyAccessDropsTheItem() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llSharedToMe));
            screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Plan.txt", R.id.lin_share);
            AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
            RecyclerView list = AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.rvShareWithUser);
            List<String> texts = AppStart.visibleTexts(list);
            assertTrue(texts.toString(), texts.contains("Bob Lee") && texts.contains("Alice Kim"));
            View me = null;
            // The loop keeps the last row showing Alice Kim; if none matches, me stays null and
            // the next line throws.
            for (int i = 0; i < list.getChildCount(); i++) if (AppStart.visibleTexts(list.getChildAt(i)).contains("Alice Kim")) me = list.getChildAt(i);
            AppStart.click(me.findViewById(R.id.llPermissionType));
            AppStart.follow(screen, 1000);
            // Removal is picked from the permission dialog by its localized label, and a second
            // dialog then needs OK.
            AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.shared_remove_access));
            AppStart.follow(screen, 1000);
            AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
            assertFalse(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Plan.txt"));
        } finally {
            server.stop();
        }
    }
}
