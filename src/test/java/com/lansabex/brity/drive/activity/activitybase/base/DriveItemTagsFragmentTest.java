/*
 * Adds and removes tags on a file's tag page against a stub server that toTags starts and stop
 * ends. toTags signs in, opens the file's item sheet on its info entry and then the add-tag page,
 * so each test begins with the input field ready. add types a tag and presses the add button, and
 * chips reads the tags shown in the chip list.
 */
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
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The tags page of a file's details adds and removes tags; a tag already set is refused. */
@RunWith(AppTestRunner.class)
public class DriveItemTagsFragmentTest {
    private DriveServer server;
    private Activity screen;

    /** My files → Notes.txt's sheet → Detail → Add tag. */
    @Before
    public void toTags() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.itemSheet(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
        AppStart.click(screen.findViewById(R.id.addTagClick));
        AppStart.reachable(AppStart.follow(screen, 2000));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the text directly instead of typing key by key, then passes through follow so the
     * result is in place before the next step.
     */
    private void add(String tag) throws InterruptedException {
        ((TextView) screen.findViewById(R.id.idInputEditTextView)).setText(tag);
        AppStart.click(screen.findViewById(R.id.addTagBtn));
        AppStart.follow(screen, 2000);
    }

    /**
     * Visible texts of the chip list, in the order they appear on screen.
     */
    private List<String> chips() {
        return AppStart.visibleTexts((View) screen.findViewById(R.id.rvChip));
    }

    @Test
    public void tagsAddedAndRemovedShowOnTheDetails() throws Exception {
        add("urgent");
        add("later");
        // The tag added second is listed first.
        assertEquals(List.of("later", "urgent"), chips());
        RecyclerView rvChip = screen.findViewById(R.id.rvChip);
        // Child index 1 is the second chip, which the check above shows is "urgent".
        AppStart.click(rvChip.getChildAt(1).findViewById(R.id.ibClose));
        AppStart.follow(screen, 2000);
        assertEquals(List.of("later"), chips());
        // Back returns to the details page, which must show only the tag that remains.
        AppStart.click(screen.findViewById(R.id.ivBack));
        List<String> details = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        assertTrue(details.toString(), details.contains("later") && !details.contains("urgent"));
    }

    @Test
    public void aTagAlreadySetIsRefused() throws Exception {
        add("urgent");
        // Adding the same text a second time should bring up a refusal dialog instead of a second
        // chip.
        add("urgent");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(List.of(), AppStart.unreachable(refused.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        // The refusal message is matched against the app's own string resource.
        assertTrue(AppStart.visibleTexts(refused.getWindow().getDecorView()).contains(screen.getString(R.string.tag_name_already_exists)));
        // The chip list still holds the one tag.
        assertEquals(List.of("urgent"), chips());
    }
}
