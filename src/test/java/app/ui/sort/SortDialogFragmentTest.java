/*
 * Robolectric test that signs in against its own stub DriveServer and opens My files. It opens the
 * sort dialog by tapping the current Name (A to Z) label, picks Name (Z to A), and checks the
 * order of the list's folder and .txt names.
 */
package app.ui.sort;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** My files sorted by name from Z to A through the list's sort choice comes back in that order, folders first. */
@RunWith(AppTestRunner.class)
public class SortDialogFragmentTest {
    @Test
    public void nameZToAReversesTheList() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            AppStart.click(screen.findViewById(R.id.llMyFiles));
            screen = AppStart.reachable(AppStart.follow(screen, 3000));
            AppStart.tapAround(screen.findViewById(R.id.navHostFragment), "Name (A to Z)");
            screen = AppStart.follow(screen, 2000);
            Dialog sort = ShadowDialog.getLatestDialog();
            assertEquals(List.of(), AppStart.unreachable(sort.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
            AppStart.tapAround(sort.getWindow().getDecorView(), "Name (Z to A)");
            List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            // The filter keeps only the two folders and the .txt files. Photos before Documents
            // and Welcome.txt before Notes.txt is Z to A within each group, with folders first.
            assertEquals(texts.toString(), List.of("Photos", "Documents", "Welcome.txt", "Notes.txt"),
                    texts.stream().filter(t -> t.matches("Documents|Photos|.*\\.txt")).toList());
        } finally {
            server.stop();
        }
    }
}
