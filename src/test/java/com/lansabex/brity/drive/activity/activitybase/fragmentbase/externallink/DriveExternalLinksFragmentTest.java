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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** E6: an item's external links list; a link is copied to the clipboard and deleted from the list. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DriveExternalLinksFragmentTest {
    @Test
    public void listedLinkIsCopiedThenDeleted() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.itemSheet(AppStart.toHome("alice", "Passw0rd!", "135790"), "Welcome.txt", R.id.lin_create_public_link);
            screen.findViewById(R.id.ivAdd).performClick(); // a link with the defaults and a password
            ((TextView) AppStart.follow(screen, 3000).findViewById(R.id.etPassword)).setText("pa55");
            screen.findViewById(R.id.ivSave).performClick();
            screen = AppStart.follow(screen, 3000);
            String url = ((TextView) screen.findViewById(R.id.tvLink)).getText().toString();
            screen.findViewById(R.id.ivCopy).performClick();
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            screen.findViewById(R.id.more_ib).performClick();
            AppStart.follow(screen, 1000);
            AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.delete));
            assertFalse(AppStart.visibleTexts(AppStart.follow(screen, 2000)).contains(url));
        } finally {
            server.stop();
        }
    }
}
