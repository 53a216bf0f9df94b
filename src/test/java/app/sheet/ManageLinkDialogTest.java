/*
 * Robolectric test on a 360 by 640 dp screen that signs in against its own stub DriveServer,
 * stopped in finally, and changes a file's manage link from the share screen. It reads the share
 * screen's subtitle and the manage link sheet's check marks before and after choosing everyone,
 * reopening the share screen in between.
 */
package app.sheet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The share screen's manage link lets everyone with the internal link view the item; the share screen shows it again when reopened; the sheet marks only the current choice. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ManageLinkDialogTest {
    @Test
    public void everyoneWithTheLinkMayViewAfterTheChange() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_share);
            assertEquals(screen.getString(R.string.user_who_have_access), ((TextView) screen.findViewById(R.id.tvManageLinkSubtitle)).getText().toString());
            AppStart.click(AppStart.reachable(screen).findViewById(R.id.manage_link));
            AppStart.follow(screen, 1000);
            // The result 100 means only the people-with-access mark shows before any change.
            assertEquals("100", marks(ShadowDialog.getLatestDialog()));
            AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.llEveryone));
            // Back leaves the share screen; opening it again from the item sheet shows whether the
            // choice was kept.
            AppStart.follow(screen, 2000).onBackPressed();
            screen = AppStart.itemSheet(AppStart.follow(screen, 2000), "Welcome.txt", R.id.lin_share);
            assertEquals(screen.getString(R.string.everyone_views_latest_versions), ((TextView) screen.findViewById(R.id.tvManageLinkSubtitle)).getText().toString());
            AppStart.click(screen.findViewById(R.id.manage_link));
            AppStart.follow(screen, 1000);
            // The result 010 means only the everyone mark shows after the change.
            assertEquals("010", marks(ShadowDialog.getLatestDialog()));
        } finally {
            server.stop();
        }
    }

    /** Which of the sheet's three check marks show (people with access, anyone, anyone with download), as 1s and 0s. */
    private static String marks(Dialog sheet) {
        // Appends one digit per id in array order: 1 when the view is VISIBLE, 0 when it is
        // INVISIBLE or GONE, so three digits in all.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.ivUserAccessSelected, R.id.ivEveryoneSelected, R.id.ivEveryoneDownloadSelected}) {
            shown.append(sheet.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }
}
