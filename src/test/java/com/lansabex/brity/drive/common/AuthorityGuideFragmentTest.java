package com.lansabex.brity.drive.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.activitybase.base.DriveDetailInfoFragmentTest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** C12: a file's permission on its Info page opens the guide: each level adds the actions the server's policy allows it. */
@RunWith(AppTestRunner.class)
public class AuthorityGuideFragmentTest {
    @Test
    public void guideListsWhatEachLevelAdds() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = DriveDetailInfoFragmentTest.openInfo("Report.pdf");
            AppStart.click(AppStart.reachable(screen).findViewById(R.id.typePermission));
            assertTrue(AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000))).contains(screen.getString(R.string.authority_guide_msg)));
            List<String> texts = AppStart.listed(screen, R.id.rvAuthority);
            assertTrue(texts.toString(), texts.contains("View\n\n+\n\nDownload\n") && texts.contains("Copy\n\n+\n\nRename\nDelete\n")
                    && texts.contains("Edit\n\n+\n\nManage sharing\n"));
        } finally {
            server.stop();
        }
    }
}
