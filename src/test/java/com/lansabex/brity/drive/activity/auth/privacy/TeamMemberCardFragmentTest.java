/*
 * Adds Design Team to Welcome.txt's share list, opens the team's card from that list, and checks
 * its name, a member count of 1 and the member list. The stub server is stopped in finally.
 */
package com.lansabex.brity.drive.activity.auth.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** A department added on the share screen opens its card with the member count, and the card lists its members. */
@RunWith(AppTestRunner.class)
public class TeamMemberCardFragmentTest {
    @Test
    public void departmentCardCountsAndListsItsMembers() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
            ((TextView) screen.findViewById(R.id.etAddPeople)).setText("design");
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvFaqListnew), "Design Team");
            // The first tapAround picks the team from the search results; this one opens it from
            // the shared-with list, which leads to the card.
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvShareWithUser), "Design Team");
            screen = AppStart.reachable(AppStart.follow(screen, 3000));
            assertEquals("Design Team", ((TextView) screen.findViewById(R.id.teamName)).getText().toString());
            // memberCount is compared as text, so it must read exactly "1".
            assertEquals("1", ((TextView) screen.findViewById(R.id.memberCount)).getText().toString());
            AppStart.click(screen.findViewById(R.id.memberClick));
            List<String> texts = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.rvMembers));
            // Bob must be listed and alice, the one sharing, must not appear among the members.
            assertTrue(texts.toString(), texts.contains("Bob Lee") && !texts.contains("Alice Kim"));
        } finally {
            server.stop();
        }
    }
}
