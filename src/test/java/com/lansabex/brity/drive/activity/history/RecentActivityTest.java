/*
 * Exercises the activity history reached from a file's item sheet in My files, against a stub
 * server that each test starts and stops in its own try/finally. Each test seeds upload events
 * with pastUpload, signs in, opens the Notes.txt sheet's history entry and taps show more. It then
 * checks the visible texts for event names, date headings, filtering and the progress indicator.
 * Paging is driven by scrolling the RecyclerView rvRecent to its last row. Filtering goes through
 * the tick button, a tap on the event label and Apply.
 */
package com.lansabex.brity.drive.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** A moved file's activity history lists the move and its upload; the Move filter, applied after a second page, keeps only the move. */
@RunWith(AppTestRunner.class)
public class RecentActivityTest {
    @Test
    public void historyListsTheMoveAndTheMoveFilterKeepsOnlyIt() throws Exception {
        DriveServer server = DriveServer.start();
        // The address must be set before the sign-in. The finally block stops the server even when
        // an assertion fails.
        System.setProperty("server.url", server.url());
        try {
            // The 55 upload times are one millisecond apart.
            for (int i = 0; i < 55; i++) server.pastUpload("Notes.txt", 1583409600000L + i);   // more than a page of 50
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            // Opens Notes.txt's sheet and chooses Move. The next taps pick Documents as the
            // destination and confirm with the tick.
            AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_move);
            AppStart.click(screen.findViewById(R.id.tvMyFiles));
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), "Documents");
            AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.ivTick));
            // Opens Documents, where Notes.txt now lies, and from its sheet the information
            // history.
            AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.navHostFragment), "Documents");
            AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
            AppStart.click(screen.findViewById(R.id.showMoreLbl));
            List<String> all = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)));
            // The labels come from the app's string resources, so the checks compare against the
            // same text the screen shows.
            String move = screen.getString(R.string.move), created = screen.getString(R.string.created);
            assertTrue(all.toString(), all.contains(move) && all.contains(created));
            androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.rvRecent);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);   // the second page loads
            AppStart.follow(screen, 3000);
            // With the second page loaded, the tick opens the filter. Tapping the Move label and
            // Apply should leave only move events.
            AppStart.click(screen.findViewById(R.id.ivTick));
            AppStart.tapAround(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.navHostFragment), move);
            AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.btnApply));
            List<String> moves = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            // created must be gone even though the upload events were listed before the filter.
            assertTrue(moves.toString(), moves.contains(move) && !moves.contains(created));
        } finally {
            server.stop();
        }
    }

    /** An event of an earlier year is headed by its full date, below the section of today's. */
    @Test
    public void anEarlierYearsEventShowsItsYearBelowToday() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            server.pastUpload("Notes.txt", 1583409600000L);                       // 2020-03-05, noon UTC
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
            AppStart.click(screen.findViewById(R.id.showMoreLbl));
            List<String> all = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000)));
            // Today's section heading is looked up as the current date formatted MM-dd. The
            // earlier-year heading, a full year-month-day date, must come after it in the visible
            // order.
            int today = all.indexOf(new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()));
            assertTrue(all.toString(), today >= 0 && today < all.indexOf("2020-03-05"));
        } finally {
            server.stop();
        }
    }

    /** A filter that no event matches empties the list. */
    @Test
    public void aFilterWithNoEventsEmptiesTheList() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
            AppStart.click(screen.findViewById(R.id.showMoreLbl));
            AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.ivTick));   // Notes.txt was never moved
            // Choosing the Move label in the filter and applying it must leave rvRecent with no
            // visible text at all.
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), screen.getString(R.string.move));
            AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.btnApply));
            // Only texts inside the list are collected, so the filter bar and headings outside it
            // do not count.
            List<String> none = AppStart.visibleTexts(AppStart.follow(screen, 3000).findViewById(R.id.rvRecent));
            assertTrue(none.toString(), none.isEmpty());
        } finally {
            server.stop();
        }
    }

    /** A later page that the server refuses hides the progress shown while it loads. */
    @Test
    public void aRefusedPageHidesItsProgress() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            // i runs to 54, so the oldest event lies 54 days before the first one. With 55 events,
            // a page of 50 leaves five for the second page.
            for (int i = 0; i < 55; i++) server.pastUpload("Notes.txt", 1583409600000L - i * 86400000L);   // a day, and so a section, each
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
            AppStart.click(screen.findViewById(R.id.showMoreLbl));
            androidx.recyclerview.widget.RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.rvRecent);
            // Trashing the file after the first page is shown makes the server refuse the next
            // page request.
            server.trash("Notes.txt");                                             // deleted meanwhile on another device
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);           // the second page is asked for
            View shown = AppStart.follow(screen, 3000).findViewById(R.id.navHostFragment);
            // The spinner shown while that page loads must end up GONE once the refusal arrives.
            assertEquals(View.GONE, shown.findViewById(R.id.circularProgressBar).getVisibility());
        } finally {
            server.stop();
        }
    }
}
