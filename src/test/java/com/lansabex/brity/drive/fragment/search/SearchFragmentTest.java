/*
 * Exercises the search screen, opened from home's search icon, on a fixed 360 by 640 dp screen.
 * Typed text lists suggestions, the done action runs the search, a type filter narrows the results
 * to folders, and a clicked folder is kept among the recent searches. A blank query is refused
 * with an alert. Suggestions, results and recent searches are all read through found from the same
 * list, recentSearches.
 */
package com.lansabex.brity.drive.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.DriveServer;

/** Search from home: suggestions while typing, the search with a type filter, a clicked result among the recent searches. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchFragmentTest {
    private DriveServer server;
    private Activity screen;

    @Before
    public void toSearch() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        WifiInfo info = ShadowWifiInfo.newInstance(); // the device is on Wi-Fi, which opening a found folder asks for
        Shadows.shadowOf(info).setBSSID("02:00:00:00:00:01");
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        // Every test starts on the search screen.
        AppStart.click(screen.findViewById(R.id.search));
        AppStart.follow(screen, 3000);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Passes the wait to AppStart.follow, then reads the texts listed in recentSearches on the
     * screen it returns.
     */
    private List<String> found(long millis) throws InterruptedException {
        return AppStart.listed(AppStart.follow(screen, millis), R.id.recentSearches);
    }

    @Test
    public void suggestsSearchesFiltersAndRemembersTheClickedResult() throws Exception {
        EditText field = screen.findViewById(R.id.searchView);
        // A single letter, so the suggestions match several names containing it.
        field.setText("o");
        assertTrue(found(2000).containsAll(List.of("Documents", "Photos", "Kickoff.txt", "Notes.txt")));
        // The done action runs the search itself instead of listing suggestions.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        List<String> results = found(2000);
        assertTrue(results.toString(), results.containsAll(List.of("Welcome.txt", "Report.pdf", "Documents")));
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivFilter));
        AppStart.follow(screen, 2000);
        RecyclerView types = screen.findViewById(R.id.selecttype);
        // The type list can be longer than the screen, so each position is scrolled to before its
        // view is looked up; the first row showing the folder label gets its select image clicked.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) { // the Folder row, scrolled to
            types.scrollToPosition(i);
            View row = AppStart.follow(screen, 100) == null ? null : types.getLayoutManager().findViewByPosition(i);
            if (row != null && AppStart.visibleTexts(row).contains(screen.getString(R.string.folder))) { AppStart.click(row.findViewById(R.id.selectimage)); break; }
        }
        AppStart.follow(screen, 1000);
        AppStart.click(screen.findViewById(R.id.apply));
        List<String> texts = found(3000);
        // Among item names, only folders may be left, in the order Photos then Documents; the
        // regex drops every other label.
        assertEquals(texts.toString(), List.of("Photos", "Documents"), texts.stream().filter(t -> t.matches("Photos|Documents|.*\\.(txt|pdf)")).toList());
        // Opens the Documents result.
        AppStart.tapAround(screen.findViewById(R.id.recentSearches), "Documents");
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Report.pdf")); // the folder opened
        screen.onBackPressed(); // up to My files, whose search row opens the search again
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.searchLl));
        assertTrue(found(3000).contains("Documents")); // among the recent searches
    }

    @Test
    public void aBlankSearchIsRefused() throws Exception {
        EditText field = screen.findViewById(R.id.searchView);
        // Spaces only, which counts as blank.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.follow(screen, 1000);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert must show the empty-search message.
        assertTrue(AppStart.visibleTexts(alert.getWindow().getDecorView()).contains(screen.getString(R.string.empty_search_message)));
    }
}
