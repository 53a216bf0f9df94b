package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.server.DriveServer;

/** C6: the sent requests filtered to workgroup creations list only those; Apply waits for a change. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DriveFilterSortingFragmentTest {
    @Test
    public void filterKeepsOnlyTheChosenKind() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            server.fileRequest("alice@example.com", "creWG", "Design Hub");
            server.fileRequest("alice@example.com", "chgWGDt", "Project Phoenix");
            Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
            screen.findViewById(R.id.linManageRequest).performClick();
            assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).containsAll(List.of("Design Hub", "Project Phoenix")));
            screen.findViewById(R.id.ivFilter).performClick();
            AppStart.follow(screen, 2000);
            assertFalse(screen.findViewById(R.id.btnApply).isEnabled()); // nothing chosen yet
            AppStart.tapAround(screen.findViewById(R.id.rvDataType), "Workgroup creation");
            AppStart.follow(screen, 500);
            screen.findViewById(R.id.btnApply).performClick();
            List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            assertTrue(texts.toString(), texts.contains("Design Hub") && !texts.contains("Project Phoenix"));
        } finally {
            server.stop();
        }
    }
}
