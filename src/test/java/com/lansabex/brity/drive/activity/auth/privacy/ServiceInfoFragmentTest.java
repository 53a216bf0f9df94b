/*
 * Opens Settings from the More menu of alice's dashboard, then the Service information page under
 * it. The tests check the version text, the licence page loaded into a WebView, the update link
 * offered when the server reports a newer version, and the terms and privacy entries. The whole
 * class runs on a fixed 360 by 640 dp screen set by the Config qualifiers. Each test starts its
 * own stub server into the shared field, and the After method stops it.
 */
package com.lansabex.brity.drive.activity.auth.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.server.DriveServer;

/** Settings, Service information: the app version, the open-source licences from the app's assets, terms and privacy policy. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServiceInfoFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void showsVersionAndOpenSourceLicences() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.serviceInfo));
        AppStart.follow(screen, 3000);
        // The expected version is read from the installed package info, so the test follows
        // whatever versionName the build carries.
        String version = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
        assertTrue(AppStart.visibleTexts(screen).contains(version));

        AppStart.click(screen.findViewById(R.id.openSourceLicenseLayout));
        AppStart.follow(screen, 2000);
        android.webkit.WebView page = screen.findViewById(R.id.webView);
        // The licences are a bundled asset loaded by a file URL, not fetched from the server.
        assertEquals("file:///android_asset/opensourcelicense.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void newerVersionOffersItsDownloadLink() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        // The newer version is set after reaching Settings and before Service information opens,
        // so the check made there sees 1.0.1.
        server.latestVersion("1.0.1");
        AppStart.click(screen.findViewById(R.id.serviceInfo));
        AppStart.follow(screen, 3000);
        AppStart.tap(screen.getWindow().getDecorView(), screen.getString(R.string.knox_drive_update));
        android.content.Intent download = shadowOf(screen).getNextStartedActivity();
        // The download intent's data must be the stub server's base URL followed by the download
        // path the app builds.
        assertEquals(server.url() + "/common/v1/app/download/202", download.getDataString());
    }

    @Test
    public void termsPageFromTheServerAndPrivacyPolicyText() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.serviceInfo));
        AppStart.follow(screen, 3000);
        AppStart.click(screen.findViewById(R.id.privacyPolicyLayout));
        AppStart.follow(screen, 3000);
        // the first entry has a file: its signed HTML page is loaded from the server into the WebView
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webViewForPrivacyPolicy)).getLastLoadedUrl();
        // The WebView shadow only records the URL, so the page is fetched directly from the stub
        // server and decoded as UTF-8 to check its text.
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Terms of service: use the drive for work files only."));
        }
        AppStart.click(screen.findViewById(R.id.linSelect));                     // pick the second entry, plain text
        AppStart.follow(screen, 500);
        // Child 1 is the second row of the bottom list, the plain-text entry.
        AppStart.click(((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rvBottomList)).getChildAt(1));
        AppStart.follow(screen, 2000);
        assertEquals("Privacy policy: we keep your files and sign-in history.", ((android.widget.TextView) screen.findViewById(R.id.tvPrivacy)).getText().toString());
    }
}
