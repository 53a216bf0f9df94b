/*
 * Signs in against a stub Drive server and exercises the bottom bar's tabs and My files. The tab
 * helper keeps a tab's texts above the Home label, and the row helpers find a My files row, scroll
 * it into view when needed, and open its more sheet. The tests cover name order, pull to refresh
 * with paging, deleting a two-file selection, a new folder, a refused rename, frequent folders on
 * Home, the File lifecycle lists and the config that hides that entry. A fresh server is started
 * before every test and stopped after it, so files one test seeds or deletes do not reach the
 * next.
 */
package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.DriveServer;

/** The bottom bar's tabs list My files, Shared with me and Workgroups, each sorted by name; renaming, deleting and frequent folders in My files. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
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

    /**
     * Opens the given tab from Home and keeps only the texts before the first Home label, which
     * drops the bottom bar's own labels. If the Home label is not among the visible texts, indexOf
     * gives -1 and subList throws IllegalArgumentException.
     */
    private List<String> tab(int tab) throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(tab));
        List<String> texts = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)));
        return texts.subList(0, texts.indexOf(screen.getString(R.string.home)));
    }

    @Test
    public void myFilesListsOwnRootByName() throws Exception {
        List<String> texts = tab(R.id.llMyFiles);
        // matches must cover the whole text, so only the two folders and names ending in .txt are
        // kept; the expected list puts folders first, each group by name, so Documents precedes
        // Photos and Notes.txt precedes Welcome.txt.
        assertEquals(List.of("Documents", "Photos", "Notes.txt", "Welcome.txt"),
                texts.stream().filter(t -> t.matches("Documents|Photos|.*\\.txt")).toList());
    }

    @Test
    public void myFilesRefreshesOnPullAndLoadsTheNextPageAtTheEnd() throws Exception {
        // Two-digit numbering keeps name order equal to number order: i = 3 gives File03.txt,
        // which sorts before File10.txt.
        for (int i = 1; i <= 20; i++) server.putFile("alice@example.com", String.format("File%02d.txt", i), "file " + i);
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        RecyclerView list = AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.recentFilesRV);
        // Added after the first load, so it can only show up through the refresh.
        server.putFile("alice@example.com", "Added.txt", "added later");
        View swipe = screen.findViewById(R.id.swipePullToRefresh);
        long t = SystemClock.uptimeMillis();
        // A synthesized pull: down at y 10, ten moves of 60 px each at 10 ms steps ending at y
        // 610, then up at t + 120.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 610, 0));
        Bitmap frame = Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) { // the display draws frames, which run the spinner's animation
            // View.getDrawingTime reads mDrawingTime from the attach info, so setting it to the
            // current uptime before each draw moves the spinner's animation on by the time that
            // passed.
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(new Canvas(frame));
            AppStart.follow(screen, 100);
        }
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(list).contains("Added.txt"));
        // Twenty seeded files plus the existing items and Added.txt are more than 20, so a count
        // of exactly 20 shows that only the first page was loaded.
        assertEquals(20, list.getAdapter().getItemCount()); // one page
        // Each pass scrolls to the current last item so the list asks for the next page; the
        // second pass starts from the longer list the first one loaded.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppStart.follow(screen, 2000);
        }
        List<String> texts = AppStart.listed(screen, R.id.recentFilesRV);
        // Sorted by name, File19.txt and File20.txt come before Notes.txt and Welcome.txt; with 20
        // seeded files ahead of them, all four can only be listed once later pages are loaded.
        assertEquals(texts.toString(), List.of("File19.txt", "File20.txt", "Notes.txt", "Welcome.txt"),
                texts.stream().filter(n -> n.matches("File19.txt|File20.txt|Notes.txt|Welcome.txt")).toList());
    }

    @Test
    public void sharedWithMeListsWhatOthersShared() throws Exception {
        List<String> texts = tab(R.id.llSharedToMe);
        // Passes only if Plan.txt is listed and one row text both names the sharer and ends with
        // the size, 27 Byte(s); the message shows every text on failure.
        assertEquals(texts.toString(), true, texts.contains("Plan.txt")
                && texts.stream().anyMatch(t -> t.contains("Bob Lee") && t.endsWith("27 Byte(s)")));
    }

    @Test
    public void workgroupsListsTheUsersWorkgroups() throws Exception {
        // The workgroup name is the first text above the bottom bar.
        assertEquals("Project Phoenix", tab(R.id.llWorkgroup).get(0));
    }

    /** The My files row showing name. */
    private static View row(Activity screen, String name) {
        // Only rows attached to the RecyclerView are checked, so a row scrolled off screen gives
        // null.
        RecyclerView rows = screen.findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            if (text != null && name.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    /** The My files row showing name, once the list is scrolled to where it shows. */
    private static View shown(Activity screen, String name) throws InterruptedException {
        RecyclerView rows = screen.findViewById(R.id.recentFilesRV);
        // Makes at most one step per adapter item: returns the row once it has a visible rect,
        // otherwise scrolls to position i and lets the list settle before looking again; after the
        // last step it returns whatever row finds, possibly null.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(screen, name);
            if (row != null && row.getGlobalVisibleRect(new android.graphics.Rect())) return row;
            rows.scrollToPosition(i);
            AppStart.follow(screen, 100);
        }
        return row(screen, name);
    }

    private static Dialog sheet(Activity screen, String name) throws Exception {
        // The row must be on screen, since row returns null for one that is not and the click
        // would then fail.
        AppStart.click(row(screen, name).findViewById(R.id.more));
        AppStart.follow(screen, 1000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletingASelectionTakesBothFilesOffMyFiles() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        // The long press starts a selection with Notes.txt; the tap that follows adds Welcome.txt,
        // making the count 2.
        shown(AppStart.reachable(AppStart.follow(screen, 3000)), "Notes.txt").findViewById(R.id.item1).performLongClick(); // a long press
        AppStart.follow(screen, 1000);
        assertTrue(AppStart.tapAround(shown(screen, "Welcome.txt"), "Welcome.txt"));
        assertEquals("2", ((TextView) AppStart.follow(screen, 1000).findViewById(R.id.selectedItemCount)).getText().toString());
        AppStart.tapAround(screen.findViewById(R.id.lLDriveOptions), screen.getString(R.string.more_menu));
        AppStart.follow(screen, 1000);
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.lin_delete));
        AppStart.follow(screen, 1000);
        // The deletion goes ahead only after the confirmation dialog's OK, which is found by its
        // text in the dialog's decor view.
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        // Going to Home and back makes My files load again, so the check reads the server's list
        // and not rows left on screen.
        AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.llHome));
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.llMyFiles));
        List<String> left = AppStart.listed(AppStart.follow(screen, 3000), R.id.recentFilesRV);   // My files listed anew
        assertTrue(left.toString(), left.contains("Photos") && !left.contains("Notes.txt") && !left.contains("Welcome.txt"));
    }

    /** My files' add, New folder: the folder named is listed in My files. */
    @Test
    public void newFolderFromTheAddMenuIsListed() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.addLl));
        AppStart.follow(screen, 1000);
        // The add menu's New folder item is tapped by its text.
        AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.new_folder));
        AppStart.follow(screen, 1000);
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.folderName)).setText("Drafts");
        AppStart.click(name.findViewById(R.id.create));
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Drafts"));
    }

    /** Renaming a file in My files to a name already there is refused (the server answers 20905), no crash; both files stay. */
    @Test
    public void renameToANameAlreadyThereIsRefused() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.click(sheet(AppStart.follow(screen, 3000), "Welcome.txt").findViewById(R.id.lin_rename));
        AppStart.follow(screen, 1000);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.folderName)).setText("Notes");
        AppStart.click(rename.findViewById(R.id.create));
        List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        // The refused rename shows up only as the generic unexpected-error toast, and the list
        // still holds both names afterwards.
        assertEquals(List.of(screen.getString(R.string.an_unexpected_error_occur)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertTrue(texts.toString(), texts.contains("Notes.txt") && texts.contains("Welcome.txt"));
    }

    @Test
    public void folderAddedAsFrequentShowsOnHomeUntilRemoved() throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        // Photos is not on Home at first, so its later presence can only come from the frequent
        // mark.
        assertFalse(AppStart.visibleTexts(screen).contains("Photos"));
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        // In this sheet lin_versions toggles the frequent mark: the first click adds Photos, the
        // second, then labelled remove_from_frequent, takes it off.
        AppStart.click(sheet(AppStart.follow(screen, 3000), "Photos").findViewById(R.id.lin_versions));
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.llHome));
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Photos"));
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        Dialog again = sheet(AppStart.follow(screen, 3000), "Photos");
        assertTrue(AppStart.visibleTexts(again.getWindow().getDecorView()).contains(screen.getString(R.string.remove_from_frequent)));
        AppStart.click(again.findViewById(R.id.lin_versions));
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.llHome));
        assertFalse(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Photos"));
    }

    /** More, File lifecycle: the filter's Apply lists my files expiring within the allowed days; its non-compliance tab lists files with prohibited words, and a row's sheet shows the words found. */
    @Test
    public void fileLifecycleListsExpiringAndNonCompliantFiles() throws Exception {
        Activity screen = AppStart.more(AppStart.toHome("alice", "Passw0rd!", "135790"), "File lifecycle");
        AppStart.tapAround(AppStart.reachable(screen).findViewById(R.id.rvDataType), "All");   // Apply waits for a choice
        AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.btnApplyFLCM));
        // Each list is read from recentFilesRV right after it loads, before the view is switched,
        // and all of them are asserted at the end.
        List<String> expiring = AppStart.visibleTexts(AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV));
        AppStart.click(screen.findViewById(R.id.title_ll));       // the list chooser, then its Non-compliance files
        AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.optionFourLl));
        List<String> flagged = AppStart.visibleTexts(AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV));
        // Notes.txt must be on screen in the non-compliance list for row to find it.
        AppStart.click(row(screen, "Notes.txt").findViewById(R.id.more));
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.toBeExpiredBottomSheetLl), screen.getString(R.string.non_compliance_words));
        AppStart.follow(screen, 2000);
        List<String> words = AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // seeded: Report.pdf expires in 7 days, the others in 3 years (30 days allowed); Notes.txt holds "password"
        assertTrue(expiring.toString(), expiring.contains("Report.pdf") && !expiring.contains("Notes.txt") && !expiring.contains("Welcome.txt"));
        assertTrue(flagged.toString(), flagged.contains("Notes.txt") && !flagged.contains("Report.pdf") && !flagged.contains("Welcome.txt"));
        assertTrue(words.toString(), words.contains("password"));
    }

    /** The More menu offers File lifecycle only while the system config turns it on. */
    @Test
    public void fileLifecycleIsNotOfferedWhenTheConfigTurnsItOff() throws Exception {
        // The flag is set on the stub server before signing in, so the app starts with File
        // lifecycle turned off.
        server.config("EFL_COM_USE_FLCM_YN", "N");
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.ivMore));
        AppStart.follow(screen, 500);
        // The More menu is a popup window, read through the application's latest popup rather than
        // the activity's views.
        List<String> items = AppStart.visibleTexts(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(items.toString(), items.contains("Settings") && !items.contains("File lifecycle"));
    }
}
