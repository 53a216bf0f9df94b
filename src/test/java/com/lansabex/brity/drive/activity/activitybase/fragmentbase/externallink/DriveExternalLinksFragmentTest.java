/*
 * Drives the app from sign-in to the home files list, opens the external-link sheet for
 * Welcome.txt and creates a link with a password. It then checks that the copy button puts the
 * shown URL on the clipboard, and that deleting the link from the more menu removes that URL from
 * the visible texts. One stub server serves the whole run, and the finally block stops it even
 * when an assertion fails.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** An item's external links list; a link is copied to the clipboard and deleted from the list. */
@RunWith(AppTestRunner.class)
public class DriveExternalLinksFragmentTest {
    @Test
    public void listedLinkIsCopiedThenDeleted() throws Exception {
        DriveServer server = DriveServer.start();
        // The stub's URL goes into the server.url system property before any screen opens, which
        // is the order every test in these files keeps.
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_create_public_link);
            AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivAdd)); // a link with the defaults and a password
            ((TextView) AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.etPassword)).setText("pa55");
            AppStart.click(screen.findViewById(R.id.ivSave));
            screen = AppStart.reachable(AppStart.follow(screen, 3000));
            // The URL is read from the link screen before copying, so the clipboard check and the
            // final deletion check compare against the same text.
            String url = ((TextView) screen.findViewById(R.id.tvLink)).getText().toString();
            AppStart.click(screen.findViewById(R.id.ivCopy));
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            AppStart.click(screen.findViewById(R.id.more_ib));
            AppStart.follow(screen, 1000);
            // The delete entry is found in the latest dialog's decor view by its localized label,
            // so the test follows the string resource rather than fixed English.
            AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.delete));
            // List contains matches whole elements, so the check fails only if some visible text
            // equals the URL exactly.
            assertFalse(AppStart.visibleTexts(AppStart.follow(screen, 2000)).contains(url));
        } finally {
            server.stop();
        }
    }
}
