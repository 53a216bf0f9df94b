/*
 * Drives the app from sign-in to a drive item's Info page and checks what that page shows, against
 * a stub drive server that is started before each test and stopped after it. openInfo signs in,
 * opens a bottom-bar tab, optionally enters a folder, opens the matching row's item sheet through
 * its more button, and taps the info entry. The tests then read the visible texts of the screen
 * that results. The server URL is set as a system property before any screen opens, so each test
 * depends on start having run first.
 */
package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.fragment.home.HomeFragment;
import java.time.LocalDate;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** A row's item sheet, Info: a file's path, owner, size, dates and expiry; a workgroup's size and contents. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DriveDetailInfoFragmentTest {
    /**
     * Stub server for the current test; start creates a new instance before each test and stop
     * ends it.
     */
    private DriveServer server;
    private Activity screen;

    /** From the start to the Info page of the row named name in My files' Documents (home's sheets offer no Info). */
    public static Activity openInfo(String name) throws Exception {
        // Fixes the tab to My files and the folder to Documents, so callers only have to name the
        // row.
        return openInfo(R.id.llMyFiles, "Documents", name);
    }

    /** From the start to the Info page of the row named name in the bottom bar's tab, inside its folder if one is named. */
    static Activity openInfo(int tab, String folder, String name) throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(tab));
        AppStart.follow(screen, 3000);
        // A null folder skips this step, and the row is then looked up at the tab's top level, as
        // the workgroup test does.
        if (folder != null) AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.navHostFragment), folder);
        RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
        // Only rows that are currently laid out are child views, so the named row must already be
        // on screen without scrolling.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            // contentEquals compares the name with the shown CharSequence without converting it to
            // a String; a row with no name view gives null and is skipped.
            if (text != null && name.contentEquals(text.getText())) AppStart.click(rows.getChildAt(i).findViewById(R.id.more));
        }
        screen = AppStart.follow(screen, 1000);
        // The latest dialog is the item sheet that the more click above just opened.
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.lin_info_history));
        return AppStart.follow(screen, 3000);
    }

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        // Set before any screen opens, so the app points at this stub server from the first
        // request.
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void infoShowsPathOwnerSizeDatesAndExpiry() throws Exception {
        screen = AppStart.reachable(openInfo("Report.pdf"));
        List<String> texts = AppStart.visibleTexts(screen);
        // Both dates use LocalDate.toString, which gives the ISO year-month-day form; the expiry
        // is today plus 7 days.
        String today = LocalDate.now().toString(), expiry = LocalDate.now().plusDays(7).toString();
        assertTrue(texts.toString(), texts.containsAll(List.of("Report.pdf", "My files > Documents", "Alice Kim", "Owner", "pdf", "628 Byte(s)")));
        // Only the start of the text is compared, so anything after the expiry date on the same
        // line may vary.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(expiry)));
        // The line that starts with today's date and ends with a comma and the owner's name is the
        // date entry with its author.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(today) && t.endsWith(", Alice Kim")));
    }

    /** The bottom bar stays off on a file's Info and on its versions, and answers again back on My files. */
    @Test
    public void bottomBarAnswersAgainBackOnTheList() throws Exception {
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        // itemSheet opens the named row's sheet, taps the info entry and returns the screen shown
        // next.
        screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_info_history);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.allVersionClick));
        AppStart.follow(screen, 3000).onBackPressed();
        // After backing out of the versions page, the home button must still be disabled while
        // Info is showing.
        assertFalse(AppStart.follow(screen, 2000).findViewById(R.id.llHome).isEnabled());
        screen.onBackPressed();
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.llHome));
        // A second back press returns to My files, where tapping home must switch the dashboard's
        // current fragment to HomeFragment.
        assertTrue(((DashboardActivity) AppStart.follow(screen, 3000)).getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void workgroupInfoCountsWhatItHolds() throws Exception {
        screen = openInfo(R.id.llWorkgroup, null, "Project Phoenix");
        // The labels come from the app's own string resources, so the check holds in any locale;
        // with the sample data it reads zero subfolders and one file.
        String counts = screen.getString(R.string.sub_folders) + " 0, " + screen.getString(R.string.sub_files) + " 1";
        // The size and the counts form one text joined by a newline, so both must appear in a
        // single view.
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).contains("15 Byte(s) (15 " + screen.getString(R.string.bytes) + ")\n" + counts));
    }
}
