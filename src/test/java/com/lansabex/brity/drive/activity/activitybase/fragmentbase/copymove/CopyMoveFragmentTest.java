/*
 * Moves and copies a file out of My files through the destination picker and checks the result.
 * Each test starts its own stub drive server and stops it in a finally block. Both tests open My
 * files, find the file's row among those laid out, open its item sheet through the more button,
 * and pick move or copy. The picker is browsed by tapping folder names, and the tick confirms the
 * folder currently open. The move test also creates a folder from inside the picker before
 * confirming.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.copymove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** A file moved or copied from My files to a folder picked in the destination picker. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CopyMoveFragmentTest {
    @Test
    public void fileMovedToDocumentsWhereThePickerCreatedAFolder() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // The finally block stops the server even when an assertion fails partway through the
        // test.
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
            // Only rows that are laid out are searched, so the file must be on the first screen.
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
                if (text != null && "Notes.txt".contentEquals(text.getText())) AppStart.click(rows.getChildAt(i).findViewById(R.id.more));
            }
            AppStart.follow(screen, 1000);
            // The latest dialog is the item sheet that the more click just opened.
            AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.lin_move));
            // In the picker, My files is chosen as the place to browse.
            AppStart.click(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.tvMyFiles));
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), "Documents");
            // The add button opens a menu dialog, whose new-folder entry is then found by its
            // label.
            AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.ivAddCopyMove));
            AppStart.follow(screen, 1000);
            AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.new_folder));
            AppStart.follow(screen, 1000);
            // The latest dialog is now the folder-name prompt that the menu entry opened.
            Dialog name = ShadowDialog.getLatestDialog();
            ((TextView) name.findViewById(R.id.folderName)).setText("Drafts");
            AppStart.click(name.findViewById(R.id.create));
            // Drafts must appear in the picker before the move, which shows the folder was created
            // inside Documents.
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Drafts"));   // listed in the picker
            // The tick confirms the folder currently open, which is Documents, not the new Drafts
            // folder.
            AppStart.click(screen.findViewById(R.id.ivTick));
            AppStart.follow(screen, 3000);
            assertEquals(List.of(screen.getString(R.string.move_drive_item_success)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
            // Back on the main screen, Documents is opened to check what it now holds.
            AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Documents");
            // listed reads the names from the rows of the given list.
            List<String> documents = AppStart.listed(AppStart.follow(screen, 3000), R.id.recentFilesRV);
            // Documents must hold the moved file, the new folder and a file that was already
            // there.
            assertTrue(documents.toString(), documents.contains("Notes.txt") && documents.contains("Drafts") && documents.contains("Report.pdf"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void fileCopiedToPhotosStaysInMyFiles() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
                if (text != null && "Welcome.txt".contentEquals(text.getText())) AppStart.click(rows.getChildAt(i).findViewById(R.id.more));
            }
            AppStart.follow(screen, 1000);
            AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.lin_copy));
            AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.tvMyFiles));
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), "Photos");
            // Confirms Photos as the destination without going any deeper.
            AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.ivTick));
            AppStart.follow(screen, 3000);
            assertEquals(List.of(screen.getString(R.string.copy_drive_item_success)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
            // A copy keeps the original, so the file must appear in Photos and still appear in My
            // files.
            AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Photos");
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Welcome.txt"));
            AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "My files");
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Welcome.txt"));
        } finally {
            server.stop();
        }
    }
}
