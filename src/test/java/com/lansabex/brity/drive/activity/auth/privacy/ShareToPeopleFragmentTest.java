/*
 * Covers sharing from alice's home files: searching for a person or department in the add-people
 * field, picking a permission, sending, and confirming the result dialog. Two tests then switch
 * the device to bob and check Shared with me and the share notification. To do that they clear
 * alice's token in TokenHolder, LoginManager and AppPreferences, and sign bob in through the SSO
 * agent's loginId. The third test reopens the share sheet to see that the department's team-only
 * scope was kept. Each test gets a fresh stub server, and the After method also clears loginId, a
 * static that would otherwise outlive the test.
 */
package com.lansabex.brity.drive.activity.auth.privacy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.common.BaseActivityTest;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.fragment.base.FolderDetailFragment;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** Share a home item with a person found by name, as duplicator; that person then finds it under Shared with me and through its notification. */
@RunWith(AppTestRunner.class)
public class ShareToPeopleFragmentTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
        sso.agent.LockCipherService.loginId = null;
    }

    @Test
    public void sharedItemShowsUnderTheRecipientsSharedWithMe() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
        ((TextView) screen.findViewById(R.id.etAddPeople)).setText("bob");
        // rvFaqListnew holds the search results; the row is found by display name, not by the
        // typed query.
        AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvFaqListnew), "Bob Lee");
        RecyclerView shared = AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.rvShareWithUser);
        // The newly added person is taken as the last row of the shared-with list.
        View bob = shared.getChildAt(shared.getChildCount() - 1);
        assertTrue(AppStart.visibleTexts(bob).contains("Bob Lee"));
        AppStart.click(bob.findViewById(R.id.llPermissionType));
        AppStart.follow(screen, 1000);
        // llDuplicator in the permission dialog gives bob's row the duplicator permission before
        // sending.
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.llDuplicator));
        AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.ivsend));
        AppStart.follow(screen, 1000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        AppStart.follow(screen, 3000);
        // bob signs in on this device after alice's session ends
        app.auth.TokenHolder.INSTANCE.logout();
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        app.security.storage.AppPreferences.INSTANCE.saveToken(screen, null);
        sso.agent.LockCipherService.loginId = "bob@example.com"; // bob, two-factor, through the SSO agent
        screen = AppStart.toHome("bob", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llSharedToMe));
        List<String> texts = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)));
        // Welcome.txt must be listed and some text must name alice by display name; on failure the
        // message shows every visible text.
        assertTrue(texts.toString(), texts.contains("Welcome.txt") && texts.stream().anyMatch(t -> t.contains("Alice Kim")));
        BaseActivityTest.device(); // the share's notification opens the file's folder (the file has no link)
        // The notification row is found by its full text, naming both sharer and file.
        AppStart.tapAround(AppStart.more(screen, "Notification").getWindow().getDecorView(), "Alice Kim shared Welcome.txt with you");
        AppStart.follow(screen, 4000);
        // The cast relies on screen being the dashboard; the notification must open a
        // FolderDetailFragment there.
        assertTrue(((DashboardActivity) screen).getCurrentFragment() instanceof FolderDetailFragment);
    }

    @Test
    public void departmentSharedWithOnlyItsTeamReopensSo() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
        ((TextView) screen.findViewById(R.id.etAddPeople)).setText("design");
        AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvFaqListnew), "Design Team");
        // With no scope chosen, the department row already shows the team-only label, and it is
        // sent that way.
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 2000)).contains(screen.getString(R.string.only_this_team)));
        AppStart.click(screen.findViewById(R.id.ivsend));
        AppStart.follow(screen, 1000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
        List<String> texts = AppStart.visibleTexts(screen);
        // After reopening, the department must still read team-only and the include-subteam label
        // must be absent, so the scope survived the round trip.
        assertTrue(texts.toString(), texts.contains("Design Team") && texts.contains(screen.getString(R.string.only_this_team))
                && !texts.contains(screen.getString(R.string.includeSubteam)));
    }

    @Test
    public void viewAllListsEachItemOfASelectionSharedAtOnce() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
        // Each visible row is checked because the position of Welcome.txt isn't fixed;
        // long-pressing its item1 starts multi-selection.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains("Welcome.txt")) rows.getChildAt(i).findViewById(R.id.item1).performLongClick();
        // Notes.txt is tapped into the selection, then Share is picked from the options bar.
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.recentFilesRV), "Notes.txt");
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.lLDriveOptions), screen.getString(R.string.share));
        // The header names one item plus a count of the rest: with two selected it reads
        // "Notes.txt and 1 others".
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Notes.txt and 1 others"));
        ((TextView) screen.findViewById(R.id.etAddPeople)).setText("bob");
        AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvFaqListnew), "Bob Lee");
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.view_all));
        List<String> all = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.rv_shareviewall));
        // Both names must be listed, and exactly two texts must end in Byte(s), one size per item.
        assertTrue(all.toString(), all.contains("Notes.txt") && all.contains("Welcome.txt") && all.stream().filter(t -> t.endsWith("Byte(s)")).count() == 2);
        // Closing the view-all list returns to the share screen, where send shares both items at
        // once.
        AppStart.click(screen.findViewById(R.id.ic_cancel));
        AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.ivsend));
        AppStart.follow(screen, 1000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        AppStart.follow(screen, 3000);
        app.auth.TokenHolder.INSTANCE.logout();
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        app.security.storage.AppPreferences.INSTANCE.saveToken(screen, null);
        sso.agent.LockCipherService.loginId = "bob@example.com"; // bob, two-factor, through the SSO agent
        screen = AppStart.toHome("bob", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llSharedToMe));
        List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        assertTrue(texts.toString(), texts.contains("Notes.txt") && texts.contains("Welcome.txt"));
    }
}
