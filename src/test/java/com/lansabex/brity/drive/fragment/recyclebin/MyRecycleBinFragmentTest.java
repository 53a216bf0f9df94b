/*
 * Checks the recycle bin list. Three items are deleted through their item sheets and the bin is
 * opened from the More menu. The default order and the Z-to-A order are compared, then a deleted
 * folder is opened and filtered by name. The static helpers find, deleteAndOpenBin and names are
 * also used by the folder-detail test in the same package, which relies on this exact set of
 * deletions.
 */
package com.lansabex.brity.drive.fragment.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** Deleted items reach the recycle bin, which lists them sorted; a deleted folder shows its contents, filtered. */
@RunWith(AppTestRunner.class)
public class MyRecycleBinFragmentTest {
    private DriveServer server;
    /**
     * The current activity; it is reassigned from each follow result, so later lookups use
     * whatever screen is in front.
     */
    private Activity screen;

    /**
     * Each test gets a new stub server and starts signed in on home.
     */
    @Before
    public void toHome() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text, checking a view
     * before its children; it returns null when nothing matches. contentEquals compares with any
     * CharSequence, so styled text still matches.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The instanceof check in the loop condition keeps leaves from being walked, so a leaf
        // that doesn't match falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Deletes Notes.txt from home and the workgroup Project Phoenix from its tab through their sheets, then opens the bin. */
    static Activity deleteAndOpenBin(Activity screen) throws Exception {
        // Order matters: the two files are deleted from home, and the loop switches to the
        // workgroup tab only for the folder; because the folder comes last, the loop never has to
        // switch back.
        for (String name : new String[] {"Notes.txt", "Welcome.txt", "Project Phoenix"}) {
            if (name.startsWith("Project")) {
                AppStart.click(screen.findViewById(R.id.llWorkgroup));
                screen = AppStart.follow(screen, 3000);
            }
            screen = AppStart.itemSheet(screen, name, R.id.lin_delete);
            // Confirms the deletion with OK on the newest dialog.
            AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
            screen = AppStart.follow(screen, 3000);
        }
        // The More entry is found by the bin's title string, and the returned bin screen must be
        // reachable.
        return AppStart.reachable(AppStart.more(screen, screen.getString(R.string.txt_recycle_bin)));
    }

    /**
     * Keeps only the known item names and the empty-state text, in on-screen order, so other
     * labels don't disturb the assertions; the unescaped dots match any character.
     */
    static List<String> names(Activity screen) {
        return AppStart.visibleTexts(screen).stream().filter(t -> t.matches("Notes.txt|Welcome.txt|Project Phoenix|Kickoff.txt|No deleted files")).toList();
    }

    @Test
    public void binListsDeletedItemsSortedAndADeletedFoldersContentsFiltered() throws Exception {
        screen = deleteAndOpenBin(screen);
        // Default order puts the folder first, then the files from A to Z.
        assertEquals(List.of("Project Phoenix", "Notes.txt", "Welcome.txt"), names(screen));
        // The sort control is reached by its current label, which opens the sort sheet.
        AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Name (A to Z)");
        screen = AppStart.follow(screen, 2000);
        View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView(); // a bottom sheet: its dim outside (touch_outside) shows nothing by design
        assertEquals(List.of(), AppStart.unreachable(sort.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        // Picks the opposite order on the sheet's window.
        AppStart.tapAround(sort, "Name (Z to A)");
        screen = AppStart.follow(screen, 3000);
        assertEquals(List.of("Project Phoenix", "Welcome.txt", "Notes.txt"), names(screen)); // folders first, then files Z to A
        // Opening the deleted folder lists what it held when it was deleted.
        AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Project Phoenix");
        screen = AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(names(screen).contains("Kickoff.txt"));
        // The filter icon is looked up inside the nav host, so a matching id elsewhere on the
        // screen is not picked.
        AppStart.click(screen.findViewById(R.id.navHostFragment).findViewById(R.id.ivfilter));
        screen = AppStart.reachable(AppStart.follow(screen, 2000));
        screen.findViewById(R.id.etFileFolder).requestFocus(); // the user's tap on the field, then typing
        ((TextView) screen.findViewById(R.id.etFileFolder)).setText("plan");
        AppStart.click(screen.findViewById(R.id.btnApply));
        screen = AppStart.follow(screen, 3000);
        assertFalse(names(screen).contains("Kickoff.txt")); // no deleted item of the folder is named like "plan"
    }
}
