package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;
import stubs.server.DriveServer;

/** C2–C4: the bottom bar's tabs list My files, Shared with me and Workgroups, each sorted by name. */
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
    public void myFilesRefreshesOnPullAndLoadsTheNextPageAtTheEnd() throws Exception {
        for (int i = 1; i <= 20; i++) server.putFile("alice@example.com", String.format("File%02d.txt", i), "file " + i);
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(R.id.llMyFiles).performClick();
        AppStart.follow(screen, 3000);
        RecyclerView list = screen.findViewById(R.id.recentFilesRV);
        server.putFile("alice@example.com", "Added.txt", "added later");
        View swipe = screen.findViewById(R.id.swipePullToRefresh);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 610, 0));
        Bitmap frame = Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) { // the display draws frames, which run the spinner's animation
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(new Canvas(frame));
            AppStart.follow(screen, 100);
        }
        AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(list).contains("Added.txt"));
        assertEquals(20, list.getAdapter().getItemCount()); // one page
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppStart.follow(screen, 2000);
        }
        List<String> texts = AppStart.visibleTexts(list);
        assertEquals(texts.toString(), List.of("File19.txt", "File20.txt", "Notes.txt", "Welcome.txt"),
                texts.stream().filter(n -> n.matches("File19.txt|File20.txt|Notes.txt|Welcome.txt")).toList());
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
}
