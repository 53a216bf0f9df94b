/*
 * Robolectric tests that start a stub DriveServer and sign in to the home screen before each test,
 * then stop the server after. Each test opens a row's item sheet through act, taps one action and
 * checks the outcome on the clipboard, in the rename dialog or on the refreshed list.
 */
package app.drive.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import java.util.List;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The item sheet of a home row copies its link, renames it and moves it to the recycle bin. */
@RunWith(AppTestRunner.class)
public class DriveItemBottomSheetTest {
    private DriveServer server;
    private Activity screen;

    @Before
    public void toHome() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the sheet of the home row named name and taps the sheet's action. */
    private Dialog act(String name, int action) throws Exception {
        // itemSheet returns the activity it ends on, so screen is replaced and later lookups and
        // follows use that activity.
        screen = AppStart.itemSheet(AppStart.reachable(screen), name, action);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void copyLinkPutsTheItemsInternalLinkOnTheClipboard() throws Exception {
        // The returned dialog is not needed here; the check reads the system clipboard.
        act("Notes.txt", R.id.lin_copylink);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link must be the server URL taken literally, then /link/, then exactly ten word
        // characters. The link text doubles as the failure message.
        assertTrue(link, link.matches(java.util.regex.Pattern.quote(server.url()) + "/link/\\w{10}"));
    }

    @Test
    public void renameKeepsTheExtensionAndAnEmptyNameIsRefused() throws Exception {
        act("Notes.txt", R.id.lin_copylink); // a sheet closed before lets the next one open
        Dialog rename = act("Notes.txt", R.id.lin_rename); // the row a phone's home shows
        assertEquals(List.of(), AppStart.unreachable(rename.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        TextView name = rename.findViewById(R.id.folderName);
        // The rename field starts with the name minus its .txt extension. After Hello is sent the
        // list shows Hello.txt, so the extension is added back.
        assertEquals("Notes", name.getText().toString());
        name.setText(" ");
        assertFalse(rename.findViewById(R.id.create).isEnabled()); // a blank name can't be sent
        name.setText("Hello");
        AppStart.click(rename.findViewById(R.id.create));
        screen = AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(screen).contains("Hello.txt"));
        assertFalse(AppStart.visibleTexts(screen).contains("Notes.txt"));
    }

    @Test
    public void deleteAfterConfirmationTakesTheFileOffTheList() throws Exception {
        // act returns the latest dialog, which here is the delete confirmation rather than the
        // sheet.
        Dialog confirm = act("Notes.txt", R.id.lin_delete);
        assertTrue(AppStart.visibleTexts(confirm.getWindow().getDecorView()).contains(screen.getString(R.string.you_want_to_delete)));
        assertEquals(List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        AppStart.tap(confirm.getWindow().getDecorView(), screen.getString(R.string.Ok));
        screen = AppStart.follow(screen, 3000);
        assertFalse(AppStart.visibleTexts(screen).contains("Notes.txt"));
        // Welcome.txt still showing means only the deleted row left the list.
        assertTrue(AppStart.visibleTexts(screen).contains("Welcome.txt"));
    }
}
