package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** D9: the tags page of a file's details adds and removes tags; a tag already set is refused. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DriveItemTagsFragmentTest {
    private DriveServer server;
    private Activity screen;

    /** My files → Notes.txt's sheet → Detail → Add tag. */
    @Before
    public void toTags() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(R.id.llMyFiles).performClick();
        RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            if (text != null && "Notes.txt".contentEquals(text.getText())) rows.getChildAt(i).findViewById(R.id.more).performClick();
        }
        AppStart.follow(screen, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_info_history).performClick();
        AppStart.follow(screen, 3000).findViewById(R.id.addTagClick).performClick();
        AppStart.follow(screen, 2000);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void add(String tag) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.idInputEditTextView)).setText(tag);
        screen.findViewById(R.id.addTagBtn).performClick();
        AppStart.follow(screen, 2000);
    }

    private List<String> chips() {
        return AppStart.visibleTexts((View) screen.findViewById(R.id.rvChip));
    }

    @Test
    public void tagsAddedAndRemovedShowOnTheDetails() throws Exception {
        add("urgent");
        add("later");
        assertEquals(List.of("later", "urgent"), chips());
        RecyclerView rvChip = screen.findViewById(R.id.rvChip);
        rvChip.getChildAt(1).findViewById(R.id.ibClose).performClick();
        AppStart.follow(screen, 2000);
        assertEquals(List.of("later"), chips());
        screen.findViewById(R.id.ivBack).performClick();
        List<String> details = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        assertTrue(details.toString(), details.contains("later") && !details.contains("urgent"));
    }

    @Test
    public void aTagAlreadySetIsRefused() throws Exception {
        add("urgent");
        add("urgent");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(refused.getWindow().getDecorView()).contains(screen.getString(R.string.tag_name_already_exists)));
        assertEquals(List.of("urgent"), chips());
    }
}
