/*
 * Tests downloads end to end against a DriveServer that each test starts. device() sets up the
 * emulated device: Wi-Fi connection info, mounted storage with free space, and the all-files
 * permission. The file to download is either uploaded first through UploadWorkManagerTest's
 * helpers or taken from the server's own entries. act() or the selection bar starts the download,
 * and downloaded() lists what arrived in the Drive folder on external storage. The two row()
 * methods find a list row by its file name, scrolling the RecyclerView one position at a time
 * until the row is bound.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.service.base.UploadWorkManagerTest;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.DriveServer;

/** A file is downloaded from a row's item sheet through PRDownloader into the Drive folder of the storage. */
@RunWith(AppTestRunner.class)
public class BaseActivityTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        // Set before the app is reached in each test, so the app is launched with this server's
        // address.
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A device on Wi-Fi whose mounted storage has room, where the user allowed the app all-files access. */
    public static void device() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Gives the connection info a BSSID, so the emulated Wi-Fi reports a connected access
        // point.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a device
        // Registers 100000 total, 50000 free and 50000 available blocks;
        // noDownloadWithoutRoomForTheFile registers the same path again with 0 free and 0
        // available to fill it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Granted at the application level, so checks made by any activity in the app see the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Opens the item sheet of the home row named name, taps the sheet's action and lets the app run. */
    public static Activity act(Activity screen, String name, int action) throws InterruptedException {
        // Finds the row by name in the home list and taps its more view, which opens the item
        // sheet.
        AppStart.click(row(AppStart.reachable(screen), R.id.recentFilesRVHome, name).findViewById(R.id.more));
        AppStart.follow(screen, 1000);
        // The action is searched in the latest dialog, so the item sheet must be the most recent
        // dialog when this runs.
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(action));
        return AppStart.follow(screen, 2000);
    }

    /** The files downloaded into the Drive folder whose names match regex. */
    public static File[] downloaded(String regex) {
        // Uses String.matches, which must match the whole name: data_\d+\.bin accepts data_42.bin
        // but not data.bin; listFiles gives null, not an empty array, when the Drive folder is
        // absent.
        return new File(Environment.getExternalStorageDirectory(), "Drive").listFiles(f -> f.getName().matches(regex));
    }

    /** The row of the list named name, the list scrolled to it as a user scrolls. */
    private static View row(Activity screen, int list, String name) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(list);
        View found = row(rows, name);
        // Searches first without scrolling; if the row is missing, scrolls to 0, 1, 2, and so on
        // and searches again each time, stopping at the first match or after getItemCount
        // positions, and returning null if the row never appears.
        for (int i = 0; found == null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            // The list is looked up again from the activity after follow, so the search sees the
            // views bound after the scroll.
            found = row(AppStart.follow(screen, 100).findViewById(list), name);
        }
        return found;
    }

    private static View row(View view, String name) {
        // Depth-first search: the hit is the filesNameTV whose text equals name exactly.
        if (view.getId() == R.id.filesNameTV && name.contentEquals(((TextView) view).getText())) {
            while (view.findViewById(R.id.more) == null) view = (View) view.getParent();
            return view;
        }
        // A view that is not a ViewGroup ends the loop at once; children are searched in order and
        // the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        device();
        // 3 * 1024 * 1024 + 17 = 3145745 bytes, a size that is not a multiple of 1024; the seed of
        // 3 makes the content the same on every run.
        byte[] bytes = new byte[3 * 1024 * 1024 + 17];
        new Random(3).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/data.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        Activity screen = UploadWorkManagerTest.pick(UploadWorkManagerTest.myFiles(), file);
        AppStart.click(screen.findViewById(R.id.llHome));
        screen = AppStart.follow(screen, 3000);

        act(screen, "data.bin", R.id.lin_download);

        // The copy's name gets an underscore and digits before the extension, and exactly one such
        // file must exist.
        File[] got = downloaded("data_\\d+\\.bin");
        assertEquals(1, got.length);
        // Compares every byte, which shows the upload and download together give back the original
        // file.
        assertArrayEquals(bytes, Files.readAllBytes(got[0].toPath()));
    }

    /** a file without an extension uploads and downloads (the time then goes at the name's end). */
    @Test
    public void fileWithoutExtensionUploadsAndDownloads() throws Exception {
        device();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/README");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "read me\n");
        Activity screen = UploadWorkManagerTest.pick(UploadWorkManagerTest.myFiles(), file);
        AppStart.click(screen.findViewById(R.id.llHome));
        screen = AppStart.follow(screen, 3000);

        act(screen, "README", R.id.lin_download);

        // Here the digits come after README with nothing following them, so the pattern has no
        // extension part.
        assertEquals("read me\n", Files.readString(downloaded("README_\\d+")[0].toPath()));
    }

    @Test
    public void noDownloadWithoutRoomForTheFile() throws Exception {
        device();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0); // a full storage
        Activity screen = act(AppStart.toHome("alice", "Passw0rd!", "135790"), "Welcome.txt", R.id.lin_download);
        // No file with the download's name pattern may appear when storage has no free blocks.
        assertEquals(0, downloaded("Welcome_\\d+\\.txt").length);
        // The refusal is read from the latest dialog's visible texts and compared with the
        // not_enough_space string.
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.not_enough_space)));
    }

    @Test
    public void selectedFilesDownloadFromTheSelectionBar() throws Exception {
        device();
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.reachable(AppStart.follow(screen, 3000));
        row(screen, R.id.recentFilesRV, "Welcome.txt").findViewById(R.id.item1).performLongClick();   // select mode, Welcome.txt selected
        AppStart.follow(screen, 1000);
        // With select mode on, a plain click on this row is the way Notes.txt joins the selection
        // alongside Welcome.txt.
        AppStart.click(row(screen, R.id.recentFilesRV, "Notes.txt").findViewById(R.id.item1));
        AppStart.reachable(AppStart.follow(screen, 1000));
        // Taps the option in the selection bar whose text is the more_menu string.
        AppStart.tapAround(screen.findViewById(R.id.lLDriveOptions), screen.getString(R.string.more_menu));
        AppStart.follow(screen, 1000);
        // The download action is taken from the dialog the more menu opened, so it applies to both
        // selected files.
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.lin_download));
        AppStart.follow(screen, 3000);

        // Each selected file must arrive under its own name pattern with the content the server
        // holds.
        assertEquals("Welcome to the drive.\nThis file was here from the start.\n", Files.readString(downloaded("Welcome_\\d+\\.txt")[0].toPath()));
        assertEquals("Wi-Fi password: guest1234\n", Files.readString(downloaded("Notes_\\d+\\.txt")[0].toPath()));
    }
}
