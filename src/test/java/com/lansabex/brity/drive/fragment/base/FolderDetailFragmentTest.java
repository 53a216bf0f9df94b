package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertEquals;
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

/** C5: a folder tapped in My files opens with its contents and its path; the path's root goes back up. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FolderDetailFragmentTest {
    @Test
    public void folderOpensWithContentsAndBreadcrumbGoesUp() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            screen.findViewById(R.id.llMyFiles).performClick();
            screen = AppStart.follow(screen, 3000);
            AppStart.tapAround(screen.getWindow().getDecorView(), "Documents");
            List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            assertTrue(texts.toString(), texts.contains("Report.pdf") && texts.contains("My files"));
            AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "My files");
            texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            assertTrue(texts.toString(), texts.contains("Photos") && !texts.contains("Report.pdf"));
        } finally {
            server.stop();
        }
    }
}
