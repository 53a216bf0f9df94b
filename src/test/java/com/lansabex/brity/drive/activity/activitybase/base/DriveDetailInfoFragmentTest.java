package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.time.LocalDate;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** C11: a home row's item sheet, Info: the file's path, owner, size, dates and expiry. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DriveDetailInfoFragmentTest {
    private DriveServer server;
    private Activity screen;

    /** From the start to the Info page of the home row named name. */
    public static Activity openInfo(String name) throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        RecyclerView rows = screen.findViewById(R.id.recentFilesRVHome);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            if (text != null && name.contentEquals(text.getText())) rows.getChildAt(i).findViewById(R.id.more).performClick();
        }
        screen = AppStart.follow(screen, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_info_history).performClick();
        return AppStart.follow(screen, 3000);
    }

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void infoShowsPathOwnerSizeDatesAndExpiry() throws Exception {
        screen = openInfo("Report.pdf");
        List<String> texts = AppStart.visibleTexts(screen);
        String today = LocalDate.now().toString(), expiry = LocalDate.now().plusDays(7).toString();
        assertTrue(texts.toString(), texts.containsAll(List.of("Report.pdf", "My files > Documents", "Alice Kim", "Owner", "pdf", "628 Byte(s)")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(expiry)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(today) && t.endsWith(", Alice Kim")));
    }
}
