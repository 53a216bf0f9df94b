/*
 * Runs the app's document viewer against a stub server that is started before each test and
 * stopped after it. Documents reach the viewer in two ways. openWelcome signs in, closes the
 * tutorial and taps Welcome.txt in My files, with tapRow scrolling until the row appears. A
 * FILE_VIEWER intent built from the last mailed link goes through PreFileViewActivity. The tests
 * then read the pager, fast scroller, watermark and drawing state straight from the viewer's
 * fields, and drive annotation with synthetic touch events sent to the window.
 */
package com.lansabex.brity.drive.activity.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.docviewer.annotation.DiagramManager;
import com.lansabex.docviewer.pdf.PdfViewPager;
import com.lansabex.docviewer.view.ContentFastScoller;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** Documents opened from the list and from a received link, then annotated, in the app's viewer. */
@RunWith(AppTestRunner.class)
public class FileViewActivityTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        // The address is published before any sign-in so that the app talks to this stub.
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** My files → Welcome.txt, converted (polled), fetched in Range chunks and shown page by page. */
    @Test
    public void opensADocumentFromMyFiles() throws Exception {
        Activity viewer = openWelcome();
        PdfViewPager pager = viewer.findViewById(com.lansabex.docviewer.R.id.content_viewpager);
        ContentFastScoller scroller = viewer.findViewById(com.lansabex.docviewer.R.id.fast_scroller);
        assertEquals(1, pager.getAdapter().getCount()); // its two lines fit on one page
        assertEquals(1, scroller.mTotalPageCount);
        // The viewer starts on page 1; the page number counts from one.
        assertEquals(1, pager.getPageNumber());
        com.lansabex.docviewer.view.WaterMarkView mark = viewer.findViewById(com.lansabex.docviewer.R.id.watermark_view);
        assertEquals(View.VISIBLE, mark.getVisibility()); // the signed-in user's watermark over the pages
        // The watermark text must contain the signed-in user's display name set between " / " and
        // "/ ".
        assertTrue(mark.mWaterMarkText, mark.mWaterMarkText.contains(" / Alice Kim/ "));
    }

    /** The FILE_VIEWER intent a channel link sends, with the link mailed to alice, opens the linked file. */
    @Test
    public void opensADocumentReceivedAsALink() throws Exception {
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // lastMailedLink gives the object id at index 0 and the link URL at index 1, which are
        // sent as the objtId and LINK_URL extras.
        String[] link = server.lastMailedLink();
        Intent intent = new Intent("com.lansabex.brity.action.FILE_VIEWER").putExtra("objtId", link[0]).putExtra("LINK_URL", link[1]);
        ResolveInfo target = screen.getPackageManager().resolveActivity(intent, 0);
        // The implicit action must resolve through the manifest to PreFileViewActivity, which
        // within 8 s of app time hands over to FileViewActivity.
        assertEquals(PreFileViewActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the start explicit, aimed at the resolved activity.
        screen.startActivity(intent.setClassName(screen, target.activityInfo.name));
        screen = AppStart.follow(screen, 8000);
        assertEquals(FileViewActivity.class, screen.getClass());
        assertEquals(1, ((PdfViewPager) screen.findViewById(com.lansabex.docviewer.R.id.content_viewpager)).getAdapter().getCount());
    }

    /** Draw, a highlight pen in green, a stroke, undo and redo, then leaving the drawing mode. */
    @Test
    public void annotatesWithTheViewersTools() throws Exception {
        Activity viewer = openWelcome();
        PdfViewPager pager = viewer.findViewById(com.lansabex.docviewer.R.id.content_viewpager);
        View window = viewer.getWindow().getDecorView();
        // The page's drawing view reports a zero width until it has a size. Each round draws the
        // whole window into an ARGB_8888 bitmap and runs 100 ms of app time, for at most 50
        // rounds.
        for (int i = 0; i < 50 && pager.getCurrentContentPageViewGroup().mDrawingView.mCurrentPageSize.x == 0; i++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            AppStart.follow(viewer, 100);
        }
        // Enters drawing mode, picks the highlight pen, opens the colour choices and picks green,
        // waiting 300 ms of app time where a panel has to appear.
        AppStart.click(viewer.findViewById(com.lansabex.docviewer.R.id.btn_drawing_enter));
        AppStart.click(AppStart.reachable(AppStart.follow(viewer, 300)).findViewById(com.lansabex.docviewer.R.id.highlight_btn));
        AppStart.click(viewer.findViewById(com.lansabex.docviewer.R.id.color_btn));
        AppStart.click(AppStart.follow(viewer, 300).findViewById(com.lansabex.docviewer.R.id.green_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the work the taps posted before drawing mode is checked.
        assertTrue(pager.getViewerInfo().isDrawingMode());

        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The stroke starts 30% across and 40% down the pager, in window coordinates from
        // getLocationInWindow. Each move adds 10 px on both axes, so it ends 100 px right and 100
        // px down.
        float x = at[0] + pager.getWidth() * 0.3f, y = at[1] + pager.getHeight() * 0.4f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // 10 ms of idle before each move gives every event a later time than the one before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 10 * step, y + 10 * step, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 100, y + 100, 0));
        // 500 ms of app time lets the drawing view turn the finished stroke into a diagram before
        // it is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        DiagramManager diagrams = pager.getCurrentContentPageViewGroup().mDrawingView.mDiagramManager;
        assertEquals(1, diagrams.getDiagramListSize());
        assertEquals(16, diagrams.mDiagramList.get(0).getDrawType()); // the highlight pen
        assertEquals(12, diagrams.mDiagramList.get(0).getPointList().size()); // down, ten moves, up
        // Undo removes the only diagram and redo restores it, so the count goes 1, 0, 1.
        AppStart.click(viewer.findViewById(com.lansabex.docviewer.R.id.undo_btn));
        assertEquals(0, diagrams.getDiagramListSize());
        AppStart.click(viewer.findViewById(com.lansabex.docviewer.R.id.redo_btn));
        assertEquals(1, diagrams.getDiagramListSize());
        AppStart.click(viewer.findViewById(com.lansabex.docviewer.R.id.btn_drawing_exit));
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving drawing mode shows the enter button again.
        assertEquals(View.VISIBLE, viewer.findViewById(com.lansabex.docviewer.R.id.btn_drawing_enter).getVisibility());
    }

    /** Signs in as alice, leaves the tutorial, and opens My files → Welcome.txt. */
    private static Activity openWelcome() throws Exception {
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // btnClose dismisses the tutorial shown after sign-in; 2000 ms of app time follow for the
        // dashboard to settle.
        AppStart.click(screen.findViewById(R.id.btnClose));
        screen = AppStart.follow(screen, 2000);
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        screen = AppStart.follow(screen, 2000);
        tapRow(screen, screen.findViewById(R.id.recentFilesRV), "Welcome.txt");
        // A tap on the row found by text, which may need scrolling first.
        screen = AppStart.follow(screen, 6000); // the first answer is CONVERTING; the app asks again after 3 s
        assertEquals(FileViewActivity.class, screen.getClass());
        return AppStart.reachable(screen);
    }

    /** Scrolls the list down to the row that shows the text and taps it: the row's item area (R.id.item1) takes the tap. */
    private static void tapRow(Activity screen, androidx.recyclerview.widget.RecyclerView list, String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // At most 10 tries: collect the views whose text matches, and if none do, scroll by half
        // the list's height and let 200 ms of app time pass so that new rows bind.
        for (int i = 0; i < 10 && found.isEmpty(); i++) {
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.isEmpty()) list.scrollBy(0, list.getHeight() / 2);
            AppStart.follow(screen, 200);
        }
        View item = found.get(0);
        while (item.getId() != R.id.item1) item = (View) item.getParent();
        AppStart.click(item);
    }
}
