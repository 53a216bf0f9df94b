package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** C2–C4: the bottom bar's tabs list My files, Shared with me and Workgroups, each sorted by name; D6, D8 in My files. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GenericFragmentTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<String> tab(int tab) throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(tab).performClick();
        List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        return texts.subList(0, texts.indexOf(screen.getString(R.string.home)));
    }

    @Test
    public void myFilesListsOwnRootByName() throws Exception {
        List<String> texts = tab(R.id.llMyFiles);
        assertEquals(List.of("Documents", "Photos", "Notes.txt", "Welcome.txt"),
                texts.stream().filter(t -> t.matches("Documents|Photos|.*\\.txt")).toList());
    }

    @Test
    public void sharedWithMeListsWhatOthersShared() throws Exception {
        List<String> texts = tab(R.id.llSharedToMe);
        assertEquals(texts.toString(), true, texts.contains("Plan.txt")
                && texts.stream().anyMatch(t -> t.contains("Bob Lee") && t.endsWith("27 Byte(s)")));
    }

    @Test
    public void workgroupsListsTheUsersWorkgroups() throws Exception {
        assertEquals("Project Phoenix", tab(R.id.llWorkgroup).get(0));
    }

    /** The My files row showing name. */
    private static View row(Activity screen, String name) {
        RecyclerView rows = screen.findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            if (text != null && name.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    private static Dialog sheet(Activity screen, String name) throws Exception {
        row(screen, name).findViewById(R.id.more).performClick();
        AppStart.follow(screen, 1000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletingASelectionTakesBothFilesOffMyFiles() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(R.id.llMyFiles).performClick();
        row(AppStart.follow(screen, 3000), "Notes.txt").findViewById(R.id.item1).performLongClick();
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.recentFilesRV), "Welcome.txt");
        assertEquals("2", ((TextView) AppStart.follow(screen, 1000).findViewById(R.id.selectedItemCount)).getText().toString());
        AppStart.tapAround(screen.findViewById(R.id.lLDriveOptions), screen.getString(R.string.more_menu));
        AppStart.follow(screen, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_delete).performClick();
        AppStart.follow(screen, 1000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        AppStart.follow(screen, 3000).findViewById(R.id.llHome).performClick();
        AppStart.follow(screen, 2000).findViewById(R.id.llMyFiles).performClick();
        List<String> left = AppStart.visibleTexts(AppStart.follow(screen, 3000));   // My files listed anew
        assertTrue(left.toString(), left.contains("Photos") && !left.contains("Notes.txt") && !left.contains("Welcome.txt"));
    }

    @Test
    public void folderAddedAsFrequentShowsOnHomeUntilRemoved() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        assertFalse(AppStart.visibleTexts(screen).contains("Photos"));
        screen.findViewById(R.id.llMyFiles).performClick();
        sheet(AppStart.follow(screen, 3000), "Photos").findViewById(R.id.lin_versions).performClick();
        AppStart.follow(screen, 2000).findViewById(R.id.llHome).performClick();
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Photos"));
        screen.findViewById(R.id.llMyFiles).performClick();
        Dialog again = sheet(AppStart.follow(screen, 3000), "Photos");
        assertTrue(AppStart.visibleTexts(again.getWindow().getDecorView()).contains(screen.getString(R.string.remove_from_frequent)));
        again.findViewById(R.id.lin_versions).performClick();
        AppStart.follow(screen, 2000).findViewById(R.id.llHome).performClick();
        assertFalse(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Photos"));
    }
}
