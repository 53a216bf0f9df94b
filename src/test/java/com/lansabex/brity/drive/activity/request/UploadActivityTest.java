/*
 * Tests the transfers screen against a stub server and the app's upload database. Uploads start
 * through pickInMyFiles, which writes a file to external storage and answers the document picker
 * opened from My files' add menu. transfersWhileUploading then opens the transfers screen from the
 * transfer bar while chunks are still going. Progress is read both from the screen's texts and
 * from the stored upload rows through UploadWorkManagerTest.uploadRow, and listedInMyFiles returns
 * to My files to see what the server finally holds. Two tests instead insert finished rows
 * directly and open the screen from Settings.
 */
package com.lansabex.brity.drive.activity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.data.common.DriveItem;
import com.lansabex.brity.drive.data.upload.UploadFileModel;
import com.lansabex.brity.drive.db.UploadDataBase;
import com.lansabex.brity.drive.fragment.home.GenericFragment;
import com.lansabex.brity.drive.service.base.UploadWorkManagerTest;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** The transfer bar opens the transfers screen, where uploads are paused, resumed and cancelled (a running one shows in the status notification); old finished ones are cleared. */
@RunWith(AppTestRunner.class)
public class UploadActivityTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        // A fresh server runs for each test, and its address is published before any sign-in
        // happens.
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void transferBarOpensTheTransfersScreenWithTheUpload() throws Exception {
        // The CSV is only 8 bytes, so it finishes within the 2 s of app time that follow.
        Activity screen = pickInMyFiles("sheet.csv", "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        AppStart.follow(screen, 2000);
        // The bar's single text summarises the queue. The one small file counts as completed, with
        // nothing paused or failed.
        String summary = "Total 1  (Completed: 1 Paused: 0 Failed: 0)";
        View bar = screen.findViewById(R.id.uploading);
        assertEquals(List.of(summary), AppStart.visibleTexts(bar));

        AppStart.click(bar);
        Activity transfers = AppStart.reachable(AppStart.follow(screen, 3000));
        List<String> texts = AppStart.visibleTexts(transfers);
        assertTrue(texts.toString(), transfers instanceof UploadActivity && texts.contains("sheet.csv") && texts.contains(screen.getString(R.string.Completed)));
        // The header reports zero files and 0.0 remaining once the only upload is done.
        assertTrue(texts.toString(), texts.contains("Total 1 ( 0 file / 0.0 remaining)"));
    }

    @Test
    public void pausedUploadResumesAndCompletes() throws Exception {
        // 40 × 1024 × 1024 + 5 is 41,943,045 bytes, that is 20 × 2,097,152 plus 5. Seeding Random
        // with 3 gives the same contents on every run.
        byte[] bytes = new byte[40 * 1024 * 1024 + 5];                // 20 chunks of 2 MiB and a last one: many remain when the user taps
        new Random(3).nextBytes(bytes);
        Activity transfers = transfersWhileUploading("movie.bin", bytes);
        assertTrue(AppStart.visibleTexts(transfers).contains(transfers.getString(R.string.uploading)));
        NotificationManager notifications = (NotificationManager) transfers.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits at most 20 rounds of 100 ms of app time for notification id 0 to appear.
        for (int s = 0; s < 20 && shadowOf(notifications).getNotification(0) == null; s++) AppStart.follow(transfers, 100);
        CharSequence status = shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        // Its text must begin with "0/1", two spaces, and the uploading message, since no file has
        // finished yet.
        assertTrue(String.valueOf(status), String.valueOf(status).startsWith("0/1  " + transfers.getString(R.string.file_uploading_message)));

        AppStart.click(transfers.findViewById(R.id.ivPauseResume));     // pause
        AppStart.follow(transfers, 2000);
        // Two snapshots of the stored row, 2 s of app time apart, show whether anything moved
        // while paused.
        UploadFileModel paused = UploadWorkManagerTest.uploadRow(transfers, "movie.bin");
        AppStart.follow(transfers, 2000);
        UploadFileModel later = UploadWorkManagerTest.uploadRow(transfers, "movie.bin");
        assertEquals(3, later.getFileStatus());
        assertEquals(paused.getEndChunk(), later.getEndChunk());       // no chunk goes while paused
        // The end chunk stays below the file length, so the upload stopped partway. The screen
        // must show Paused and the stored percentage.
        assertTrue(later.getEndChunk() < bytes.length);
        assertTrue(AppStart.visibleTexts(transfers).containsAll(List.of(transfers.getString(R.string.Paused), later.getFileProgress() + "%")));

        AppStart.click(transfers.findViewById(R.id.ivPauseResume));     // resume
        // Polls the row once per second of app time, at most 90 times, until its status reads 4,
        // the value the test expects when the upload is done.
        for (int s = 0; s < 90 && UploadWorkManagerTest.uploadRow(transfers, "movie.bin").getFileStatus() != 4; s++) AppStart.follow(transfers, 1000);
        AppStart.follow(transfers, 2000);                              // the list refreshes every 1.5 s
        assertEquals(4, UploadWorkManagerTest.uploadRow(transfers, "movie.bin").getFileStatus());
        assertTrue(AppStart.visibleTexts(transfers).contains(transfers.getString(R.string.Completed)));
        // My files must list all 41,943,045 bytes, which means every chunk arrived and was joined.
        assertEquals(Long.valueOf(bytes.length), listedInMyFiles(transfers, "movie.bin"));
    }

    @Test
    public void cancelAllStopsTheUpload() throws Exception {
        // 40 MiB of zeros keeps the upload running long enough for the cancel to land
        // mid-transfer.
        Activity transfers = transfersWhileUploading("movie.bin", new byte[40 * 1024 * 1024]);
        AppStart.click(transfers.findViewById(R.id.cancelupload));
        AppStart.follow(transfers, 500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(confirm.getWindow().getDecorView()).contains(transfers.getString(R.string.cancel_upload_process)));
        // Nothing inside the confirmation's bottom sheet may be reported as unreachable.
        assertEquals(java.util.List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.click(confirm.findViewById(R.id.dialogPositiveButton));
        AppStart.follow(transfers, 4000);
        // After 4 s of app time the row must be gone from the upload database and from the screen,
        // and My files must list no such file.
        assertEquals(null, UploadWorkManagerTest.uploadRow(transfers, "movie.bin"));
        assertFalse(AppStart.visibleTexts(transfers).contains("movie.bin"));
        assertEquals(null, listedInMyFiles(transfers, "movie.bin"));    // its last chunk never went
    }

    @Test
    public void completedUploadsOfAnEarlierDayAreClearedWhenTheTransfersScreenOpens() throws Exception {
        long now = System.currentTimeMillis();                        // a transfer's id is the time it was queued
        UploadDataBase db = UploadDataBase.Companion.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"old.csv", "new.csv"}) {
            // 86,401,000 ms is 24 hours and one second, so old.csv's id lies more than a day
            // before now while new.csv's id is now. Apart from id and name, both rows are built
            // alike as finished uploads at 100 percent.
            UploadFileModel done = new UploadFileModel(name.equals("old.csv") ? now - 86_401_000L : now, 0, null, "My files", name, 0L, 0L,
                    0, 0, 100, 4, true, false, "", "", "", "", "", "", null, null, "upload", true, null, 0, new java.util.ArrayList<>());
            // Each insert runs on its own single-thread executor, and get() blocks until it
            // completes, so both rows are stored before the screen opens. A failing insert
            // surfaces here as an ExecutionException.
            Executors.newSingleThreadExecutor().submit(() -> db.getUploadDao().insertUploadFile(done)).get();
        }
        Activity screen = AppStart.more(UploadWorkManagerTest.myFiles(), "Settings"); // finished transfers leave the transfer bar hidden
        // linUpload_Download in Settings opens the transfers screen, and it is this opening that
        // clears the old row.
        AppStart.click(screen.findViewById(R.id.linUpload_Download));
        Activity transfers = AppStart.reachable(AppStart.follow(screen, 3000));
        List<String> texts = AppStart.visibleTexts(transfers);
        assertTrue(texts.toString(), texts.contains("new.csv") && !texts.contains("old.csv"));
        // old.csv must be deleted from the database, not merely hidden.
        assertEquals(null, UploadWorkManagerTest.uploadRow(transfers, "old.csv"));
    }

    /** A row's "see more" shows that row's folder path, though the screen lists the rows sorted by path. */
    @Test
    public void seeMoreShowsThePathOfItsOwnRow() throws Exception {
        long now = System.currentTimeMillis();
        UploadDataBase db = UploadDataBase.Companion.getInstance(RuntimeEnvironment.getApplication());
        for (String path : new String[] {"My files/Zeta", "My files"}) {                 // queued in this order, listed the other way
            // "My files/Zeta" has 13 characters and "My files" has 8. So the length test gives the
            // Zeta row the earlier id (now − 1000) and z.csv, and gives the My files row the id
            // now and a.csv.
            UploadFileModel done = new UploadFileModel(path.length() > 8 ? now - 1000 : now, 0, null, path, path.length() > 8 ? "z.csv" : "a.csv", 0L, 0L,
                    0, 0, 100, 4, true, false, "", "", "", "", "", "", null, null, "upload", true, null, 0, new java.util.ArrayList<>());
            Executors.newSingleThreadExecutor().submit(() -> db.getUploadDao().insertUploadFile(done)).get();
        }
        Activity screen = AppStart.more(UploadWorkManagerTest.myFiles(), "Settings");
        AppStart.click(screen.findViewById(R.id.linUpload_Download));
        Activity transfers = AppStart.reachable(AppStart.follow(screen, 3000));
        // getChildAt(0) is the first row on screen. Sorted by path, that is the My files row with
        // a.csv, even though it was queued second.
        View first = ((androidx.recyclerview.widget.RecyclerView) transfers.findViewById(R.id.rvDownload)).getChildAt(0);
        AppStart.click(first.findViewById(R.id.seemore));
        AppStart.follow(transfers, 500);
        List<String> shown = AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog must show that row's own path and not the path of the row queued first.
        assertTrue(shown.toString(), shown.contains("My files") && !shown.contains("My files/Zeta"));
    }

    /** Taps + and "File upload" in My files and answers the picker with a file of these bytes. */
    private static Activity pickInMyFiles(String name, byte[] bytes) throws Exception {
        // The file is written under Download in external storage so that the picker's answer can
        // point at it with a file Uri.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        Activity screen = UploadWorkManagerTest.myFiles();
        AppStart.click(screen.findViewById(R.id.addLl));
        AppStart.follow(screen, 1000);
        AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.file_upload));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker request started by "File upload" is answered with RESULT_OK and the file's
        // Uri.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return screen;
    }

    /** Picks the file and, while it goes up, opens the transfers screen from the transfer bar. */
    private static Activity transfersWhileUploading(String name, byte[] bytes) throws Exception {
        Activity screen = pickInMyFiles(name, bytes);
        AppStart.follow(screen, 300);                                   // each step of app time lets a chunk go
        // Polls at most 20 times, at 100 ms of app time each, until the transfer bar is shown,
        // then taps it.
        for (int s = 0; s < 20 && !screen.findViewById(R.id.uploading).isShown(); s++) AppStart.follow(screen, 100); // the bar shows once the upload is listed
        AppStart.click(screen.findViewById(R.id.uploading));
        // Only 100 ms more pass, so a large upload is still running when the transfers screen is
        // returned.
        return AppStart.reachable(AppStart.follow(screen, 100));
    }

    /** Goes back from the transfers screen to My files, which lists anew; the size of the file listed as name, or null. */
    private static Long listedInMyFiles(Activity transfers, String name) throws InterruptedException {
        AppStart.click(transfers.findViewById(R.id.img_back));
        // img_back returns to the dashboard. Going Home and back to My files forces a fresh
        // listing, which is given 4 s of app time.
        DashboardActivity screen = (DashboardActivity) AppStart.follow(transfers, 1000);
        AppStart.click(screen.findViewById(R.id.llHome));
        AppStart.follow(screen, 2000);
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        AppStart.follow(screen, 4000);
        // Skips items that have no drive part and returns the version file size of the first item
        // whose objtNm equals name. It returns null when none matches.
        for (DriveItem item : ((GenericFragment) screen.getCurrentFragment()).getDriveItems())
            if (item.getDrive() != null && name.equals(item.getDrive().getObjtNm())) return item.getVersion().getFileSize();
        return null;
    }
}
