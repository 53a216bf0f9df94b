/*
 * Works on Kickoff.txt inside the deleted workgroup Project Phoenix, which is reached through
 * MyRecycleBinFragmentTest's deletion helper. Restore cannot put the file back, because its folder
 * is in the bin too, so it asks for a location. Permanent delete needs a confirmation. A server
 * config switch hides the delete entry. sheet() runs the whole setup, from sign-in to the row's
 * bottom sheet, so any server config a test needs must be set before calling it.
 */
package com.lansabex.brity.drive.fragment.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import com.lansabex.brity.drive.activity.request.SearchLocationActivity;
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

/** An item of a deleted folder is restored to a folder picked when its place is gone, or deleted permanently. */
@RunWith(AppTestRunner.class)
public class RecylebinFolderDetailFragmentTest {
    private DriveServer server;
    private Activity screen;

    /**
     * Only the server starts here; sign-in waits for toDeletedFolder, so a test can change the
     * server config first.
     */
    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    /** Signs in, deletes Notes.txt, Welcome.txt and the workgroup Project Phoenix, and opens the deleted workgroup in the bin. */
    private void toDeletedFolder() throws Exception {
        screen = MyRecycleBinFragmentTest.deleteAndOpenBin(AppStart.toHome("alice", "Passw0rd!", "135790"));
        AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Project Phoenix");
        screen = AppStart.reachable(AppStart.follow(screen, 3000));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the sheet of the deleted folder's row Kickoff.txt. */
    private Dialog sheet() throws Exception {
        toDeletedFolder();
        // find returns the name's TextView; the loop below climbs its parents to the nearest one
        // that contains a more view, which is the row.
        View row = MyRecycleBinFragmentTest.find(screen.findViewById(R.id.navHostFragment), "Kickoff.txt");
        while (row.findViewById(R.id.more) == null) row = (View) row.getParent();
        AppStart.click(row.findViewById(R.id.more));
        screen = AppStart.follow(screen, 1000);
        assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        return ShadowDialog.getLatestDialog();
    }

    /** The newest dialog still showing that shows the text (the restore's wait dialog may show too), or null. */
    private static View showing(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && AppStart.visibleTexts(shown.get(i).getWindow().getDecorView()).contains(text)) return shown.get(i).getWindow().getDecorView();
        }
        return null;
    }

    private boolean shows(String text) {
        return AppStart.visibleTexts(screen).contains(text);
    }

    @Test
    public void restoreWhenItsPlaceIsGoneGoesToTheLocationPicked() throws Exception {
        // Restore on the row's sheet.
        AppStart.click(sheet().findViewById(R.id.llRestore));
        screen = AppStart.follow(screen, 4000);
        String unable = screen.getString(R.string.some_items_unable_to_restored);
        View gone = showing(unable); // its workgroup is in the bin too
        // Polls in 500 ms steps, at most 40 more times, and stops as soon as the dialog appears.
        for (int i = 0; i < 40 && gone == null; i++) {
            screen = AppStart.follow(screen, 500); // a slow machine
            gone = showing(unable);
        }
        // On failure, the message lists the texts of every still-showing dialog plus the current
        // screen, so it shows what appeared instead.
        assertTrue("showing: " + ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> AppStart.visibleTexts(d.getWindow().getDecorView())).toList()
                + " on " + screen.getLocalClassName() + " " + AppStart.visibleTexts(screen), gone != null);
        assertEquals(List.of(), AppStart.unreachable(gone.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        // Choosing select folder leads to the location picker.
        AppStart.tap(gone, screen.getString(R.string.select_folder));
        screen = AppStart.follow(screen, 3000);
        for (int i = 0; i < 20 && !(screen instanceof SearchLocationActivity); i++) screen = AppStart.follow(screen, 500); // a slow machine
        assertTrue(screen instanceof SearchLocationActivity);
        // Picks My files by its label, then confirms with the tick.
        AppStart.tap(AppStart.reachable(screen).getWindow().getDecorView(), screen.getString(R.string.my_files));
        AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.ivTick));
        screen = AppStart.follow(screen, 4000);
        // The file has left the deleted folder's list.
        assertFalse(shows("Kickoff.txt"));
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        screen = AppStart.follow(screen, 3000);
        // The file now shows in My files, the location picked.
        assertTrue(shows("Kickoff.txt"));
    }

    @Test
    public void deletePermanentlyAfterConfirmation() throws Exception {
        AppStart.click(sheet().findViewById(R.id.llDelete));
        screen = AppStart.follow(screen, 1000);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        // The confirmation must ask before anything is deleted.
        assertTrue(AppStart.visibleTexts(confirm).contains(screen.getString(R.string.do_you_really_want_to_delete)));
        AppStart.tap(confirm, screen.getString(R.string.Ok));
        screen = AppStart.follow(screen, 3000);
        assertFalse(shows("Kickoff.txt"));
    }

    @Test
    public void permanentDeleteIsNotOfferedWhenTheSystemConfigForbidsIt() throws Exception {
        // Set before sheet(), since sheet signs in and builds the screen; with N the entry is GONE
        // and takes no space.
        server.config("EFL_DRV_PERMANENT_DELETE_USE_YN", "N");
        assertEquals(View.GONE, sheet().findViewById(R.id.llDelete).getVisibility());
    }
}
