/*
 * Each test starts in the @Before at the New folder dialog: sign in to home, open My files, open
 * the add menu and tap New folder. The tests then use the latest dialog's folderName field and
 * create button. One test creates a folder and finds it listed. The other checks that a blank name
 * disables create and that special characters are dropped as they are typed.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The add menu's New folder creates a folder in My files; its name field refuses blanks and special characters. */
@RunWith(AppTestRunner.class)
public class CommonBaseActivityTest {
    private DriveServer server;
    private Activity screen;

    @Before
    public void toMyFiles() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        // The add button is looked up only after the My files screen is reachable.
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.addLl));
        AppStart.follow(screen, 1000);
        // Taps the entry whose text is the new_folder string in the menu dialog's view tree.
        AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.new_folder));
        AppStart.follow(screen, 1000);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newFolderFromTheAddMenuIsListedInMyFiles() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folderName);
        // The field opens with the untitled_folder string already filled in.
        assertEquals(screen.getString(R.string.untitled_folder), name.getText().toString());
        // An empty result from unreachable on the bottom sheet is the expected state.
        assertEquals(java.util.List.of(), AppStart.unreachable(dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        name.setText("Budget");
        AppStart.click(dialog.findViewById(R.id.create));
        assertTrue(AppStart.visibleTexts(AppStart.follow(screen, 3000)).contains("Budget"));
    }

    @Test
    public void blankNameIsRefusedAndSpecialCharactersAreDropped() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folderName);
        name.setText(" ");
        // A name of a single space counts as blank, so create is disabled.
        assertFalse(dialog.findViewById(R.id.create).isEnabled());
        name.setText("");
        // Appended one character at a time so the filter sees each input: Q kept, / dropped, 3
        // kept, * dropped, leaving Q3.
        for (char typed : "Q/3*".toCharArray()) name.append(String.valueOf(typed));
        assertEquals("Q3", name.getText().toString());
        assertTrue(dialog.findViewById(R.id.create).isEnabled());
    }
}
