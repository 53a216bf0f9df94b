/*
 * Walks My files against the DriveServer: opening a folder, moving back with its path crumbs, and
 * creating and starring a sub-folder. Folders and the New folder entry are chosen by passing their
 * visible text to AppStart.tapAround. The new-folder flow goes through the add menu sheet, then a
 * name sheet whose create button makes the folder. The crumb test also reads the app's shared
 * current folder path and path array, so it checks the state that uploads are filed under as well
 * as what is shown.
 */
package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.DriveServer;

/** A folder tapped in My files opens with its contents and its path; the path's root goes back up. New folder and frequent folders inside a folder. */
@RunWith(AppTestRunner.class)
public class FolderDetailFragmentTest {
    @Test
    public void folderOpensWithContentsAndBreadcrumbGoesUp() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            assertTrue(AppStart.tapAround(AppStart.reachable(AppStart.follow(screen, 3000)).getWindow().getDecorView(), "Documents"));
            List<String> texts = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)));
            // Inside Documents its file Report.pdf shows, and the root's name My files stays
            // visible for going back.
            assertTrue(texts.toString(), texts.contains("Report.pdf") && texts.contains("My files"));
            assertTrue(AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "My files"));
            texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            // Back at the root, Photos shows and Report.pdf, which lives in Documents, no longer
            // does.
            assertTrue(texts.toString(), texts.contains("Photos") && !texts.contains("Report.pdf"));
        } finally {
            server.stop();
        }
    }

    /** A crumb tapped inside the path loads its folder and drops the crumbs after it. */
    @Test
    public void crumbTappedDropsTheCrumbsAfterIt() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            assertTrue(AppStart.tapAround(AppStart.follow(screen, 3000).getWindow().getDecorView(), "Documents"));
            AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.ivAdd));   // a sub-folder, made with the add menu
            AppStart.follow(screen, 1000);
            assertTrue(AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.new_folder)));
            AppStart.follow(screen, 1000);
            Dialog name = ShadowDialog.getLatestDialog();
            assertEquals(List.of(), AppStart.unreachable(name.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // the sheet; around it closes it
            ((TextView) name.findViewById(R.id.folderName)).setText("Drafts");
            AppStart.click(name.findViewById(R.id.create));
            // Drafts is entered from the folder's list right after it is created; the tap on
            // Documents next goes up one level through the crumb trail.
            assertTrue(AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV), "Drafts"));
            assertTrue(AppStart.tapAround(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.breadcrumb), "Documents"));
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Report.pdf"));
            // Trace: Documents then Drafts gives the crumbs Documents and "  >  Drafts"; tapping
            // Documents leaves only Documents.
            assertEquals(List.of("Documents"), AppStart.visibleTexts(screen.findViewById(R.id.breadcrumb)));   // the crumbs after it go
            assertTrue(AppStart.tapAround(screen.findViewById(R.id.recentFilesRV), "Drafts"));   // the sub-folder again: one crumb for it
            // Re-entering Drafts must add one crumb, not a second Drafts, so the trail is exactly
            // Documents and "  >  Drafts", the separator and its spaces being part of the text.
            assertEquals(List.of("Documents", "  >  Drafts"), AppStart.visibleTexts(AppStart.follow(screen, 3000).findViewById(R.id.breadcrumb)));
            String path = app.crash.Constants.INSTANCE.getCurrentFolderPath();   // the path that uploads are filed under
            // Both checks on the path guard the same rule: the crumb dropped earlier must not come
            // back, so the tail is Documents > Drafts and Drafts never follows Drafts.
            assertTrue(path, path.endsWith("Documents > Drafts") && !path.contains("Drafts > Drafts"));
            // Two entries in the path array match the two crumbs shown.
            assertEquals(2, com.lansabex.brity.drive.app.BaseApplication.Companion.getPathArray().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void subfolderMadeWithTheAddMenuAndStarredShowsOnHomeAsFrequent() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            WifiInfo wifi = ShadowWifiInfo.newInstance();   // the star checks the connection as transfers do: Wi-Fi only by default
            shadowOf(wifi).setBSSID("02:00:00:00:00:01");
            // The Wi-Fi manager now returns this connection info with its BSSID set, the
            // connection the star's check is given.
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            assertTrue(AppStart.tapAround(AppStart.follow(screen, 3000).getWindow().getDecorView(), "Documents"));
            AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.ivAdd));
            AppStart.follow(screen, 1000);
            assertTrue(AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.new_folder)));
            AppStart.follow(screen, 1000);
            Dialog name = ShadowDialog.getLatestDialog();
            assertEquals(List.of(), AppStart.unreachable(name.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // the sheet; around it closes it
            ((TextView) name.findViewById(R.id.folderName)).setText("Drafts");
            AppStart.click(name.findViewById(R.id.create));
            RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);

            // Only rows currently attached as children of the RecyclerView are searched; a Drafts
            // row scrolled out of view would not be starred.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
                // The star is the row's imgFavourite, tapped only for the row whose name is
                // exactly Drafts.
                if (text != null && "Drafts".contentEquals(text.getText())) AppStart.click(rows.getChildAt(i).findViewById(R.id.imgFavourite));
            }
            assertTrue(AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.navHostFragment), "My files")); // up, as the bottom bar hides in a folder
            AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.llHome));
            // Home must list Drafts once it is starred, showing the starred folder among the
            // frequent folders.
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Drafts"));
        } finally {
            server.stop();
        }
    }
}
