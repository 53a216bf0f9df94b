package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** With a newer version on the server, the screen lock's update check asks, and the update screen downloads the package and starts its install. */
@RunWith(AppTestRunner.class)
public class PackageUpdateActivityTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        server.latestVersion("1.0.1");
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        updates(screen);
    }

    /** A signed-in user's later start: past the lock, the sign-in's own update check asks, and its answer's package is the one downloaded. */
    @Test @AppTestRunner.WithoutAgent
    public void laterStartOffersTheUpdateAndDownloadsIt() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        AppStart.toDashboard("alice", "Passw0rd!", "135790");
        server.latestVersion("1.0.1");
        Activity screen = com.lansabex.brity.drive.fragment.lock.ScreenLockSettingFragmentTest.unlock(AppStart.run(10_000), "135790"); // the stored token, then the lock
        updates(screen);
    }

    /** OK on the update dialog: the update screen downloads the served package and hands it to the installer. */
    private void updates(Activity screen) throws Exception {
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.visibleTexts(update.getWindow().getDecorView()).contains(screen.getString(R.string.app_update_available_message)));
        assertEquals(java.util.List.of(), AppStart.unreachable(update.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.tap(update.getWindow().getDecorView(), screen.getString(R.string.Ok));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageUpdateActivity.class.getName(), next.getComponent().getClassName());
        Activity updating = AppStart.reachable(Robolectric.buildActivity(PackageUpdateActivity.class, next).setup().get());
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) { // the installer, past any system screen the app opens on the way
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) install = started;
        }
        assertNotNull(install);
        try (InputStream got = updating.getContentResolver().openInputStream(install.getData());
             InputStream served = new URL(server.url() + "/common/v1/app/download/202").openStream()) {
            assertArrayEquals(served.readAllBytes(), got.readAllBytes());
        }
        assertTrue(updating.isFinishing());
    }
}
