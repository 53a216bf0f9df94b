/*
 * Checks the Wi-Fi-only transfer rule against an upload on a phone-sized screen. @Before starts
 * the server and writes a small text file into external storage's Download folder. upload() then
 * picks that file through My files' add menu and answers the document picker with its URI. One
 * test turns Wi-Fi only off in Settings and expects the finished upload row; the other leaves the
 * default and expects the Wi-Fi note and no row.
 */
package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lansabex.brity.drive.data.upload.UploadFileModel;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.service.base.UploadWorkManagerTest;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** Transfers go on Wi-Fi only unless the user allows any network in Settings; the device here is on mobile data. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UploadDownloadSettingsPageTest {
    private DriveServer server;
    private File file;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        file = new File(Environment.getExternalStorageDirectory(), "Download/report.txt");
        file.getParentFile().mkdirs();
        // "quarterly report" is 16 bytes, the length the finished row's end chunk is checked
        // against.
        Files.write(file.toPath(), "quarterly report".getBytes());
    }

    @After
    public void stop() { server.stop(); }

    @Test
    public void anyNetworkAllowedLetsAnUploadGoOnMobileData() throws Exception {
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.llUploadDownloadSettings));
        AppStart.follow(screen, 2000);
        AppStart.click(screen.findViewById(R.id.toggleOnOff));                       // Wi-Fi only: off
        AppStart.follow(screen, 500);
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton)); // "allowed on any network"
        AppStart.follow(screen, 1000);

        upload(screen);
        UploadFileModel row = UploadWorkManagerTest.uploadRow(screen, "report.txt");
        assertEquals(4, row.getFileStatus());                                       // done
        // The end chunk must reach the file's full length, 16 bytes here, so the whole file was
        // sent.
        assertEquals(file.length(), row.getEndChunk());
    }

    @Test
    public void wifiOnlyRefusesAnUploadOnMobileData() throws Exception {
        Activity screen = upload(AppStart.toHome("alice", "Passw0rd!", "135790"));
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.note_transfer_files_allowed_only_on_wifi)));
        // No row for report.txt means the refused upload was never queued.
        assertEquals(null, UploadWorkManagerTest.uploadRow(screen, "report.txt"));
    }

    /** My files, "+", "File upload", and the document picker answered with the file. */
    private Activity upload(Activity screen) throws Exception {
        // At most three back presses, stopping as soon as the bottom bar's My files shows; from
        // the home screen none are needed.
        for (int i = 0; i < 3 && !screen.findViewById(R.id.llMyFiles).isShown(); i++) { // back from Settings to the bottom bar
            screen.onBackPressed();
            AppStart.follow(screen, 1000);
        }
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.follow(screen, 3000);
        AppStart.click(screen.findViewById(R.id.addLl));
        AppStart.follow(screen, 1000);
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.file_upload));
        // Idling the main looper lets the tap start the picker, so it can be read as the next
        // activity started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return AppStart.follow(screen, 8000);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. It then climbs
     * to the nearest ancestor with a click listener and clicks that, so a label inside a row taps
     * the row. Returns performClick's result, or false when no view matches.
     */
    private static boolean tapRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) view = (View) view.getParent();
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
