package com.lansabex.brity.drive.activity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.service.base.UploadWorkManagerTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** D2: a finished transfer shows in the list's transfer bar, which opens the transfers screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UploadActivityTest {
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
    public void transferBarOpensTheTransfersScreenWithTheUpload() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/sheet.csv");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        Activity screen = UploadWorkManagerTest.myFiles();
        screen.findViewById(R.id.addLl).performClick();
        AppStart.follow(screen, 1000);
        AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.file_upload));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.follow(screen, 2000);
        String summary = "Total 1  (Completed: 1 Paused: 0 Failed: 0)";
        View bar = screen.findViewById(R.id.uploading);
        assertEquals(List.of(summary), AppStart.visibleTexts(bar));

        bar.performClick();
        Activity transfers = AppStart.follow(screen, 3000);
        List<String> texts = AppStart.visibleTexts(transfers);
        assertTrue(texts.toString(), transfers instanceof UploadActivity && texts.contains("sheet.csv") && texts.contains(screen.getString(R.string.Completed)));
        assertTrue(texts.toString(), texts.contains("Total 1 ( 0 file / 0.0 remaining)"));
    }
}
