/*
 * Drives a file's version history screen against a stub drive server that is started before each
 * test and stopped after it. toHistory signs in, opens My files and then Welcome.txt's Versions
 * entry, and leaves that screen in screen. upload replays the VERSION UPDATE sheet and the
 * document picker, using a file written to external storage. The tests check the visible texts of
 * whatever activity follow lands on: the listed versions, a download, a new version, opening a
 * version, going back, and an upload refused for having another extension.
 */
package com.lansabex.brity.drive.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.common.BaseActivityTest;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.activity.viewer.FileViewActivity;
import com.lansabex.brity.drive.fragment.home.HomeFragment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** A file's version history lists its versions, downloads one, takes a new version and opens one. */
@RunWith(AppTestRunner.class)
public class FileFolderHistoryFragmentTest {
    /**
     * toHistory sets both fields afresh for each test, and upload and the tests share them. screen
     * holds the activity the test acts on and is reassigned whenever navigation lands on another
     * one.
     */
    private DriveServer server;
    private Activity screen;

    @Before
    public void toHistory() throws Exception {
        server = DriveServer.start();
        // The app reads the stub server's address from this property, so it has to be set before
        // the sign-in below.
        System.setProperty("server.url", server.url());
        BaseActivityTest.device();
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        // follow allows 3000 ms of app time for My files to list. itemSheet opens Welcome.txt's
        // item sheet and taps Versions, and the resulting history screen becomes screen.
        screen = AppStart.reachable(AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_versions));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps VERSION UPDATE, "File upload", and answers the document picker with a file named name holding text. */
    private List<String> upload(String name, String text) throws Exception {
        // The file is written under Download in external storage so that the picker's answer can
        // point at it with a file Uri.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        AppStart.click(screen.findViewById(R.id.tvVersionUpdate));
        AppStart.follow(screen, 1000);
        Dialog sheet = ShadowDialog.getLatestDialog(); // a bottom sheet: its dim outside (touch_outside) shows nothing by design
        assertEquals(List.of(), AppStart.unreachable(sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.tapAround(sheet.getWindow().getDecorView(), screen.getString(R.string.file_upload));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's request is captured and answered with RESULT_OK and the file's Uri, as if
        // the user had chosen that file.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Allows up to 10 s of app time for the upload and the relisting, then returns every
        // visible text.
        return AppStart.visibleTexts(AppStart.follow(screen, 10000));
    }

    @Test
    public void listsVersionsDownloadsOneAndTakesANewVersion() throws Exception {
        List<String> texts = AppStart.visibleTexts(screen);
        // 57 is the byte length of the two lines read back below: 22 for the first line and 35 for
        // the second, newlines included.
        assertTrue(texts.toString(), texts.contains("Welcome.txt") && texts.contains("Ver. 1 | 57 Byte(s)"));

        AppStart.click(screen.findViewById(R.id.downloadIcon));
        AppStart.follow(screen, 3000);
        // The download is found by name pattern (Welcome_, digits, .txt), and the first match is
        // read back.
        File[] got = BaseActivityTest.downloaded("Welcome_\\d+\\.txt");
        assertEquals("Welcome to the drive.\nThis file was here from the start.\n", Files.readString(got[0].toPath()));

        texts = upload("new.txt", "Second version\n");
        // 15 bytes is "Second version" plus its newline. Version 1 must still be listed next to
        // it.
        assertTrue(texts.toString(), texts.contains("Ver. 2 | 15 Byte(s)") && texts.contains("Ver. 1 | 57 Byte(s)"));

        AppStart.click(AppStart.reachable(screen).findViewById(R.id.docName)); // a version opens in the viewer
        assertTrue(AppStart.follow(screen, 5000) instanceof FileViewActivity);
    }

    @Test
    public void backOnMyFilesTheBottomBarAnswers() throws Exception {
        // Back from the history lands on My files, whose bottom bar must still switch to Home.
        screen.onBackPressed();
        AppStart.click(AppStart.follow(screen, 2000).findViewById(R.id.llHome));
        assertTrue(((DashboardActivity) AppStart.follow(screen, 3000)).getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void newVersionWithAnotherExtensionIsRefused() throws Exception {
        List<String> texts = upload("new.pdf", "%PDF-1.4\n");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(alert.getWindow().getDecorView()).contains(screen.getString(R.string.version_update_same_ext_error)));
        // "%PDF-1.4" plus its newline is 9 bytes, so a version 2 of that size would mean the
        // refused file was taken anyway.
        assertFalse(texts.toString(), texts.contains("Ver. 2 | 9 Byte(s)"));
    }
}
