/*
 * Writes small PDFs by hand, opens each through PdfContentInfo as the app does, and launches
 * DocumentActivity with only the content's id. drag() sends a down, ten moves and an up through
 * the window, with the paused main looper's clock advancing between events, and waitFor() polls
 * with real sleeps because opening and rendering answer from background work. The tests cover
 * paging by swipe and by the scroll bar, drawing a stroke with undo and redo, and recreating the
 * activity, besides two image lists kept apart in ContentsManager.
 */
package com.lansabex.docviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.annotation.DiagramManager;
import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.ImageContentInfo;
import com.lansabex.docviewer.model.OnOpenListener;
import com.lansabex.docviewer.model.PdfContentInfo;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.pdf.PdfViewPager;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.view.ContentFastScoller;
import com.lansabex.docviewer.view.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A PDF file opened as the app opens one, then shown and paged in DocumentActivity. */
@RunWith(AppTestRunner.class)
public class DocumentActivityTest {

    /** Two image lists of the same length are two contents, each still registered. */
    @Test
    public void imageListsOfOneLengthStayApart() {
        // Both lists hold one path each, so they have the same length but different contents.
        ImageContentInfo first = ImageContentInfo.createFileImageListInfo(new ArrayList<>(List.of("/a/1.png")));
        ImageContentInfo second = ImageContentInfo.createFileImageListInfo(new ArrayList<>(List.of("/b/2.png")));
        // Compares by identity, so each id must lead back to its own object, not to the other
        // list.
        assertTrue(ContentsManager.getInstance().getContents(first.getContentId()) == first
                && ContentsManager.getInstance().getContents(second.getContentId()) == second);
    }

    @Test
    public void opensPdfFileAndPagesThroughIt() throws Exception {
        // The middle page has its own landscape MediaBox; the other two inherit 612 by 792 from
        // the Pages object that writePdf writes.
        PdfContentInfo content = open("three-pages.pdf", "<< /Type /Page /Parent 2 0 R >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >>",
                "<< /Type /Page /Parent 2 0 R >>");

        // what the viewer shows: three pages in the pager and the scroller's page indicator
        DocumentActivity activity = launch(content).get();
        PdfViewPager pager = activity.findViewById(R.id.content_viewpager);
        ContentFastScoller scroller = activity.findViewById(R.id.fast_scroller);
        assertEquals(3, pager.getAdapter().getCount());
        // The scroller counts the same three pages as the pager's adapter.
        assertEquals(3, scroller.mTotalPageCount);

        // The page view must exist and have a measured width before swipes can move it.
        waitFor(() -> pageView(pager) != null && pageView(pager).getContentWidth() > 0);
        // Page numbers start at 1.
        assertEquals(1, pager.getPageNumber());

        // Swiping up from 80% to 20% of the pager's height turns to the next page.
        drag(activity, pager, 0.5f, 0.8f, 0.5f, 0.2f);
        assertEquals(2, pager.getPageNumber());
        // The page indicator text is the current page, a slash and the total.
        assertEquals("2/3", scroller.mPageText);
        // Waits for the new page to be measured before the next swipe.
        waitFor(() -> pageView(pager) != null && pageView(pager).getContentWidth() > 0);

        drag(activity, pager, 0.5f, 0.8f, 0.5f, 0.2f);
        assertEquals(3, pager.getPageNumber());
        assertEquals("3/3", scroller.mPageText);
    }

    @Test
    public void dragsTheScrollBarHalfWayToTheMiddlePage() throws Exception {
        PdfContentInfo content = open("scrolled.pdf", "<< /Type /Page /Parent 2 0 R >>",
                "<< /Type /Page /Parent 2 0 R >>", "<< /Type /Page /Parent 2 0 R >>");
        DocumentActivity activity = launch(content).get();
        PdfViewPager pager = activity.findViewById(R.id.content_viewpager);
        ContentFastScoller scroller = activity.findViewById(R.id.fast_scroller);
        waitFor(() -> pageView(pager) != null && pageView(pager).getContentWidth() > 0);

        // the bar sits at the top on the first page; it is dragged half its way down
        float onBar = scroller.mBarPosition + scroller.scrollBarHeight / 2f;
        // Half the distance the bar can travel: 50 + (1000 - 100) / 2 = 500, the middle of three
        // pages.
        float halfWay = onBar + (scroller.getHeight() - scroller.scrollBarHeight) / 2f;
        // The touch is at 99% of the width, and both y values are turned back into fractions of
        // the scroller's height for drag().
        drag(activity, scroller, 0.99f, onBar / scroller.getHeight(), 0.99f, halfWay / scroller.getHeight());
        assertEquals(2, pager.getPageNumber());
    }

    @Test
    public void drawsAStrokeWithThePickedPenThenUndoesAndRedoesIt() throws Exception {
        PdfContentInfo content = open("one-page.pdf", "<< /Type /Page /Parent 2 0 R >>");
        DocumentActivity activity = launch(content).get();
        PdfViewPager pager = activity.findViewById(R.id.content_viewpager);
        // the page tells its drawing layer where it lies once it has been drawn on the screen
        waitFor(() -> {
            View screen = activity.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return pager.getCurrentContentPageViewGroup().mDrawingView.mCurrentPageSize.x > 0;
        });
        DrawingView drawingView = pager.getCurrentContentPageViewGroup().mDrawingView;

        activity.findViewById(R.id.btn_drawing_enter).performClick();
        // Runs the work posted by entering drawing mode before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getViewerInfo().isDrawingMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawing_tool_widget).getVisibility());
        // the pen and its colour picked on the drawing tool
        activity.findViewById(R.id.highlight_btn).performClick();
        activity.findViewById(R.id.color_btn).performClick();
        activity.findViewById(R.id.green_btn).performClick();
        activity.findViewById(R.id.color_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_pallet).getVisibility());

        // A diagonal stroke from 30%,40% to 70%,60% of the pager, drawn instead of paging because
        // drawing mode is on.
        drag(activity, pager, 0.3f, 0.4f, 0.7f, 0.6f);
        // a stroke closes the palette
        assertEquals(View.GONE, activity.findViewById(R.id.color_pallet).getVisibility());
        DiagramManager diagrams = drawingView.mDiagramManager;
        assertEquals(1, diagrams.getDiagramListSize());
        assertEquals(16, diagrams.mDiagramList.get(0).getDrawType());
        assertEquals(8441905, diagrams.mDiagramList.get(0).getDrawColor());
        // the point of the finger going down, ten moves and the point it lifted at
        assertEquals(12, diagrams.mDiagramList.get(0).getPointList().size());

        activity.findViewById(R.id.undo_btn).performClick();
        // Undo removes the stroke from the list, and redo puts it back.
        assertEquals(0, diagrams.getDiagramListSize());
        activity.findViewById(R.id.redo_btn).performClick();
        assertEquals(1, diagrams.getDiagramListSize());

        activity.findViewById(R.id.btn_drawing_exit).performClick();
        // Runs the posted work of leaving drawing mode, after which the enter button shows again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pager.getViewerInfo().isDrawingMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_drawing_enter).getVisibility());
    }

    @Test
    public void aTurnedScreenStillShowsOneViewer() throws Exception {
        PdfContentInfo content = open("turned.pdf", "<< /Type /Page /Parent 2 0 R >>");
        // The controller is kept so the activity can be recreated from its saved state.
        ActivityController<DocumentActivity> viewer = launch(content);
        // turning the phone makes the activity again from its saved state
        viewer.recreate();
        // Exactly one fragment after recreation; a second DocumentFragment would show a second
        // viewer.
        assertEquals(1, viewer.get().getSupportFragmentManager().getFragments().size());
        PdfViewPager pager = viewer.get().findViewById(R.id.content_viewpager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    /** A PDF of the given pages, opened as the app opens one. */
    private static PdfContentInfo open(String name, String... pages) throws Exception {
        // Each test writes its PDF under its own name in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePdf(file, pages);
        // -1 means no answer yet; success stores the page count, failure 0, which can never match
        // a file of at least one page.
        final int[] opened = {-1};
        PdfContentInfo content = PdfContentInfo.createFilePDFInfo(name, file.getPath());
        content.open(new OnOpenListener() {
            @Override
            public void successToOpen(ContentInfo contentInfo, int totalPages) {
                opened[0] = totalPages;
            }

            @Override
            public void failToOpen(ContentInfo contentInfo, Const.ErrorCode errorCode) {
                opened[0] = 0;
            }
        });
        // Open answers through the listener, so the test waits for either callback.
        waitFor(() -> opened[0] >= 0);
        assertEquals(pages.length, opened[0]);
        return content;
    }

    private static ActivityController<DocumentActivity> launch(PdfContentInfo content) {
        // Only the content id travels in the intent; the viewer has to find the content opened
        // above by that id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra(DocumentFragment.ARGUMENT_CONTENT_ID, content.getContentId());
        // setup() creates, starts, resumes and shows the activity before the test reads its views.
        return Robolectric.buildActivity(DocumentActivity.class, intent).setup();
    }

    private static PdfPageView pageView(PdfViewPager pager) {
        return pager.getCurrentContentPageView();
    }

    /**
     * A finger drawn across the view, between points given as fractions of its size: from low to
     * high turns to the next page, and in drawing mode it draws a stroke.
     */
    private static void drag(DocumentActivity activity, View pager, float x0, float y0, float x1, float y1) throws Exception {
        // Fractions become window coordinates: a view at 0,100 and 1920 high gives y0 0.8 as 100 +
        // 1536 = 1636.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float fromX = at[0] + pager.getWidth() * x0;
        float fromY = at[1] + pager.getHeight() * y0;
        float toX = at[0] + pager.getWidth() * x1;
        float toY = at[1] + pager.getHeight() * y1;
        // Every event of one gesture shares this down time.
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Each move covers a tenth of the way and comes 10 ms after the last, as the looper's
        // clock advances, so the gesture takes 100 ms and has a speed.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            float x = fromX + (toX - fromX) * step / 10f;
            float y = fromY + (toY - fromY) * step / 10f;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets page settling and other posted work finish before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the viewer's background work has answered. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of ten seconds, since background threads run in real time and are not
        // moved by the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background work real time; idling then runs whatever it posted to
            // the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A PDF of the given page objects, written as text with its cross-reference table. */
    private static void writePdf(File file, String... pages) throws Exception {
        StringBuilder kids = new StringBuilder();
        // Page objects are numbered from 3, after the catalog (1) and the Pages object (2); three
        // pages give "3 0 R 4 0 R 5 0 R ".
        for (int i = 0; i < pages.length; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        // Object i + 1 is stored at index i: catalog, Pages, then the given pages in order.
        String[] objects = new String[2 + pages.length];
        objects[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " /MediaBox [0 0 612 792] >>";
        System.arraycopy(pages, 0, objects, 2, pages.length);
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table has one entry per object plus entry 0, the head of the free list with
        // generation 65535.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each offset is the builder's length before the object is added; since all text is
            // ASCII, characters equal bytes, and each 20-byte entry holds the offset in ten
            // digits.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The byte offset of the xref keyword, which startxref must give.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(start).append("\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // US-ASCII keeps one byte per character, so the offsets in the table stay right.
            out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
