/*
 * Uploads a picked file through the whole app, then checks the outcome in the Upload table and in
 * the My files listing. It also checks that a file above the limit from the system config is
 * refused and leaves no table row. The public static helpers hold the shared steps: myFiles signs
 * in on Wi-Fi and opens My files, pick answers the document picker with a file, and uploadRow
 * reads a table row back by name.
 */
package com.lansabex.brity.drive.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import com.lansabex.brity.drive.data.common.DriveItem;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.data.upload.UploadFileModel;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.db.UploadDataBase;
import com.lansabex.brity.drive.fragment.home.GenericFragment;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.DriveServer;

/** A file picked in My files goes up through the Upload table and UploadWorkManager, in 2 MiB chunks. */
@RunWith(AppTestRunner.class)
public class UploadWorkManagerTest {
    private DriveServer server;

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
    public void pickedFileUploadsInChunksAndListsInMyFiles() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/report.bin");
        // 5 MiB plus 123 bytes, 5243003 in all, needs three 2 MiB chunks starting at 0, 2097152
        // and 4194304; the last is 1 MiB plus 123 bytes.
        byte[] bytes = new byte[5 * 1024 * 1024 + 123];
        // A fixed seed makes the content the same on every run.
        new Random(7).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);

        // pick waits long enough for the whole upload to finish before the row is read.
        DashboardActivity screen = pick(myFiles(), file);

        UploadFileModel row = uploadRow(screen, "report.bin");
        assertEquals(4, row.getFileStatus());                          // done
        // 2 × 2097152 = 4194304, the offset where the third and last chunk starts.
        assertEquals(2 * 2097152, row.getStartChunk());                // the last of three 2 MiB chunks
        // The end of the last chunk is the file's full length.
        assertEquals(bytes.length, row.getEndChunk());
        AppStart.click(screen.findViewById(R.id.llHome));              // back to My files: it lists anew
        AppStart.reachable(AppStart.follow(screen, 2000));
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.reachable(AppStart.follow(screen, 4000));
        DriveItem listed = null;
        // Matches the listed item by object name and skips entries that have no drive part.
        for (DriveItem item : ((GenericFragment) screen.getCurrentFragment()).getDriveItems())
            if (item.getDrive() != null && "report.bin".equals(item.getDrive().getObjtNm())) listed = item;
        // The server's size equals every byte written, so all three chunks arrived.
        assertEquals(bytes.length, (long) listed.getVersion().getFileSize());
    }

    @Test
    public void fileOverTheUploadLimitIsRefused() throws Exception {
        DashboardActivity screen = myFiles();
        // The limit is stored as a string under the max download size preference and parsed to a
        // long.
        long limit = Long.parseLong(AppPreferences.INSTANCE.getMaxDownloadSize());  // from the system config
        File file = new File(Environment.getExternalStorageDirectory(), "Download/big.bin");
        file.getParentFile().mkdirs();
        // setLength makes the file limit + 1 bytes long without writing the bytes one by one.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) { raf.setLength(limit + 1); }

        pick(screen, file);

        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert names the refused file after a colon.
        assertTrue(AppStart.visibleTexts(alert.getWindow().getDecorView()).toString().contains(": big.bin"));
        // A refused file must leave no row in the Upload table.
        assertEquals(null, uploadRow(screen, "big.bin"));
    }

    /** Signs in on Wi-Fi (transfers go on Wi-Fi only by default), leaves the tutorial and opens My files from the bottom bar. */
    public static DashboardActivity myFiles() throws InterruptedException {
        // Connection info with a BSSID set is given to the WifiManager shadow before sign-in.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // Closes the tutorial shown on the dashboard after sign-in.
        AppStart.click(screen.findViewById(R.id.btnClose));
        screen = AppStart.follow(screen, 3000);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.llMyFiles));
        return (DashboardActivity) AppStart.reachable(AppStart.follow(screen, 4000));
    }

    /** Taps + and "File upload", and answers the document picker with file, as the user picks it. */
    public static DashboardActivity pick(DashboardActivity screen, File file) throws InterruptedException {
        // The add button opens a sheet whose file upload entry starts the picker.
        AppStart.click(screen.findViewById(R.id.addLl));
        AppStart.follow(screen, 1000);
        assertTrue(AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.file_upload)));
        // Flushes the main looper so the picker's pending start can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker must be the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The long wait covers picking, checking the size and the whole chunked upload.
        return (DashboardActivity) AppStart.follow(screen, 15000);
    }

    /** The Upload table's row of the file named name, or null. */
    public static UploadFileModel uploadRow(Context context, String name) throws Exception {
        // The DAO query runs on a new single-thread executor rather than the test's thread; get()
        // blocks until the rows come back and rethrows any failure.
        List<UploadFileModel> rows = Executors.newSingleThreadExecutor().submit(() ->
                UploadDataBase.Companion.getInstance(context).getUploadDao().getUploadFiles("upload")).get();
        // Returns the first row whose file name matches.
        for (UploadFileModel row : rows) if (name.equals(row.getFileName())) return row;
        return null;
    }
}
