/*
 * Seeds two sent requests of different kinds on the server, opens Settings' request management,
 * and filters the list to workgroup creations. The list is first checked to hold both titles, so
 * the later absence of Project Phoenix can only come from the filter.
 */
package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** The sent requests filtered to workgroup creations list only those; Apply waits for a change. */
@RunWith(AppTestRunner.class)
public class DriveFilterSortingFragmentTest {
    @Test
    public void filterKeepsOnlyTheChosenKind() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            // Seeded with kind creWG, Design Hub is the request that should survive the Workgroup
            // creation filter.
            server.fileRequest("alice@example.com", "creWG", "Design Hub");
            server.fileRequest("alice@example.com", "chgWGDt", "Project Phoenix");
            Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
            AppStart.click(screen.findViewById(R.id.linManageRequest));
            List<String> sent = AppStart.listed(AppStart.follow(screen, 3000), R.id.rvManageRequest);
            assertTrue(sent.toString(), sent.containsAll(List.of("Design Hub", "Project Phoenix")));
            AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivFilter));
            AppStart.reachable(AppStart.follow(screen, 2000));
            assertFalse(screen.findViewById(R.id.btnApply).isEnabled()); // nothing chosen yet
            AppStart.tapAround(screen.findViewById(R.id.rvDataType), "Workgroup creation");
            AppStart.follow(screen, 500);
            AppStart.click(screen.findViewById(R.id.btnApply));
            List<String> texts = AppStart.listed(AppStart.follow(screen, 3000), R.id.rvManageRequest);
            // After Apply the list is read again from rvManageRequest: Design Hub stays and
            // Project Phoenix, of kind chgWGDt, goes.
            assertTrue(texts.toString(), texts.contains("Design Hub") && !texts.contains("Project Phoenix"));
        } finally {
            server.stop();
        }
    }
}
