/*
 * Launches the app through AppStart against a DriveServer that each test starts itself and stops
 * in a finally block, so the server stops even when an assertion fails. The first test checks
 * which screen a plain launch ends on and what text that screen shows. The second test launches
 * with an ACTION_SEND_MULTIPLE intent that carries two FileProvider URIs. After sign-in and the
 * tick in My files, it checks the upload row of each file.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.activity.auth.login.LoginActivity;
import com.lansabex.brity.drive.app.BaseApplication;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.server.DriveServer;

/** The launcher starts the app under BaseApplication, through its root check and intro, on to the login screen. */
@RunWith(AppTestRunner.class)
public class BaseIntroActivityTest {
    @Test
    public void launcherStartsOnToLoginWithServerDomains() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            // Checks that the application object is a BaseApplication before the app is launched.
            assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
            // The launch must end on LoginActivity, so every intermediate screen has to pass by
            // itself.
            Activity screen = AppStart.reachable(AppStart.run(10_000));
            assertEquals(LoginActivity.class, screen.getClass());
            List<String> texts = AppStart.visibleTexts(screen);
            // Both texts must be visible at once; the whole list is the failure message.
            assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("example.com"));
        } finally {
            server.stop();
        }
    }

    /** Two files shared from another app go, after sign-in, into My files as the user ticks it. */
    @Test
    public void filesSharedFromAnotherAppUploadAfterSignIn() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            // Gives the Wi-Fi connection info a BSSID, as BaseActivityTest.device() does, but
            // without the storage and permission setup.
            org.robolectric.Shadows.shadowOf(info).setBSSID("02:00:00:00:00:01");
            org.robolectric.Shadows.shadowOf(wifi).setConnectionInfo(info);
            java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Other");
            dir.mkdirs();
            // The two files are 5 and 11 bytes, so the size check below can tell the rows apart.
            java.nio.file.Files.write(new java.io.File(dir, "a.txt").toPath(), "first".getBytes());
            java.nio.file.Files.write(new java.io.File(dir, "b.txt").toPath(), "second file".getBytes());
            String provider = "com.lansabex.brity.drive.fileprovider";  // a content provider answering name and size, as the sharing app's does
            android.content.Context context = RuntimeEnvironment.getApplication();
            // newRawUri with an empty label holds the first URI and addItem appends the second, so
            // the clip has two items in order.
            android.content.ClipData clip = android.content.ClipData.newRawUri("", androidx.core.content.FileProvider.getUriForFile(context, provider, new java.io.File(dir, "a.txt")));
            clip.addItem(new android.content.ClipData.Item(androidx.core.content.FileProvider.getUriForFile(context, provider, new java.io.File(dir, "b.txt"))));
            // The files travel only in the ClipData; the intent has no EXTRA_STREAM.
            android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND_MULTIPLE).setType("text/plain");
            send.setClipData(clip);

            Activity screen = AppStart.toDashboard(AppStart.run(send, 10_000), "alice", "Passw0rd!", "135790");  // on My files, to pick the folder
            // The tick is found only after reachable, on the My files screen that toDashboard
            // returned.
            AppStart.click(AppStart.reachable(screen).findViewById(com.lansabex.brity.drive.R.id.ivTickDone));
            Activity dashboard = AppStart.follow(screen, 15_000);

            for (String name : new String[] {"a.txt", "b.txt"}) {
                com.lansabex.brity.drive.data.upload.UploadFileModel row = com.lansabex.brity.drive.service.base.UploadWorkManagerTest.uploadRow(dashboard, name);
                // Each row must have status 4 and the byte length of its source file.
                assertEquals(4, row.getFileStatus());
                // getFileSize is cast to long so that assertEquals compares two longs.
                assertEquals(new java.io.File(dir, name).length(), (long) row.getFileSize());
            }
        } finally {
            server.stop();
        }
    }
}
