/*
 * Shares a file externally, with the test doing the system download manager's work. It reads the
 * app's queued request from Robolectric's download manager shadow and performs that HTTP request
 * itself against the DriveServer. It writes the body to the request's destination and reports
 * completion by broadcast. The app is then expected to start a chooser wrapping an
 * ACTION_SEND_MULTIPLE intent whose stream is a FileProvider content URI that reads back the
 * downloaded text. Server setup and teardown run around each test through @Before and @After.
 */
package com.lansabex.brity.drive.dialog.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.common.BaseActivityTest;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import stubs.server.DriveServer;

/** Share externally downloads the file with the signed request, then offers it to the share sheet through the app's FileProvider. */
@RunWith(AppTestRunner.class)
public class ShareExternalDialogFragmentTest {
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
    public void downloadedFileGoesToTheShareSheetAsContentUri() throws Exception {
        BaseActivityTest.device();
        Activity screen = AppStart.itemSheet(AppStart.toHome("alice", "Passw0rd!", "135790"), "Notes.txt", R.id.lin_share_externally);
        assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().getWindow().getDecorView())); // the download's progress

        // the system's download manager fetches the app's request, with its headers, into its destination
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The latest request is the one the share just queued, at index count minus one.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Copying every request header onto the connection makes the server receive the same
        // signed request the app built.
        for (Pair<String, String> header : request.getRequestHeaders()) connection.addRequestProperty(header.first, header.second);
        File target = new File(request.getDestination().getPath());
        // Files.copy needs the parent folder to exist, and REPLACE_EXISTING keeps a leftover file
        // from failing the copy.
        target.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream()) { Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // Idling the main looper lets the completion receiver run and start the share before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The started activity is the chooser; the share intent itself rides in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        Uri uri = (Uri) share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.lansabex.brity.drive.fileprovider", uri.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
            assertEquals("Wi-Fi password: guest1234\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
