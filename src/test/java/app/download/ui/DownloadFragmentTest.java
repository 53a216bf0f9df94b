/*
 * Robolectric tests against a stub DriveServer that each test starts and stops. Each test points
 * the app at the server through the server.url system property before any screen opens. A shared
 * setup signs in, throttles the server and starts downloading a multi-megabyte file. One test
 * checks that a paused partial file stops growing and that the resumed download ends equal to the
 * served bytes. The other confirms cancel-all and expects an empty Drive folder.
 */
package app.download.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.common.BaseActivityTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** Downloads: on the transfers screen's Download tab a running download is paused and resumed, or all are cancelled. */
@RunWith(AppTestRunner.class)
public class DownloadFragmentTest {
    /**
     * 17 bytes repeated 250,000 times gives 4,250,000 bytes. At 250,000 bytes a second that takes
     * about 17 seconds, so the download is still running when a test acts on it.
     */
    private final byte[] big = "0123456789abcdef\n".repeat(250_000).getBytes(StandardCharsets.UTF_8);
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() { server.stop(); }

    /** Starts Big.txt's download from its My files sheet over a 250 kB/s network and opens the transfers screen from the bar. */
    private Activity transfersWhileDownloading() throws Exception {
        BaseActivityTest.device();
        server.putFile("alice@example.com", "Big.txt", new String(big, StandardCharsets.UTF_8));
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.follow(screen, 3000);
        // Throttling is set only after sign-in and the My files listing, just before the download
        // starts.
        server.bandwidth(250_000);
        AppStart.itemSheet(screen, "Big.txt", R.id.lin_download);
        AppStart.click(screen.findViewById(R.id.uploading));
        return AppStart.reachable(AppStart.follow(screen, 300));
    }

    @Test
    public void pausedDownloadResumesAndCompletes() throws Exception {
        Activity transfers = transfersWhileDownloading();
        AppStart.click(transfers.findViewById(R.id.ivPauseResume));     // pause
        AppStart.follow(transfers, 1000);
        // Takes the first entry of the Drive folder as the partial file. The check below requires
        // its name to end in .temp and its length to be below the full size.
        File part = new File(android.os.Environment.getExternalStorageDirectory(), "Drive").listFiles()[0];
        long length = part.length();
        AppStart.follow(transfers, 2000);
        assertEquals(length, part.length());                           // nothing comes while paused
        assertTrue(part.getName().endsWith(".temp") && length < big.length);
        assertTrue(AppStart.visibleTexts(transfers).contains(transfers.getString(R.string.Paused)));

        AppStart.click(transfers.findViewById(R.id.ivPauseResume));     // resume
        // Polls once a second, at most 200 times, until a file named Big_ followed by digits and
        // .txt is found. It then compares that file byte for byte.
        for (int s = 0; s < 200 && BaseActivityTest.downloaded("Big_\\d+\\.txt").length == 0; s++) AppStart.follow(transfers, 1000);
        assertArrayEquals(big, Files.readAllBytes(BaseActivityTest.downloaded("Big_\\d+\\.txt")[0].toPath()));
    }

    @Test
    public void cancelAllStopsTheDownload() throws Exception {
        Activity transfers = transfersWhileDownloading();
        AppStart.click(transfers.findViewById(R.id.tvCancelDownload));
        AppStart.follow(transfers, 500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(confirm.getWindow().getDecorView()).contains(transfers.getString(R.string.cancel_download_process)));
        assertEquals(java.util.List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        AppStart.click(confirm.findViewById(R.id.dialogPositiveButton));
        AppStart.follow(transfers, 6000);
        assertEquals(0, new File(android.os.Environment.getExternalStorageDirectory(), "Drive").listFiles().length);   // neither the file nor a part of it
    }
}
