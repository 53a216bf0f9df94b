/*
 * Signs in against a stub Drive server and checks the order of the Home list: the Documents folder
 * first, then the seeded files with the latest first.
 */
package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** After the tutorial the home shows the recent files (latest first) and the frequent folders. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    @Test
    public void homeShowsRecentFilesAndFrequentFolders() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // The try makes sure the stub server stops even when the assertion fails.
        try {
            Activity screen = AppStart.reachable(AppStart.toHome("alice", "Passw0rd!", "135790"));
            List<String> texts = AppStart.listed(screen, R.id.recentFilesRVHome);
            // The regex keeps only Documents and names ending in .txt or .pdf, so other rows do
            // not affect the order.
            assertEquals(List.of("Documents", "Kickoff.txt", "Report.pdf", "Notes.txt", "Welcome.txt"),
                    texts.stream().filter(t -> t.matches("Documents|.*\\.(txt|pdf)")).toList());
        } finally {
            server.stop();
        }
    }
}
