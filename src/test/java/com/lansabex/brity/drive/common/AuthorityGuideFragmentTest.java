/*
 * Drives the app against a DriveServer from stubs.server to check that the permission guide opens
 * from a file's Info page and from both permission sheets on the share screen. Each test starts
 * its own server and sets server.url before any screen opens. It stops the server in finally, so a
 * failed assertion still frees it. The guide is recognised by its authority_guide_msg text among
 * the visible texts.
 */
package com.lansabex.brity.drive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragmentTest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** A file's permission on its Info page opens the guide: each level adds the actions the server's policy allows it. */
@RunWith(AppTestRunner.class)
public class AuthorityGuideFragmentTest {
    @Test
    public void guideListsWhatEachLevelAdds() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = DriveDetailInfoFragmentTest.openInfo("Report.pdf");
            AppStart.click(AppStart.reachable(screen).findViewById(R.id.typePermission));
            assertTrue(AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000))).contains(screen.getString(R.string.authority_guide_msg)));
            // Each rvAuthority row reads as the level, a blank line, "+", a blank line, then every
            // action that level adds on its own line; the Copy row adding Rename and Delete gives
            // "Copy\n\n+\n\nRename\nDelete\n".
            List<String> texts = AppStart.listed(screen, R.id.rvAuthority);
            // The list itself is the failure message, so a mismatch prints every row the guide
            // rendered.
            assertTrue(texts.toString(), texts.contains("View\n\n+\n\nDownload\n") && texts.contains("Copy\n\n+\n\nRename\nDelete\n")
                    && texts.contains("Edit\n\n+\n\nManage sharing\n"));
        } finally {
            server.stop();
        }
    }

    /** The share screen's permission choice, then a recipient's, each open the guide from its Permission guide. */
    @Test
    public void guideOpensFromTheSharePermissionChoices() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
            AppStart.click(screen.findViewById(R.id.llPermissionType));   // no recipient yet: the screen's own choice
            AppStart.follow(screen, 1000);
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageView8));   // the permission sheet
            // Nothing in the sheet may be reported unreachable before its Permission guide link is
            // tapped.
            assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet)));
            AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPermissionInfo));
            assertTrue(AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000))).contains(screen.getString(R.string.authority_guide_msg)));
            // Back leaves the guide for the share screen, where a recipient is added next.
            screen.onBackPressed();
            ((TextView) AppStart.follow(screen, 2000).findViewById(R.id.etAddPeople)).setText("bob");
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.rvFaqListnew), "Bob Lee");
            RecyclerView shared = AppStart.follow(screen, 2000).findViewById(R.id.rvShareWithUser);
            // The last row of rvShareWithUser is taken as the recipient just added, so this sheet
            // is that recipient's own permission choice rather than the screen's.
            AppStart.click(shared.getChildAt(shared.getChildCount() - 1).findViewById(R.id.llPermissionType));
            AppStart.follow(screen, 1000);
            assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet)));
            AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvPermissionInfo));
            assertTrue(AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000))).contains(screen.getString(R.string.authority_guide_msg)));
        } finally {
            server.stop();
        }
    }
}
